package app.downloader.executor;

public class ExecutorHolder {

    private static ExecutorHolder instance;
    public TaskExecutors executorSupplier = new TaskExecutors();

    public static synchronized ExecutorHolder getInstance() {
        if (instance == null) instance = new ExecutorHolder();
        return instance;
    }
}
