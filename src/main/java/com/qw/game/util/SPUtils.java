/*
 * Each getInstance call builds a new wrapper over a private preferences file, opened through the
 * application context. Writes go through apply(), so they are visible to reads at once and reach
 * disk later. The token is stored as Gson JSON under one key and rebuilt when read.
 */
package com.qw.game.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.qw.game.application.QWGameApplication;
import com.qw.game.model.entity.TokenEntity;

/**
 * SharedPreferences wrapper. getInstance() is the default store, which holds the login token and
 * is cleared on logout; getInstance(name) opens a named store (e.g. "share_app").
 */
public class SPUtils {
    private static final String DEFAULT_NAME = "qw_game";
    private static final String KEY_TOKEN = "token";

    private SharedPreferences mSp;

    private SPUtils(String name) {
        mSp = QWGameApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return new SPUtils(DEFAULT_NAME);
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    /**
     * The saved login token, or null when logged out.
     */
    public TokenEntity getToken() {
        String json = mSp.getString(KEY_TOKEN, null);
        // A missing key returns null without parsing; otherwise a new Gson instance rebuilds the
        // entity on each call.
        return json == null ? null : new Gson().fromJson(json, TokenEntity.class);
    }

    public void setToken(TokenEntity token) {
        // The whole entity is serialized. A null token is written as the JSON text null, which
        // getToken reads back as null.
        mSp.edit().putString(KEY_TOKEN, new Gson().toJson(token)).apply();
    }

    public void put(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    /**
     * -1 when the key is missing.
     */
    public long getLong(String key) {
        // Because -1 marks a missing key, a stored value of -1 cannot be told apart from none.
        return mSp.getLong(key, -1);
    }

    public void clear() {
        mSp.edit().clear().apply();
    }
}
