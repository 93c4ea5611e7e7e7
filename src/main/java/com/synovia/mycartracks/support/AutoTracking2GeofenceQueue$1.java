/*
 * Gson TypeToken subclass whose generic superclass keeps the full List<String> type.
 */
package com.synovia.mycartracks.support;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class AutoTracking2GeofenceQueue$1 extends TypeToken<List<String>> {

    public AutoTracking2GeofenceQueue$1() {
    }
}
