/*
 * A thin static wrapper over android.util.Log that writes debug and warning lines under one fixed
 * tag. debugLongInfo splits its text into fixed-size chunks and logs each chunk as its own entry.
 */
package com.qw.game.util;

import android.util.Log;

/**
 * Logs under one fixed tag. A null message is logged as "null" (android.util.Log rejects null).
 */
public class LogUtils {
    private static final String TAG = "QWGame";
    /**
     * Logcat cuts an entry at about 4000 characters, so long text is split into pieces of this size.
     */
    private static final int MAX_LENGTH = 3000;

    public static void debugInfo(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debugLongInfo(String msg) {
        String text = String.valueOf(msg);
        // For example, 7000 characters become entries covering 0–2999, 3000–5999 and 6000–6999. An
        // empty string logs nothing.
        for (int start = 0; start < text.length(); start += MAX_LENGTH) {
            Log.d(TAG, text.substring(start, Math.min(text.length(), start + MAX_LENGTH)));
        }
    }

    public static void warnInfo(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
