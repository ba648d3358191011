package app.downloader.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutors {

    public ExecutorService downloadExecutor = Executors.newFixedThreadPool(3);
    // Listener callbacks run on the main thread
    public Handler mainHandler = new Handler(Looper.getMainLooper());
}
