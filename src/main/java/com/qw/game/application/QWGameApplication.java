/*
 * Application subclass that stores a static reference to itself and, at process start, sets up the
 * HTTP client, the download folder and push messaging. Static accessors share this context, a
 * network-status int and an AppInfoEntity list with the rest of the app.
 */
package com.qw.game.application;

import android.content.Context;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.mob.MobApplication;
import com.qw.game.model.entity.AppInfoEntity;
import com.qw.game.util.AppUtils;
import com.squareup.leakcanary.LeakCanary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QWGameApplication extends MobApplication {
    /**
     * Assigned in onCreate, so getContext returns null before that.
     */
    private static QWGameApplication sContext;
    public static int sNetworkStatus;
    private static List<AppInfoEntity> mAppInfoList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;

        // Skips set-up inside LeakCanary's separate heap-analysis process, so only the main
        // process initialises these libraries.
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
            OkGo.getInstance().init(this);
            String path = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "QwGame";
            OkDownload.getInstance().setFolder(path);

            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static int getNetworkStatus() {
        return sNetworkStatus;
    }

    /**
     * Refills the same list in place, so a reference obtained earlier from getAppInfoList sees the
     * new entries.
     */
    public static void updateAppInfoList(Context context) {
        if (mAppInfoList != null) {
            mAppInfoList.clear();
            mAppInfoList.addAll(AppUtils.getAppInfoList(context));
        }
    }

    public static List<AppInfoEntity> getAppInfoList() {
        return mAppInfoList;
    }
}
