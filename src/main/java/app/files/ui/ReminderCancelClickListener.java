/*
 * Handles a click on a plain file row. It opens the file through the adapter's openItem, then, if
 * a download exists under the same name, cancels the notification scheduled for that name and
 * deletes its record. The database is read and written directly on the calling thread.
 */
package app.files.ui;

import app.db.DownloadRecordDao;

import app.data.model.ScheduledNotification;

import android.view.View;

import com.example.savefromNew.App;
import com.example.savefromNew.room.AppDatabase;

public
class ReminderCancelClickListener implements View.OnClickListener {
    public final SearchResultsAdapter adapter;
    public final int position;

    public ReminderCancelClickListener(SearchResultsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public
    void onClick(View v) {
        SearchResultsAdapter.openItem(adapter, position);
        String fileName = adapter.items.get(position).name;
        AppDatabase db = App.instance.database;
        if (db.downloadDao().findByName(fileName) != null) {
            DownloadRecordDao dr = db.downloadRecordDao();
            ScheduledNotification notificationItem = dr.findByName(fileName);
            if (notificationItem != null) {
                SearchResultsAdapter.cancelNotification(notificationItem, adapter.context);
                dr.delete(notificationItem);
            }
        }
    }
}
