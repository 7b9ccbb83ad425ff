package com.qw.game.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device information. Values that need READ_PHONE_STATE are "" when it is not granted (or the
 * system refuses them, as newer Android does for the IMEI).
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class PhoneUtils {

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : nonNull(tm.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Screen size in pixels as "width*height".
     */
    public static String getResolution(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isSimCardReady(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static String getLine1Number(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : nonNull(tm.getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * IMSI.
     */
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : nonNull(tm.getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
