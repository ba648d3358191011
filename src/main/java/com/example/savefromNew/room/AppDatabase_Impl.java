/*
 * Gives Room the open helper, table list and clearing logic for AppDatabase. createOpenHelper
 * wraps a schema delegate in RoomOpenHelper. The delegate creates three tables on a new database
 * and drops them all when the schema is recreated. TABLES keeps dropping, invalidation tracking
 * and clearing on the same set of tables.
 */
package com.example.savefromNew.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The schema of AppDatabase, in the form Room's generated implementation takes.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Any table added to the CREATE statements must also be added here, or it will not be dropped,
     * observed or cleared.
     */
    private static final String[] TABLES = {"downloadObject", "ScheduledNotification", "BrowserHistoryItem"};

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; RoomOpenHelper compares this with the version stored in the file.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // Table for download items. Boolean fields are stored as non-null integers, and id
                // is assigned automatically.
                db.execSQL("CREATE TABLE IF NOT EXISTS `downloadObject` (`url` TEXT, `parentUrl` TEXT, `name` TEXT, `subname` TEXT, `noAudio` INTEGER NOT NULL, `title` TEXT, `image` TEXT, `filesize` INTEGER NOT NULL, `duration` TEXT, `isCanceled` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ScheduledNotification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `state` INTEGER NOT NULL, `requestCode` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `BrowserHistoryItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `url` TEXT)");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // Uses IF EXISTS so that a database missing any of these tables still drops
                // cleanly.
                for (String table : TABLES) db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Keeps the open database for Room's base class and starts change tracking on it,
                // which must happen before observers get notifications.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports the schema as valid without inspecting the tables.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // The same identity hash is passed as both the current and the legacy value, so the two
        // hash checks compare against one string.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, "savefrom-1", "savefrom-1"))
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers are notified when any of these tables change.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Deletes every row but keeps the tables; each statement runs on its own.
        for (String table : TABLES) db.execSQL("DELETE FROM `" + table + "`");
    }
}
