/*
 * Holds an installed app's package name and version code; both are set once in the constructor and
 * never change.
 */
package com.qw.game.model.entity;

/**
 * @用途: 本机已安装应用信息（非JSON）
 */
public class AppInfoEntity {
    private String packageName;
    private int versionCode;

    public AppInfoEntity(String packageName, int versionCode) {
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
