/*
 * One message entry with a link, title, two text bodies and a time, all kept as the strings
 * received and read-only.
 */
package com.qw.game.model.entity;

/**
 * @用途: 消息实体类
 */
public class MessageEntity {
    /**
     * Any field the response omits stays null, and the getters return it unchanged.
     */
    private String url;
    private String title;
    /**
     * The user's feedback; content is the reply to it.
     */
    private String descrip;
    private String content;
    private String time;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescrip() {
        return descrip;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Prints all five fields, including both text bodies.
        return "MessageEntity{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", descrip='" + descrip + '\'' +
                ", content='" + content + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
