/*
 * Builds and caches the ApiService that screens call, set up with OkHttp, Gson parsing and RxJava2
 * call adapters. getDefault() is the only entry point. The two static fields form its cache and
 * are guarded by the class lock. An interceptor stamps each outgoing request with whatever login
 * token SPUtils holds at that moment.
 */
package com.qw.game.model.api;

import com.qw.game.model.entity.TokenEntity;
import com.qw.game.util.SPUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the one shared ApiService. Every request carries the saved login token as header "token".
 */
public class RetrofitClient {
    /**
     * The cached service and the base URL it was built with; both are written together, and only
     * inside getDefault().
     */
    private static ApiService sApiService;
    private static String sBaseUrl;

    /**
     * The base URL is the system property "qw.api.base_url" (ApiService.BASE_URL when unset); the
     * service is rebuilt only when that value changes.
     */
    public static synchronized ApiService getDefault() {
        String baseUrl = System.getProperty("qw.api.base_url", ApiService.BASE_URL);
        // Rebuilds on first use or when the property changes. For example, pointing the property
        // at a test server replaces the client once; later calls return the same instance.
        if (sApiService == null || !baseUrl.equals(sBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // Read at each request, so login and logout take effect at once.
                        Request.Builder builder = chain.request().newBuilder();
                        TokenEntity token = SPUtils.getInstance().getToken();
                        // With no saved token, or a saved entity whose token string is null, the
                        // request goes out without the header.
                        if (token != null && token.getToken() != null)
                            builder.header("token", token.getToken());
                        return chain.proceed(builder.build());
                    })
                    .build();
            // Retrofit rejects a base URL whose path does not end in "/", so the property value
            // must end with one.
            sApiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
            sBaseUrl = baseUrl;
        }
        return sApiService;
    }
}
