package app.downloader.queue;

import app.downloader.DownloadError;
import app.downloader.DownloadState;
import app.downloader.ProgressInfo;
import app.downloader.executor.ExecutorHolder;
import app.downloader.request.Task;
import app.downloader.store.RequestFactory;

import com.example.savefromNew.App;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads into <name>.temp, resuming from its length with a Range request, and renames it when done
public class TaskRunnable implements Runnable {

    public Task task;

    public TaskRunnable(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.state != DownloadState.QUEUED) return;
        task.state = DownloadState.RUNNING;
        Handler main = ExecutorHolder.getInstance().executorSupplier.mainHandler;
        File temp = new File(task.request.dir, task.request.name + ".temp");
        HttpURLConnection conn = null;
        try {
            new File(task.request.dir).mkdirs();
            long downloaded = temp.length();
            conn = (HttpURLConnection) new URL(task.request.url).openConnection();
            if (downloaded > 0) conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
            int code = conn.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code);
            if (code != HttpURLConnection.HTTP_PARTIAL) downloaded = 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : length + downloaded;
            if (task.startListener != null) main.post(() -> task.startListener.onStart());
            int n = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp, downloaded > 0)) {
                byte[] buffer = new byte[16384];
                while (task.state == DownloadState.RUNNING && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    ProgressInfo progress = new ProgressInfo(downloaded, total);
                    if (task.progressListener != null) main.post(() -> task.progressListener.onProgress(progress));
                }
            }
            if (n != -1) {
                if (task.state == DownloadState.CANCELLED) temp.delete();
                else if (task.pauseListener != null) main.post(() -> task.pauseListener.onPause());
                return;
            }
            File file = new File(task.request.dir, task.request.name);
            if (!temp.renameTo(file)) throw new IOException("rename failed: " + file);
            TaskRegistry.get().tasks.remove(task.requestId);
            new RequestFactory(App.instance).remove(task.requestId);
            if (task.completionListener != null) main.post(() -> task.completionListener.onComplete());
        } catch (Exception e) {
            TaskRegistry.get().tasks.remove(task.requestId);
            if (task.completionListener != null) main.post(() -> task.completionListener.onError(new DownloadError(e)));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
