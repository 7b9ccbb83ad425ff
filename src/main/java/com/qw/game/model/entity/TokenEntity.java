/*
 * Holds only the login token string, which RetrofitClient's interceptor reads on every request.
 */
package com.qw.game.model.entity;

/**
 * @用途: 登录凭证实体类，由SPUtils以Gson字符串保存
 */
public class TokenEntity {
    private String token;

    public String getToken() {
        return token;
    }
}
