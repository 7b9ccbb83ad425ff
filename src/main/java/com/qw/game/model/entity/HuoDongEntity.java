/*
 * One activity article with title, image, publish date, body and a second time field. All are
 * strings parsed from JSON and never changed afterwards.
 */
package com.qw.game.model.entity;

import java.io.Serializable;

/**
 * @用途: 活动实体类
 * Serializable because the whole entity is handed to WebViewActivity.
 */
public class HuoDongEntity implements Serializable {
    /**
     * Copies serialized under this value deserialize only while the class keeps the same value.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String img;
    private String pudate;
    private String content;
    private String datetime;

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getPudate() {
        return pudate;
    }

    public String getContent() {
        return content;
    }

    public String getDatetime() {
        return datetime;
    }
}
