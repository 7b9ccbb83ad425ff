package com.qw.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qw.game.application.QWGameApplication;
import com.qw.game.util.LogUtils;

/**
 * Re-reads the installed-app list when a package is added, removed or replaced, so the
 * 打开/更新/安装 labels follow installs.
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            LogUtils.debugInfo(action + "::" + intent.getDataString());
            QWGameApplication.updateAppInfoList(context);
        }
    }
}
