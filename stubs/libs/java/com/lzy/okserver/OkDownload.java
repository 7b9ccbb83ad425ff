/**
 * Stand-in for OkServer 2.0.5 OkDownload (not served here): the download tasks by tag, run one at a
 * time on a background executor. A new OkGo Application (OkGo.init) starts a fresh, empty manager.
 */
package com.lzy.okserver;

import android.app.Application;
import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkDownload {
    private static OkDownload instance;

    private final Application app;
    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    /**
     * A single thread means downloads run strictly one after another. OkServer's own pool runs
     * several downloads at once by default.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String folder = Environment.getExternalStorageDirectory() + File.separator + "download";

    private OkDownload(Application app) {
        this.app = app;
    }

    public static synchronized OkDownload getInstance() {
        Application current = OkGo.getInstance().getContext();
        if (instance == null || instance.app != current) {
            if (instance != null) instance.shutdown();
            instance = new OkDownload(current);
        }
        return instance;
    }

    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /** The task of this tag, or null. */
    public synchronized DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    public synchronized List<DownloadTask> getTaskList() {
        return new ArrayList<>(taskMap.values());
    }

    /** The task of this tag (state NONE when new), downloading request's URL into the folder. */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        OkDownload okDownload = getInstance();
        synchronized (okDownload) {
            DownloadTask task = okDownload.taskMap.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request.getUrl(), okDownload.folder);
                okDownload.taskMap.put(tag, task);
            }
            return task;
        }
    }

    /** Tasks for saved records; a tag that already has a task keeps it. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        OkDownload okDownload = getInstance();
        List<DownloadTask> tasks = new ArrayList<>();
        synchronized (okDownload) {
            for (Progress progress : progressList) {
                DownloadTask task = okDownload.taskMap.get(progress.tag);
                if (task == null) {
                    task = new DownloadTask(progress);
                    okDownload.taskMap.put(progress.tag, task);
                }
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** Stops the task and drops it with its saved record; the file stays. */
    public DownloadTask removeTask(String tag) {
        DownloadTask task = getTask(tag);
        if (task != null) task.remove(false);
        return task;
    }

    /** Called by DownloadTask.remove. */
    public synchronized void forget(DownloadTask task) {
        if (taskMap.get(task.progress.tag) == task) taskMap.remove(task.progress.tag);
    }

    public void pauseAll() {
        for (DownloadTask task : getTaskList()) task.pause();
    }

    private void shutdown() {
        for (DownloadTask task : getTaskList()) task.halt();
        executor.shutdownNow();
    }
}
