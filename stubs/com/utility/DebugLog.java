// Stand-in for the outside com.utility library, which no registry serves: only what the app's
// callers use, written from those calls.
package com.utility;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void loge(String message) {
        Log.e(TAG, message);
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
