/*
 * Stand-in for the maker's logging helper com.utility.DebugLog: writes error-level messages and
 * exceptions to android.util.Log.
 */
package com.utility;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
