/*
 * Tracks connectivity changes in the shared QWGameApplication.sNetworkStatus field, setting it to
 * the active network's type for Wi-Fi or mobile data and to -1 when no network is available.
 */
package com.qw.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qw.game.application.QWGameApplication;
import com.qw.game.util.LogUtils;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.debugInfo("action::" + action);
        // Broadcasts with any other action are only logged and leave the status untouched.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            //得到ConnectivityManager对象
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取ConnectivityManager对象对应的NetworkInfo对象
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

            // A null NetworkInfo means there is no active network, so it is handled the same as an
            // unavailable one.
            if (networkInfo != null && networkInfo.isAvailable()) {
                String name = networkInfo.getTypeName();
                LogUtils.debugInfo("当前网络状态::" + name);
                // Only Wi-Fi and mobile types are stored; any other available type keeps the
                // previous status value.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    //当前wifi连接可用
                    QWGameApplication.sNetworkStatus = networkInfo.getType();
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    QWGameApplication.sNetworkStatus = networkInfo.getType();
                }
            } else {
                LogUtils.debugInfo("当前网络状态::网络断开");
                //网络断开
                QWGameApplication.sNetworkStatus = -1;
            }
        }
    }
}
