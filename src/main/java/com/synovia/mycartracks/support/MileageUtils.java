package com.synovia.mycartracks.support;

/**
 * The mileage-rate helpers (MileageRateUtils) under the name that some callers use.
 */
public abstract class MileageUtils extends MileageRateUtils {
}
