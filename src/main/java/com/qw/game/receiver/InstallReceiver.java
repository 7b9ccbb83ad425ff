/*
 * Logs each package broadcast's action and package URI, then asks the application to refresh its
 * cached list of installed apps.
 */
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
        // Registered for package added, removed and replaced only (MainActivity).
        LogUtils.debugInfo(intent.getAction() + "::" + intent.getDataString());
        // Refreshes the whole list for every action received, not just the package that changed.
        QWGameApplication.updateAppInfoList(context);
    }
}
