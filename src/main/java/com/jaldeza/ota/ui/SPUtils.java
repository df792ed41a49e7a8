/*
 * Stores and reads booleans in the private preferences file "ota_ui"; apply() updates the
 * in-memory copy at once and writes to disk later, so getBoolean sees the new value immediately.
 */
package com.jaldeza.ota.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean values kept in the app's SharedPreferences.
 */
public class SPUtils {
    private static final String FILE_NAME = "ota_ui";

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }
}
