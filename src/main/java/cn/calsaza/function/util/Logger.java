/*
 * Writes info logs under one fixed tag, so filtering on that tag shows every line written through
 * here.
 */
package cn.calsaza.function.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "calsaza";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
