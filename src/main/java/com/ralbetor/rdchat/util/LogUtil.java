package com.ralbetor.rdchat.util;

import android.util.Log;

/**
 * Debug logging under the app's common tag.
 */
public class LogUtil {

    private static final String TAG = "SOME_LOG";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
