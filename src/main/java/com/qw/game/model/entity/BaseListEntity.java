/*
 * Envelope for list responses that declares only the data array; Gson skips the code and msg keys
 * it has no fields for.
 */
package com.qw.game.model.entity;

import java.util.List;

/**
 * @用途: 列表接口返回的外层实体 {"code":200,"msg":"...","data":[...]}，只用到data
 */
public class BaseListEntity<T> {
    /**
     * Null when the server sends no data, which the screens read as "no (more) items".
     */
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
