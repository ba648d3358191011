package app.downloader.core.callback;

/**
 * The file manager level logs its row actions (event "analytic_event_*", label the file type).
 */
public interface AnalyticsListener {
    void trackEvent(String event, String label);
}
