/*
 * Holds one setting as a type id fixed at construction plus five boxed value slots. A caller
 * creates it with the id and then fills the slot that matches it. Any slot left unfilled stays
 * null.
 */
package com.synovia.mycartracks.support.backup;

/**
 * One exported setting: its type id (0 boolean, 1 long, 2 integer, 3 float, 5 string) and the
 * value of that type. PreferencesBackup writes and reads these as JSON through Gson.
 */
public class Preference {
    /**
     * Set only by the constructor; no setter changes it afterwards.
     */
    private byte typeId;
    /**
     * The slots are boxed, so a value that was never set reads back as null rather than false or
     * 0.
     */
    private Boolean booleanValue;
    private Long longValue;
    private Integer integerValue;
    private Float floatValue;
    private String stringValue;

    public Preference(byte typeId) {
        this.typeId = typeId;
    }

    public byte getTypeId() {
        return typeId;
    }

    public Boolean getBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(Boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    public Long getLongValue() {
        return longValue;
    }

    public void setLongValue(Long longValue) {
        this.longValue = longValue;
    }

    public Integer getIntegerValue() {
        return integerValue;
    }

    public void setIntegerValue(Integer integerValue) {
        this.integerValue = integerValue;
    }

    public Float getFloatValue() {
        return floatValue;
    }

    public void setFloatValue(Float floatValue) {
        this.floatValue = floatValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public String toString() {
        // Prints every slot, null ones included; e.g. typeId=5 with only a string set still shows
        // longValue=null.
        return "Preference [typeId=" + typeId + ", booleanValue=" + booleanValue + ", longValue="
                + longValue + ", integerValue=" + integerValue + ", floatValue=" + floatValue
                + ", stringValue=" + stringValue + "]";
    }
}
