package com.example.savefromNew;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.example.savefromNew.room.AppDatabase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import app.data.model.DownloadItem;
import app.data.model.DownloadedLiveDataObject;
import app.data.settings.AppSettings;
import app.downloader.core.receiver.download.store.DownloadStoreImpl;
import app.player.viewmodel.store.FileStoreImpl;
import kotlin.Unit;

/**
 * The application: its database, settings, analytics tracker and the state the screens share.
 */
public class App extends Application {
    public static App instance;
    public static AppSettings appSettings;
    /** The download queue. */
    public static MutableLiveData<ArrayList<DownloadItem>> itemsLiveData = new MutableLiveData<>();
    /** Progress of the running download. */
    public static MutableLiveData<DownloadedLiveDataObject> downloadProgressLiveData = new MutableLiveData<>();
    /** Any value: the file lists reload. */
    public static MutableLiveData<Object> filesChangedLiveData = new MutableLiveData<>();
    /** Back in the categories screen: All files opens the parent folder. */
    public static MutableLiveData<Unit> backPressedLiveData = new MutableLiveData<>();
    /** While set, the player screen's teardown keeps the player for the mini player; Back and the mini player's close clear it. */
    public static boolean isPlayerRetained;
    /** A playback session is open; the player screen and the mini player reuse its player. */
    public static boolean isPlayerActive;
    public static boolean hasShownOnboarding;
    public static boolean isPlaybackPaused;
    /** Each tab's floating guide shows once per process. */
    public static boolean documentsGuideShown;
    public static boolean imagesGuideShown;
    public static boolean audiosGuideShown;
    public static boolean videosGuideShown;
    public static boolean tutorialAvailable;
    public static String updateUrl;
    public static String currentFileName = "";
    public static String tempName;
    public static FileStoreImpl fileStore;
    public static DownloadStoreImpl downloadStore;
    public static Bitmap bitmap;

    public AppDatabase database;
    private Tracker tracker;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appSettings = new AppSettings(this);
        downloadStore = new DownloadStoreImpl();
        fileStore = new FileStoreImpl();
        database = Room.databaseBuilder(this, AppDatabase.class, "app_database").allowMainThreadQueries().build();
        try {
            WorkManager.initialize(this, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
        }
    }

    /** The shading over the video rows: every row but the first video is dimmed until a play from it. */
    public static boolean isGuideActive() {
        return appSettings.shouldShowGuideOverlay();
    }

    public static void markGuideShown() {
        appSettings.hideGuideOverlay();
    }

    public synchronized Tracker getGlobalTracker() {
        if (tracker == null) tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        return tracker;
    }
}
