/*
 * Keeps the most recent launching JSON for each app key in a private SharedPreferences file, one
 * string entry per key.
 */
package com.cynovio.android.launching;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last launching info JSON per app key.
 */
class LaunchingCache {
    private final SharedPreferences preferences;

    LaunchingCache(Context context) {
        preferences = context.getSharedPreferences("cynovio_launching", Context.MODE_PRIVATE);
    }

    void put(String appKey, String json) {
        // apply() writes asynchronously, and a later put for the same key replaces the entry; get
        // answers null until a value has been put.
        preferences.edit().putString(appKey, json).apply();
    }

    String get(String appKey) {
        return preferences.getString(appKey, null);
    }
}
