/**
 * Stand-in for OkServer 2.0.5 DownloadTask (not served here): downloads progress.url to progress.filePath
 * with OkHttp, resuming with an HTTP Range request, saving its Progress; listeners run on the main thread.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {
    public Progress progress;

    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    /** The running (waiting or loading) transfer, or null; guarded by this. */
    private Runner runner;

    public DownloadTask(String tag, String url, String folder) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = url;
        progress.folder = folder;
        // The name comes only from the URL's last path segment and is fixed here. OkServer can
        // also take it from the response's Content-Disposition header.
        progress.fileName = nameFromUrl(url);
        progress.filePath = new File(folder, progress.fileName).getPath();
    }

    /** A task for a saved record; a transfer that was cut off counts as paused. */
    public DownloadTask(Progress progress) {
        this.progress = progress;
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            progress.status = Progress.PAUSE;
        }
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public synchronized DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /** Adds the listener, replacing the one with the same tag. */
    public DownloadTask register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    /** Queues the download (WAITING), then LOADING on OkDownload's executor; no-op while running. */
    public void start() {
        Runner r;
        synchronized (this) {
            if (runner != null) return;
            r = runner = new Runner();
            progress.status = Progress.WAITING;
            progress.exception = null;
            save();
        }
        post(l -> l.onProgress(progress));
        try {
            OkDownload.getInstance().getExecutor().execute(r);
        } catch (RejectedExecutionException e) {
            fail(r, e);
        }
    }

    /** Stops the transfer (status PAUSE); the partial file stays for a later start(). */
    public void pause() {
        synchronized (this) {
            if (runner == null) return;
            runner.stop();
            runner = null;
            progress.status = Progress.PAUSE;
            save();
        }
        post(l -> l.onProgress(progress));
    }

    /** Stops the transfer, drops the task and its record, deletes the file when asked. */
    public DownloadTask remove(boolean isDeleteFile) {
        halt();
        OkDownload.getInstance().forget(this);
        DownloadManager.getInstance().delete(progress.tag);
        if (isDeleteFile && progress.filePath != null) new File(progress.filePath).delete();
        post(l -> l.onRemove(progress));
        return this;
    }

    /** Stops the transfer without any state change or callback. */
    public synchronized void halt() {
        if (runner != null) {
            runner.stop();
            runner = null;
        }
    }

    private void download(Runner r) throws Exception {
        File file = new File(progress.filePath);
        long start = 0;
        if (progress.currentSize > 0) {
            if (!file.exists()) throw new OkGoException("breakpoint file does not exist!");
            start = file.length();
        } else if (file.exists()) {
            file.delete();
        }
        if (progress.totalSize > 0 && start >= progress.totalSize) {
            progress.currentSize = start;
            finish(r, file);
            return;
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(progress.url);
        if (start > 0) builder.header("Range", "bytes=" + start + "-");
        Call call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        r.call = call;
        if (r.stopped) return;
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new OkGoException("http response code " + response.code());
            if (response.code() != 206) start = 0; // the server sent the whole file
            ResponseBody body = response.body();
            long length = body == null ? -1 : body.contentLength();
            synchronized (this) {
                if (r.stopped) return;
                progress.currentSize = start;
                progress.totalSize = length < 0 ? -1 : start + length;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            if (body == null) throw new IOException("empty body");
            long lastSave = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, start > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    synchronized (this) {
                        if (r.stopped) return;
                        progress.currentSize += n;
                        if (progress.totalSize > 0) progress.fraction = (float) progress.currentSize / progress.totalSize;
                        long now = System.currentTimeMillis();
                        if (now - lastSave < Progress.REFRESH_MS) continue;
                        lastSave = now;
                        save();
                    }
                    post(l -> l.onProgress(progress));
                }
            }
        }
        finish(r, file);
    }

    private void finish(Runner r, File file) {
        synchronized (this) {
            if (r.stopped) return;
            runner = null;
            if (progress.totalSize < 0) progress.totalSize = progress.currentSize;
            progress.fraction = 1f;
            progress.status = Progress.FINISH;
            save();
        }
        post(l -> {
            l.onProgress(progress);
            l.onFinish(file, progress);
        });
    }

    private void fail(Runner r, Throwable e) {
        synchronized (this) {
            if (r.stopped) return; // paused or removed: the cancelled call is no error
            runner = null;
            progress.status = Progress.ERROR;
            progress.exception = e;
            save();
        }
        post(l -> {
            l.onProgress(progress);
            l.onError(progress);
        });
    }

    private interface Event {
        void fire(DownloadListener listener);
    }

    private void post(Event event) {
        OkGo.post(() -> {
            List<DownloadListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners.values());
            }
            for (DownloadListener l : copy) event.fire(l);
        });
    }

    private static String nameFromUrl(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed != null) {
            List<String> segments = parsed.pathSegments();
            String last = segments.get(segments.size() - 1);
            if (!last.isEmpty()) return new File(last).getName();
        }
        return "download_" + Integer.toHexString(String.valueOf(url).hashCode());
    }

    /** One transfer; stop() makes it end quietly. */
    private class Runner implements Runnable {
        volatile boolean stopped;
        volatile Call call;

        void stop() {
            stopped = true;
            Call c = call;
            if (c != null) c.cancel();
        }

        @Override
        public void run() {
            synchronized (DownloadTask.this) {
                if (stopped) return;
                progress.status = Progress.LOADING;
                save();
            }
            post(l -> {
                l.onStart(progress);
                l.onProgress(progress);
            });
            try {
                download(this);
            } catch (Throwable e) {
                fail(this, e);
            }
        }
    }
}
