/** Stand-in for OkGo 3.0.4 FileCallback (not served here): saves the response body to destDir/destName with progress. */
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    /**
     * Only this two-argument constructor exists. OkGo's FileCallback can also be built with no
     * arguments or with only a file name.
     */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("cannot create " + dir);
        File file = new File(dir, destFileName);
        Progress progress = new Progress();
        progress.url = response.request().url().toString();
        progress.folder = dir.getPath();
        progress.fileName = destFileName;
        progress.filePath = file.getPath();
        progress.status = Progress.LOADING;
        ResponseBody body = response.body();
        progress.totalSize = body == null ? -1 : body.contentLength();
        if (body == null) throw new java.io.IOException("empty body");
        long lastPost = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.currentSize += n;
                if (progress.totalSize > 0) progress.fraction = (float) progress.currentSize / progress.totalSize;
                long now = System.currentTimeMillis();
                if (now - lastPost >= Progress.REFRESH_MS) {
                    lastPost = now;
                    OkGo.post(() -> downloadProgress(progress));
                }
            }
        }
        progress.fraction = 1f;
        progress.status = Progress.FINISH;
        OkGo.post(() -> downloadProgress(progress));
        return file;
    }
}
