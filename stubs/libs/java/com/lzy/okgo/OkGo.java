/** Stand-in for OkGo 3.0.4 (not served here): keeps the Application and one OkHttp client, builds GET requests. */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient client;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** A new Application (a new test) starts with a new client. */
    public synchronized OkGo init(Application app) {
        if (app != context) client = null;
        context = app;
        return this;
    }

    public Application getContext() {
        return context;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** Cancels every running call made through OkGo's client (requests and downloads). */
    public void cancelAll() {
        getOkHttpClient().dispatcher().cancelAll();
    }

    /** Runs the action on the main thread, always posted (callbacks never run inside the caller). */
    public static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
