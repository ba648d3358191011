package app.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A local reminder scheduled for a file title; requestCode identifies its alarm's PendingIntent.
 */
@Entity
public class ScheduledNotification {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String title;
    public int state;
    public int requestCode;
    public long time;

    public ScheduledNotification(String title, int state, int requestCode, long time) {
        this.title = title;
        this.state = state;
        this.requestCode = requestCode;
        this.time = time;
    }
}
