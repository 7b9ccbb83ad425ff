/*
 * A download listener that writes every lifecycle callback to the debug log through LogUtils. Each
 * line carries the callback name and the Progress object, except onFinish, which logs the
 * downloaded file instead.
 */
package com.qw.game.util;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

/**
 * Download listener that only logs each event.
 */
public class LogDownloadListener extends DownloadListener {

    public LogDownloadListener() {
        // The string given to the base class is this listener's tag.
        super("LogDownloadListener");
    }

    @Override
    public void onStart(Progress progress) {
        LogUtils.debugInfo("onStart: " + progress);
    }

    @Override
    public void onProgress(Progress progress) {
        LogUtils.debugInfo("onProgress: " + progress);
    }

    @Override
    public void onError(Progress progress) {
        LogUtils.debugInfo("onError: " + progress);
    }

    @Override
    public void onFinish(File file, Progress progress) {
        LogUtils.debugInfo("onFinish: " + file);
    }

    @Override
    public void onRemove(Progress progress) {
        LogUtils.debugInfo("onRemove: " + progress);
    }
}
