/*
 * Holds one rate definition: a flat rate with its currency, unit, purpose, purpose key and
 * effective time, plus an optional array of Tier entries. The rateType string decides which
 * reading applies. isTieredDistance and isTieredYear test it against two fixed literals, so at
 * most one of them is true, and any other value, null included, makes both false. Fields are plain
 * bean properties with no validation.
 */
package com.synovia.mycartracks.model;

import provider.Tier;

import java.io.Serializable;
import java.util.Arrays;

public class MileageRate implements Serializable {

    private Integer id;
    private String description;
    private Double rate;
    private String rateType;
    private String currency;
    private String unit;
    private String purpose;
    private String purposeDictKey;
    private Long effectiveTime;
    /**
     * Stored and returned as the same array reference, so changes made through getTiers, or to the
     * array passed to setTiers, are seen by this object.
     */
    private Tier[] tiers;

    public String getCurrency() {
        return this.currency;
    }

    public String getDescription() {
        return this.description;
    }

    public Long getEffectiveTime() {
        return this.effectiveTime;
    }

    public Integer getId() {
        return this.id;
    }

    public String getPurpose() {
        return this.purpose;
    }

    public String getPurposeDictKey() {
        return this.purposeDictKey;
    }

    public Double getRate() {
        return this.rate;
    }

    public String getRateType() {
        return this.rateType;
    }

    public Tier[] getTiers() {
        return this.tiers;
    }

    public String getUnit() {
        return this.unit;
    }

    /**
     * Calling equals on the literal keeps a null rateType from throwing; it just yields false.
     */
    public boolean isTieredDistance() {
        return "tiered_distance".equals(getRateType());
    }

    /**
     * Only the exact value "tiered" matches, so "tiered_distance" is false here.
     */
    public boolean isTieredYear() {
        return "tiered".equals(getRateType());
    }

    public void setCurrency(String string) {
        this.currency = string;
    }

    public void setDescription(String string) {
        this.description = string;
    }

    public void setEffectiveTime(Long n) {
        this.effectiveTime = n;
    }

    public void setId(Integer n) {
        this.id = n;
    }

    public void setPurpose(String string) {
        this.purpose = string;
    }

    public void setPurposeDictKey(String string) {
        this.purposeDictKey = string;
    }

    public void setRate(Double d) {
        this.rate = d;
    }

    public void setRateType(String string) {
        this.rateType = string;
    }

    public void setTiers(Tier[] tierArray) {
        this.tiers = tierArray;
    }

    public void setUnit(String string) {
        this.unit = string;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing tiers array instead of throwing.
        return "MileageRate{" + "id=" + this.id + ", description='" + this.description + '\'' + ", rate=" + this.rate + ", rateType='" + this.rateType + '\'' + ", currency='" + this.currency + '\'' + ", unit='" + this.unit + '\'' + ", purpose='" + this.purpose + '\'' + ", purposeDictKey='" + this.purposeDictKey + '\'' + ", effectiveTime=" + this.effectiveTime + ", tiers=" + Arrays.toString(this.tiers) + '}';
    }

}
