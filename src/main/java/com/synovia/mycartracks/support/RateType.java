package com.synovia.mycartracks.support;

/**
 * How a rate is chosen: the country's standard rate, a custom rate, or none.
 */
public enum RateType {
    COUNTRY_STANDARD_RATE,
    CUSTOM_RATE,
    DISABLED
}
