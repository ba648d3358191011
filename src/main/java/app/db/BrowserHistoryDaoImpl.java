/*
 * Implements the browser history DAO directly on a RoomDatabase. Writes go through Room's
 * insertion and deletion adapters, and both reads go through the query helper, which maps each
 * cursor row back into a BrowserHistoryItem and sets its id. Inserts are INSERT OR REPLACE, so an
 * item whose id is already set overwrites that row, while an item with id 0 gets a new one.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.data.model.BrowserHistoryItem;

public final class BrowserHistoryDaoImpl implements BrowserHistoryDao {
    public final RoomDatabase db;
    public final EntityInsertionAdapter<BrowserHistoryItem> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<BrowserHistoryItem> deletionAdapter;

    public BrowserHistoryDaoImpl(RoomDatabase db) {
        this.db = db;
        insertionAdapter = new EntityInsertionAdapter<BrowserHistoryItem>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an unset id of 0 into NULL so SQLite autogenerates the key.
                return "INSERT OR REPLACE INTO `BrowserHistoryItem` (`id`,`name`,`url`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BrowserHistoryItem item) {
                stmt.bindLong(1, item.id);
                DownloadDaoImpl.bindText(stmt, 2, item.name);
                DownloadDaoImpl.bindText(stmt, 3, item.url);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<BrowserHistoryItem>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `BrowserHistoryItem` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BrowserHistoryItem item) {
                stmt.bindLong(1, item.id);
            }
        };
    }

    @Override
    public BrowserHistoryItem lastVisitedWebpage(String url) {
        // Several rows can share a url; the highest id, the latest insert, is returned, and no
        // match gives null.
        List<BrowserHistoryItem> items = query("SELECT * FROM BrowserHistoryItem WHERE url = ? ORDER BY id DESC LIMIT 1", url);
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public void addRecord(BrowserHistoryItem item) {
        insertionAdapter.insert(item);
    }

    @Override
    public void deleteRecord(BrowserHistoryItem item) {
        deletionAdapter.handle(item);
    }

    @Override
    public List<BrowserHistoryItem> getAll() {
        // The SQL has no placeholder, so the helper binds nothing and the null argument is
        // ignored.
        return query("SELECT * FROM BrowserHistoryItem ORDER BY id", null);
    }

    private List<BrowserHistoryItem> query(String sql, String arg) {
        // Counts a placeholder by looking for '?', so the helper takes zero or one parameter.
        boolean hasArg = sql.indexOf('?') >= 0;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, hasArg ? 1 : 0);
        // In SQL, url = NULL is never true, so a null url finds no rows.
        if (hasArg && arg == null) query.bindNull(1);
        else if (hasArg) query.bindString(1, arg);
        Cursor cursor = db.query(query);
        try {
            List<BrowserHistoryItem> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                BrowserHistoryItem item = new BrowserHistoryItem(cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("url")));
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                items.add(item);
            }
            return items;
        } finally {
            // The cursor is closed and the pooled query released even when a column lookup throws.
            cursor.close();
            query.release();
        }
    }
}
