/*
 * Describes an available app update, with version name, size, change text, download link and a
 * force flag. It is parsed from JSON and read-only.
 */
package com.qw.game.model.entity;

/**
 * @用途: 版本更新实体类
 */
public class UpdateEntity {
    private String versionName;
    private String size;
    private String content;
    private String url;
    /**
     * 1 = forced update.
     */
    private int force;

    public String getVersionName() {
        return versionName;
    }

    public String getSize() {
        return size;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the raw flag; a missing field gives 0, which is not 1 and so is not a forced update.
     */
    public int getForce() {
        return force;
    }

    @Override
    public String toString() {
        return "UpdateEntity{" +
                "versionName='" + versionName + '\'' +
                ", size='" + size + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", force=" + force +
                '}';
    }
}
