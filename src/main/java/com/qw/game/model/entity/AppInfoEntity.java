package com.qw.game.model.entity;

import android.graphics.drawable.Drawable;

/**
 * @用途: 本机已安装应用信息（非JSON）
 */
public class AppInfoEntity {
    private Drawable icon;
    private String label;
    private String packageName;
    private int versionCode;
    private String versionName;

    public AppInfoEntity(Drawable icon, String label, String packageName, int versionCode, String versionName) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
