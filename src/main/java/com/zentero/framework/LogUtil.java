/*
 * Writes an error message and its throwable to the Android log.
 */
package com.zentero.framework;

import android.util.Log;

public final class LogUtil {
    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
