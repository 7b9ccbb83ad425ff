/** Stand-in for OkGo 3.0.4 Request (not served here): a URL plus tag, run with OkHttp on a background thread. */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.Response;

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

    /** Runs the call on a background thread; every callback is delivered on the main thread. */
    public void execute(Callback<T> callback) {
        OkGo.post(() -> callback.onStart(this));
        Call call;
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(toOkHttpRequest());
        } catch (RuntimeException e) { // bad URL
            OkGo.post(() -> callback.onError(Response.<T>error(e)));
            return;
        }
        new Thread(() -> {
            try (okhttp3.Response raw = call.execute()) {
                if (!raw.isSuccessful()) throw new OkGoException("http response code " + raw.code());
                T body = callback.convertResponse(raw);
                OkGo.post(() -> callback.onSuccess(Response.success(body)));
            } catch (Throwable e) {
                OkGo.post(() -> callback.onError(Response.<T>error(e)));
            }
        }, "OkGo-request").start();
    }
}
