/*
 * Static readers of device facts. IMEI, phone number, IMSI and SIM state come from the
 * TelephonyManager service, which is looked up afresh on every call. Model, release and screen
 * size come from Build and the display metrics. The class-level SuppressLint only silences lint's
 * permission and hardware-identifier checks; it grants nothing at runtime.
 */
package com.qw.game.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device information. Values other than the screen and build ones need READ_PHONE_STATE.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class PhoneUtils {

    /**
     * "" when the device reports none.
     */
    public static String getIMEI(Context context) {
        String imei = getTelephonyManager(context).getDeviceId();
        return imei == null ? "" : imei;
    }

    /**
     * Screen size in pixels as "width*height".
     */
    public static String getResolution(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // A 1080 by 1920 pixel display gives "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isSimCardReady(Context context) {
        // Any state other than ready, such as absent or locked, yields false.
        return getTelephonyManager(context).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getLine1Number(Context context) {
        return getTelephonyManager(context).getLine1Number();
    }

    /**
     * IMSI.
     */
    public static String getSubscriberId(Context context) {
        return getTelephonyManager(context).getSubscriberId();
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
