package com.galvotor.stump;

import android.content.SharedPreferences;

/**
 * Writes an editor's changes asynchronously with apply().
 */
public final class SharedPreferencesCompat {

    private SharedPreferencesCompat() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
