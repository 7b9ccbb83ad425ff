/*
 * One gift package parsed from JSON, with stock counts, validity times, usage text and the
 * caller's claim state. Only isget has a setter, so the claim flag is the one field the app
 * changes after parsing.
 */
package com.qw.game.model.entity;

/**
 * @用途: 礼包实体类
 */
public class GiftEntity {
    private String giftid;
    private String icon;
    /**
     * Game name.
     */
    private String gname;
    private String giftname;
    /**
     * remain and total default to 0 when the response omits them.
     */
    private int remain;
    private int total;
    private String starttime;
    private String enttime;
    private String content;
    private String gfdirections;
    /**
     * 1 when the caller has claimed the gift.
     */
    private int isget;
    /**
     * The caller's gift code (in "my gifts" lists and after claiming).
     */
    private String code;

    public String getGiftid() {
        return giftid;
    }

    public String getIcon() {
        return icon;
    }

    public String getGname() {
        return gname;
    }

    public String getGiftname() {
        return giftname;
    }

    public int getRemain() {
        return remain;
    }

    public int getTotal() {
        return total;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEnttime() {
        return enttime;
    }

    public String getContent() {
        return content;
    }

    public String getGfdirections() {
        return gfdirections;
    }

    /**
     * Only exactly 1 counts as claimed; 0, a missing field or any other number reads as not
     * claimed.
     */
    public boolean isReceive() {
        return isget == 1;
    }

    /**
     * Setting 1 here makes isReceive() true, so a gift can be marked claimed without reloading it.
     */
    public void setIsget(int isget) {
        this.isget = isget;
    }

    public String getCode() {
        return code;
    }
}
