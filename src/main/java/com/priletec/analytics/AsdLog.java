/*
 * A single static switch, false until enableDebug is called, gates every LogE call in the process.
 */
package com.priletec.analytics;

import android.util.Log;

/**
 * 调试日志，enableDebug(true) 后才输出
 */
public class AsdLog {
    private static final String TAG = "AsdLog";
    private static boolean sDebug;

    public static void enableDebug(boolean debug) {
        sDebug = debug;
    }

    public static void LogE(String msg) {
        if (sDebug) {
            Log.e(TAG, msg);
        }
    }
}
