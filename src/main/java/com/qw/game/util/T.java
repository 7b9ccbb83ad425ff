/*
 * Shows a toast with the given text for the short or long platform duration; both public methods
 * pass through one private helper.
 */
package com.qw.game.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class T {

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
