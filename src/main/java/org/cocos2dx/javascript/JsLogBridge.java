/*
 * Writes a JavaScript log message to Logcat under one tag in fixed-size slices, choosing error or
 * warn from the level letter and falling back to info for null or any other level.
 */
package org.cocos2dx.javascript;

import android.util.Log;

/**
 * JS 向 Android 打日志：分段写入 Logcat。
 */
public final class JsLogBridge {

    /**
     * Each slice stays under Logcat's per-entry length cap, so long messages are not cut off.
     */
    private static final int CHUNK = 3500;
    public static final String TAG = "MXMahjong";

    private JsLogBridge() {
    }

    /**
     * @param level "i" info, "w" warn, "e" error
     */
    public static void log(String level, String message) {
        if (message == null) {
            message = "";
        }
        if (level == null) {
            level = "i";
        }
        int len = message.length();
        int start = 0;
        while (true) {
            int end = Math.min(len, start + CHUNK);
            // An empty message still logs one empty line. A 7001-character message logs the ranges
            // 0-3500, 3500-7000 and 7000-7001.
            String slice = len == 0 ? "" : message.substring(start, end);
            if ("e".equals(level)) {
                Log.e(TAG, slice);
            } else if ("w".equals(level)) {
                Log.w(TAG, slice);
            } else {
                Log.i(TAG, slice);
            }
            if (end >= len) {
                break;
            }
            start = end;
        }
    }
}
