/*
 * Generic envelope for single-object responses, with a payload of type T. Gson fills the fields by
 * name, and there are no setters, so values come only from parsing.
 */
package com.qw.game.model.entity;

/**
 * @用途: 接口返回的外层实体 {"code":200,"msg":"...","data":...}
 */
public class BaseEntity<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * Success is code 200; any other code is a refusal whose msg the screens show.
     */
    public boolean isSuccess() {
        // Only exactly 200 succeeds; a response without a code field leaves it at 0, which counts
        // as failure.
        return code == 200;
    }

    @Override
    public String toString() {
        return "BaseEntity{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
