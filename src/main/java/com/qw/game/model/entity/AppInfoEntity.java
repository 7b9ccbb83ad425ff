package com.qw.game.model.entity;

import android.graphics.drawable.Drawable;

/**
 * @用途: 本机已安装应用信息（非JSON）
 */
public class AppInfoEntity {
    private String packageName;
    private int versionCode;

    /**
     * Keeps only the package name and version code.
     */
    public AppInfoEntity(Drawable icon, String label, String packageName, int versionCode, String versionName) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
