/*
 * Only stores values: nothing here picks between defaultRate and a YearRate, and years in the list
 * are neither sorted nor checked for duplicates.
 */
package com.synovia.mycartracks.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * User-defined mileage rate: a default rate and currency plus optional per-year rates.
 */
public class MileageRateCustomDetails implements Serializable {

    /**
     * Primitive double, so an unset default rate reads as 0.0, never null.
     */
    private double defaultRate;
    private String defaultCurrency;
    /**
     * Starts as an empty ArrayList so getYearRates returns a list callers can add to; setYearRates
     * can still replace it with null.
     */
    private List<YearRate> yearRates = new ArrayList<>();

    public String getDefaultCurrency() {
        return this.defaultCurrency;
    }

    public double getDefaultRate() {
        return this.defaultRate;
    }

    /**
     * Returns the live list, not a copy, so edits to it change this object.
     */
    public List<YearRate> getYearRates() {
        return this.yearRates;
    }

    public void setDefaultCurrency(String string) {
        this.defaultCurrency = string;
    }

    public void setDefaultRate(double d) {
        this.defaultRate = d;
    }

    public void setYearRates(List<YearRate> list) {
        this.yearRates = list;
    }

    @Override
    public String toString() {
        return "MileageRateCustomDetails{" + "defaultRate=" + this.defaultRate + ", defaultCurrency='" + this.defaultCurrency + '\'' + ", yearRates=" + this.yearRates + '}';
    }

    /**
     * Static nested, so it can be built without an outer instance; the no-arg constructor leaves
     * year 0 and rate 0.0.
     */
    public static class YearRate implements Serializable {
        private int year;
        private double rate;

        public YearRate() {
        }

        public double getRate() {
            return this.rate;
        }

        public int getYear() {
            return this.year;
        }

        public void setRate(double d) {
            this.rate = d;
        }

        public void setYear(int n) {
            this.year = n;
        }

        @Override
        public String toString() {
            return "YearRate{" + "year=" + this.year + ", rate=" + this.rate + '}';
        }

        public YearRate(int n, double d) {
            this.year = n;
            this.rate = d;
        }
    }

}
