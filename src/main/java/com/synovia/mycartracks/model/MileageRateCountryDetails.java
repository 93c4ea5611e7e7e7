/*
 * Groups one country's code, local and English names, default currency and its array of
 * MileageRate entries. getCountryNameLong is the only derived value; it combines the two names
 * into a display label. Everything else is stored and returned as given.
 */
package com.synovia.mycartracks.model;

import java.io.Serializable;
import java.util.Arrays;

public class MileageRateCountryDetails implements Serializable {

    private String countryCode;
    private String countryName;
    private String countryNameEn;
    private String countryDefaultCurrency;
    /**
     * The same array reference is kept by setRates and handed back by getRates.
     */
    private MileageRate[] rates;

    public MileageRateCountryDetails() {
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getCountryDefaultCurrency() {
        return this.countryDefaultCurrency;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public String getCountryNameEn() {
        return this.countryNameEn;
    }

    public String getCountryNameLong() {
        // Example: countryName "Deutschland" and countryNameEn "Germany" give "Germany
        // (Deutschland)", while equal names give just countryName. A null countryName throws
        // NullPointerException.
        return !this.countryName.equals(this.countryNameEn) ? this.countryNameEn + " (" + this.countryName + ")" : this.countryName;
    }

    public MileageRate[] getRates() {
        return this.rates;
    }

    public void setCountryCode(String string) {
        this.countryCode = string;
    }

    public void setCountryDefaultCurrency(String string) {
        this.countryDefaultCurrency = string;
    }

    public void setCountryName(String string) {
        this.countryName = string;
    }

    public void setCountryNameEn(String string) {
        this.countryNameEn = string;
    }

    public void setRates(MileageRate[] mileageRateArray) {
        this.rates = mileageRateArray;
    }

    @Override
    public String toString() {
        // Prints the stored countryNameEn under the countryNameLong label; getCountryNameLong is
        // not called.
        return "MileageRateCountryDetails{" + "countryCode='" + this.countryCode + '\'' +
               ", countryName='" + this.countryName + '\'' +
               ", countryNameLong='" + this.countryNameEn + '\'' +
               ", countryDefaultCurrency='" + this.countryDefaultCurrency + '\'' +
               ", rates=" + Arrays.toString(this.rates) +
               '}';
    }

}
