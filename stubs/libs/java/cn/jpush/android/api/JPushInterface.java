/**
 * Stand-in for JPush's JPushInterface (not served here). There is no push service in this environment:
 * init/setDebugMode do nothing, setAlias answers 6002 (alias not set) on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class JPushInterface {
    /** The setAlias result here: the alias could not be set. */
    public static final int RESULT_ALIAS_NOT_SET = 6002;

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing here, unlike JPush, which starts its push service.
     */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() ->
                callback.gotResult(RESULT_ALIAS_NOT_SET, alias, Collections.<String>emptySet()));
    }
}
