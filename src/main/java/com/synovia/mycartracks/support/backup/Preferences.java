/*
 * Holds a map of named Preference entries together with an integer version code, through plain
 * getters and setters that store and return the given map reference with no checks.
 */
package com.synovia.mycartracks.support.backup;

import java.util.Map;

public class Preferences {
    private int versionCode;
    private Map<String, Preference> values;

    public Map<String, Preference> getValues() {
        return values;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setValues(Map<String, Preference> values) {
        this.values = values;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "Preferences [versionCode=" + versionCode + ", values="
                + values + "]";
    }
}
