package app.downloader.request;

import app.downloader.CompletionListener;
import app.downloader.DownloadState;
import app.downloader.PauseListener;
import app.downloader.ProgressListener;
import app.downloader.StartListener;
import app.downloader.executor.ExecutorHolder;
import app.downloader.queue.TaskRegistry;
import app.downloader.queue.TaskRunnable;
import app.downloader.store.RequestFactory;

import com.example.savefromNew.App;

public class Task {

    public FileRequest request;
    public int requestId;
    public Object extras;
    public volatile DownloadState state = DownloadState.UNKNOWN;
    public StartListener startListener;
    public PauseListener pauseListener;
    public ProgressListener progressListener;
    public CompletionListener completionListener;

    public Task(FileRequest request) {
        this.request = request;
    }

    // Queues the download and returns its id: the same url, folder and name give the same id
    public int enqueue(CompletionListener listener) {
        completionListener = listener;
        if (requestId == 0) requestId = (request.url + "|" + request.dir + "|" + request.name).hashCode();
        state = DownloadState.QUEUED;
        TaskRegistry.get().tasks.put(requestId, this);
        new RequestFactory(App.instance).save(requestId, request);
        ExecutorHolder.getInstance().executorSupplier.downloadExecutor.submit(new TaskRunnable(this));
        return requestId;
    }
}
