/*
 * One carousel banner parsed from JSON: an image address, a link and a game id, all read-only
 * strings.
 */
package com.qw.game.model.entity;

/**
 * @用途: 轮播图实体类
 */
public class CarouselEntity {
    private String slide_pic;
    /**
     * Empty when the banner opens no page.
     */
    private String slide_url;
    /**
     * Game id the banner opens.
     */
    private String app_id;

    public String getSlide_pic() {
        return slide_pic;
    }

    public String getSlide_url() {
        return slide_url;
    }

    public String getApp_id() {
        return app_id;
    }
}
