/** Stand-in for OkGo 3.0.4 Request (not served here): a URL plus tag, run with OkHttp on its dispatcher. */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.Call;

public abstract class Request<T, R extends Request> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private transient Object tag;

    protected Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The OkHttp request for this URL; callers may add headers (e.g. Range) through newBuilder(). */
    public okhttp3.Request toOkHttpRequest() {
        return new okhttp3.Request.Builder().url(url).tag(tag).get().build();
    }

    /**
     * Runs the call on OkHttp's dispatcher, which lists it until its body is read, so that
     * {@link OkGo#cancelAll()} stops it; every callback is delivered on the main thread.
     */
    public void execute(Callback<T> callback) {
        OkGo.post(() -> callback.onStart(this));
        Call call;
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(toOkHttpRequest());
        } catch (RuntimeException e) { // bad URL
            OkGo.post(() -> callback.onError(Response.<T>error(e)));
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkGo.post(() -> callback.onError(Response.<T>error(e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try (okhttp3.Response r = raw) {
                    if (!r.isSuccessful()) throw new OkGoException("http response code " + r.code());
                    T body = callback.convertResponse(r);
                    OkGo.post(() -> callback.onSuccess(Response.success(body)));
                } catch (Throwable e) {
                    OkGo.post(() -> callback.onError(Response.<T>error(e)));
                }
            }
        });
    }
}
