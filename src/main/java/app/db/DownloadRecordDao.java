package app.db;

import app.data.model.ScheduledNotification;

/**
 * Scheduled reminders, one per file title.
 */
public interface DownloadRecordDao {
    ScheduledNotification findByName(String title);

    void insert(ScheduledNotification notification);

    void delete(ScheduledNotification notification);
}
