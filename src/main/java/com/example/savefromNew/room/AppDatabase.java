/*
 * The Room database class for the app. It creates each DAO on first request and keeps it for later
 * calls. The table schema sits in the AppDatabase_Impl subclass.
 */
package com.example.savefromNew.room;

import androidx.room.RoomDatabase;

import app.db.BrowserHistoryDao;
import app.db.BrowserHistoryDaoImpl;
import app.db.DownloadDao;
import app.db.DownloadDaoImpl;
import app.db.DownloadRecordDao;
import app.db.DownloadRecordDaoImpl;

/**
 * The app's database: stopped downloads (downloadObject), scheduled reminders and browser history.
 * Room builds AppDatabase_Impl, which holds the schema.
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Each field stays null until its accessor first runs.
     */
    private DownloadDao downloadDao;
    private DownloadRecordDao downloadRecordDao;
    private BrowserHistoryDao browserHistoryDao;

    /**
     * Synchronized so that concurrent first calls end up sharing one DAO instead of creating two.
     */
    public synchronized DownloadDao downloadDao() {
        if (downloadDao == null) downloadDao = new DownloadDaoImpl(this);
        return downloadDao;
    }

    public synchronized DownloadRecordDao downloadRecordDao() {
        if (downloadRecordDao == null) downloadRecordDao = new DownloadRecordDaoImpl(this);
        return downloadRecordDao;
    }

    public synchronized BrowserHistoryDao browserHistoryDao() {
        if (browserHistoryDao == null) browserHistoryDao = new BrowserHistoryDaoImpl(this);
        return browserHistoryDao;
    }
}
