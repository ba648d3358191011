package app.analytics;

/**
 * Loading state of the file lists, reported to the host.
 */
public final class ProgressTracker {
    private ProgressTracker() {
    }

    public interface ProgressListener {
        void onLoadingChanged(boolean isLoading);
    }
}
