package app.downloader.queue;

import app.downloader.DownloadState;
import app.downloader.request.Task;
import app.downloader.store.RequestFactory;

import com.example.savefromNew.App;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskRegistry {

    private static TaskRegistry instance;
    public Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    public static synchronized TaskRegistry get() {
        if (instance == null) instance = new TaskRegistry();
        return instance;
    }

    // A running task stops after its current chunk and keeps the bytes on disk for a resume
    public static void pause(int id) {
        Task task = get().tasks.get(id);
        if (task != null) task.state = DownloadState.PAUSED;
    }

    public static void cancel(int id) {
        Task task = get().tasks.remove(id);
        if (task == null) return;
        task.state = DownloadState.CANCELLED;
        new RequestFactory(App.instance).remove(id);
        new File(task.request.dir, task.request.name + ".temp").delete();
    }
}
