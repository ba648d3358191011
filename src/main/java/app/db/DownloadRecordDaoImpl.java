/*
 * Stores ScheduledNotification rows over a RoomDatabase. findByName looks up one row by title,
 * while insert and delete each run their adapter inside a transaction that is marked successful
 * only when the adapter call returns normally. The insert is INSERT OR REPLACE keyed by id, so
 * saving an item read back from findByName updates its row, while a new item with id 0 gets a
 * fresh key.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.ScheduledNotification;

public final class DownloadRecordDaoImpl implements DownloadRecordDao {
    public final RoomDatabase db;
    public final EntityInsertionAdapter<ScheduledNotification> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<ScheduledNotification> deletionAdapter;

    public DownloadRecordDaoImpl(RoomDatabase db) {
        this.db = db;
        insertionAdapter = new EntityInsertionAdapter<ScheduledNotification>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) maps the unset id 0 to NULL so SQLite assigns the key.
                return "INSERT OR REPLACE INTO `ScheduledNotification` (`id`,`title`,`state`,`requestCode`,`time`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ScheduledNotification item) {
                stmt.bindLong(1, item.id);
                DownloadDaoImpl.bindText(stmt, 2, item.title);
                stmt.bindLong(3, item.state);
                stmt.bindLong(4, item.requestCode);
                stmt.bindLong(5, item.time);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<ScheduledNotification>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `ScheduledNotification` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ScheduledNotification item) {
                stmt.bindLong(1, item.id);
            }
        };
    }

    @Override
    public ScheduledNotification findByName(String title) {
        // LIMIT 1 without ORDER BY returns one of the rows sharing a title, with no fixed choice
        // among them; a null title matches none.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ScheduledNotification WHERE title = ? LIMIT 1", 1);
        if (title == null) query.bindNull(1);
        else query.bindString(1, title);
        Cursor cursor = db.query(query);
        try {
            // No matching row gives null.
            if (!cursor.moveToFirst()) return null;
            ScheduledNotification item = new ScheduledNotification(cursor.getString(cursor.getColumnIndexOrThrow("title")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("state")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("requestCode")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("time")));
            item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            return item;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insert(ScheduledNotification notification) {
        // setTransactionSuccessful is reached only if the insert does not throw; endTransaction in
        // finally then commits, or rolls back after an exception.
        db.beginTransaction();
        try {
            insertionAdapter.insert(notification);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void delete(ScheduledNotification notification) {
        // Deletion matches by id alone, so the item must carry its stored id; an item never
        // stored, still at id 0, removes no row.
        db.beginTransaction();
        try {
            deletionAdapter.handle(notification);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
