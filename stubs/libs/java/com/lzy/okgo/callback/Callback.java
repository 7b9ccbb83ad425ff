/** Stand-in for OkGo 3.0.4 Callback (not served here): the request callbacks, all on the main thread except convertResponse. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * OkGo's own interface also has onFinish, onCacheSuccess and uploadProgress, and none of them
 * exist here.
 */
public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void downloadProgress(Progress progress);

    /** Runs on the background thread; turns the HTTP response into the body. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
