/*
 * Reads and writes DownloadItem rows in the downloadObject table over a RoomDatabase. The
 * insertion adapter binds twelve columns in the order of its INSERT list, and findOne maps a
 * cursor row back through the DownloadItem constructor, then sets isDeleted and id, which the
 * constructor does not take. bindText is shared with the other DAO classes here for binding
 * nullable strings.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.DownloadItem;

public final class DownloadDaoImpl implements DownloadDao {
    public final RoomDatabase db;
    public final EntityInsertionAdapter<DownloadItem> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<DownloadItem> deletionAdapter;

    public DownloadDaoImpl(RoomDatabase db) {
        this.db = db;
        insertionAdapter = new EntityInsertionAdapter<DownloadItem>(db) {
            @Override
            public String createQuery() {
                // The column list and the bind indexes must stay in step; id comes last, nullif(?,
                // 0) lets SQLite assign it when the item's id is 0, and OR REPLACE overwrites the
                // row of a known id.
                return "INSERT OR REPLACE INTO `downloadObject` (`url`,`parentUrl`,`name`,`subname`,`noAudio`,`title`,`image`,`filesize`,`duration`,`isCanceled`,`isDeleted`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadItem item) {
                bindText(stmt, 1, item.url);
                bindText(stmt, 2, item.parentUrl);
                bindText(stmt, 3, item.name);
                bindText(stmt, 4, item.subname);
                // SQLite has no boolean type, so flags are stored as 0 or 1 and read back as true
                // when non-zero.
                stmt.bindLong(5, item.noAudio ? 1 : 0);
                bindText(stmt, 6, item.title);
                bindText(stmt, 7, item.image);
                stmt.bindLong(8, item.fileSize);
                bindText(stmt, 9, item.duration);
                stmt.bindLong(10, item.isCanceled ? 1 : 0);
                stmt.bindLong(11, item.isDeleted ? 1 : 0);
                stmt.bindLong(12, item.id);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<DownloadItem>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `downloadObject` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadItem item) {
                stmt.bindLong(1, item.id);
            }
        };
    }

    /**
     * Binds null as SQL NULL and any other value as text, so every nullable string field can be
     * bound with one call.
     */
    static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) stmt.bindNull(index);
        else stmt.bindString(index, value);
    }

    @Override
    public DownloadItem getByTitle(String title) {
        // When several rows share a title, which one LIMIT 1 returns is not fixed, because no
        // ORDER BY is given.
        return findOne("SELECT * FROM downloadObject WHERE title = ? LIMIT 1", title);
    }

    @Override
    public DownloadItem findByName(String name) {
        return findOne("SELECT * FROM downloadObject WHERE name = ? LIMIT 1", name);
    }

    private DownloadItem findOne(String sql, String arg) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        // A null argument is bound as NULL, and a comparison with NULL matches no row, so the
        // lookup then returns null.
        if (arg == null) query.bindNull(1);
        else query.bindString(1, arg);
        Cursor cursor = db.query(query);
        try {
            // No matching row gives null rather than an empty item.
            if (!cursor.moveToFirst()) return null;
            DownloadItem item = new DownloadItem(cursor.getString(cursor.getColumnIndexOrThrow("url")),
                    cursor.getString(cursor.getColumnIndexOrThrow("parentUrl")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("subname")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("noAudio")) != 0,
                    cursor.getString(cursor.getColumnIndexOrThrow("title")),
                    cursor.getString(cursor.getColumnIndexOrThrow("image")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("filesize")),
                    cursor.getString(cursor.getColumnIndexOrThrow("duration")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("isCanceled")) != 0);
            // isDeleted and id are not constructor arguments, so they are set after construction.
            item.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted")) != 0;
            item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            return item;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
