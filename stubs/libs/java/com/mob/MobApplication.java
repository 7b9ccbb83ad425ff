/** Stand-in for MobSDK's MobApplication (not served here): a plain Application; there is no share service. */
package com.mob;

import android.app.Application;

/**
 * MobSDK's MobApplication runs MobSDK.init in onCreate; this one initialises nothing.
 */
public class MobApplication extends Application {
}
