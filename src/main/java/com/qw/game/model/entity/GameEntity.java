/*
 * Describes one game as it appears in lists and cards. Gson creates instances through the
 * no-argument constructor; other code can use the nine-argument one. No setters exist, so fields
 * do not change after creation.
 */
package com.qw.game.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @用途: 游戏实体类
 * Serializable because a download task keeps it as its extra1.
 */
public class GameEntity implements Serializable {
    /**
     * A different value would make copies serialized under this one fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String gameid;
    private String icon;
    private String gamename;
    private String downcnt;
    private String downlink;
    private String oneword;
    private String size;
    private String packageName;
    private int versionCode;
    /**
     * 角标：2 活动, 3 热门, 4 充返, 5 礼包, 6 开服
     */
    private List<Integer> corner;
    /**
     * Card cover (image) and header picture (images).
     */
    private String image;
    private String images;

    /**
     * Gives Gson a no-argument constructor to create instances with before it fills the fields.
     */
    public GameEntity() {
    }

    /**
     * Sets only the basic download fields; corner, image and images stay null.
     */
    public GameEntity(String gameid, String icon, String gamename, String downcnt, String downlink, String oneword, String size, String packageName, int versionCode) {
        this.gameid = gameid;
        this.icon = icon;
        this.gamename = gamename;
        this.downcnt = downcnt;
        this.downlink = downlink;
        this.oneword = oneword;
        this.size = size;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getGameid() {
        return gameid;
    }

    public String getIcon() {
        return icon;
    }

    public String getGamename() {
        return gamename;
    }

    public String getDowncnt() {
        return downcnt;
    }

    public String getDownlink() {
        return downlink;
    }

    public String getOneword() {
        return oneword;
    }

    public String getSize() {
        return size;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Null when the response has no corner array; as a list, it can carry several badge codes at
     * once.
     */
    public List<Integer> getCorner() {
        return corner;
    }

    public String getImage() {
        return image;
    }

    public String getImages() {
        return images;
    }
}
