/*
 * Hosts the app's main screen: a bottom navigation bar switches between a browser, a category view
 * and a file manager, and a progress fragment shows a download queue that runs one item at a time.
 * downloadQueue holds the waiting items. It is filled from the Room table at creation and by the
 * download callbacks, and startNextDownload hands its head to DownloadService. The
 * "shared_prefs_is_download_in_progress" flag in eventPrefs is the busy marker: stop and cancel
 * paths clear it before asking for the next item, otherwise nothing would start. Broadcast
 * receivers registered in onCreate carry service events back, and each queue change is pushed both
 * to the progress fragment and to App.itemsLiveData. The activity also routes share, notification
 * and zip intents, schedules repeating alarms, keeps the finished-files badge and drives the
 * copy/paste bar of the file manager.
 */
package com.example.savefromNew.activity;

import app.util.FileUtils;
import app.files.ui.FileListAdapter;
import app.downloader.core.callback.BrowserController;
import app.downloader.core.callback.CancelListener;
import app.downloader.core.callback.DeleteCallbacks;
import app.downloader.core.callback.DownloadBlockHolder;
import app.downloader.core.callback.DownloadCallbacks;
import app.downloader.core.callback.FileManagerHost;
import app.downloader.core.callback.FileManagerMarker;
import app.downloader.core.callback.FileModeController;
import app.downloader.core.callback.FileMover;
import app.downloader.core.callback.HostActivity;
import app.downloader.core.callback.NavigationHost;
import app.downloader.core.callback.ResumeListener;
import app.db.DownloadDao;
import app.db.DownloadDaoImpl;
import app.db.DownloadRecordDao;
import app.db.DownloadRecordDaoImpl;
import app.data.model.DownloadItem;
import app.data.model.FileItem;
import app.data.model.PathElement;
import app.data.model.ScheduledNotification;
import app.network.receiver.NetworkStateReceiver;
import app.ui.viewer.CollapsePlayerReceiver;
import app.downloader.core.receiver.FinishedReceiver;
import app.downloader.core.receiver.NoSpaceReceiver;
import app.downloader.core.receiver.PreDownloadReceiver;
import app.downloader.core.receiver.ProgressReceiver;
import app.downloader.core.receiver.ResumeReceiver;
import app.downloader.core.receiver.StopReceiver;
import app.data.settings.AppSettings;
import app.data.settings.PrefKeys;
import app.browser.BrowserFragment;
import app.browser.DownloadProgressFragment;
import app.browser.FileManagerFragment;
import app.browser.PermissionRequestDialog;
import app.browser.SearchFragment;
import app.ui.categories.CategoriesFragment;
import app.ui.categories.pager.CategoryPagerAdapter;
import app.gallery.images.ImagesFragment;
import app.files.AudioFragment;
import app.files.VideoFragment;
import app.analytics.AnalyticsLogger;
import app.analytics.DirectoryMapHelper;
import app.analytics.FileItemActions;
import app.analytics.IntentRouter;
import app.downloader.core.util.LocalNotificationScheduler;
import app.analytics.MiniPlayer;
import app.analytics.MimeTypeResolver;
import app.analytics.ProgressTracker;
import app.downloader.core.util.RetentionNotifier;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.room.RoomSQLiteQuery;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.broadcastReceiver.RediscoverDayBroadcastReceiver;
import com.example.savefromNew.broadcastReceiver.WhatsAppBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;
import com.example.savefromNew.service.DownloadService;
import com.example.savefromNew.ui.LollipopFixedWebView;
import com.example.savefromNew.ui.MonitoringEditText;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

import kotlin.Unit;
import retrofit2.Call;

/**
 * Implements the many callback interfaces through which the fragments, receivers and helpers reach
 * this activity; most state below is shared between those callbacks rather than owned by one flow.
 */
public class MainActivity extends AppCompatActivity implements DeleteCallbacks,
        CancelListener, ResumeListener, FileItemActions.Callback, FileManagerHost,
        NavigationHost, HostActivity, DownloadCallbacks, BrowserFragment.BrowserListener,
        FileMover, PermissionRequestDialog.OnGotItClickListener,
        CategoriesFragment.CategoriesFragmentListener, ProgressTracker.ProgressListener {
    /**
     * The modeController and copyModeHandler fields are both set to the same FileManagerFragment
     * by onFileAction and onFolderChosen, and are cast back to FileManagerFragment in the
     * copy/paste click handlers.
     */
    public FileModeController modeController;
    public FileManagerMarker copyModeHandler;
    public BrowserController browserController;
    /**
     * The "shared_prefs_events" preferences file; it holds the busy flag, the "current_fragment"
     * marker, the finished-files badge counter and the share-mode keys used across the activity.
     */
    public SharedPreferences eventPrefs;
    /**
     * Adapter of the folder last reported by setCurrentFolder; together with currentPath it is
     * handed to copyOrMoveItem when a copy or paste is confirmed.
     */
    public FileListAdapter folderRef;
    /**
     * Receivers are created in onCreate and unregistered in onDestroy; networkReceiver stays null
     * below Android N, which is how onDestroy tells whether it was registered.
     */
    public BroadcastReceiver finishedReceiver;
    public BroadcastReceiver preDownloadReceiver;
    public BroadcastReceiver progressReceiver;
    public BroadcastReceiver noSpaceReceiver;
    public BroadcastReceiver stopReceiver;
    public BroadcastReceiver resumeReceiver;
    public BroadcastReceiver collapsePlayerReceiver;
    public BroadcastReceiver networkReceiver;
    public String currentPath;
    /**
     * Browser state handed in through onSaveState; it is put under the key "true" in the browser's
     * arguments whenever the browser tab is rebuilt.
     */
    public Bundle savedState;
    public boolean copyMoveActive;
    /**
     * A single DownloadProgressFragment instance; onCreate also stores it in queueHolder,
     * queueSink, collapsedPlayerHolder and downloadAdapter, and the casts to
     * DownloadProgressFragment elsewhere depend on that.
     */
    public DownloadProgressFragment downloadsFragment;
    public Fragment browserFragment;
    /**
     * Last fragment placed by showFragment, showDownloads or onSearchOpened; the guards compare
     * against it so the same fragment is not added twice.
     */
    public Fragment currentFragment;
    public Fragment searchFragment;
    public BottomNavigationView bottomNavigation;
    public ConstraintLayout copyLayout;
    public ConstraintLayout pasteLayout;
    public ConstraintLayout modeLayout;
    public ConstraintLayout copyTitleLayout;
    public ConstraintLayout collapsedPlayerLayout;
    public TextView playerItemName;
    public TextView playerItemTime;
    public TextView playerItemDuration;
    public ImageView closeButton;
    public ImageView pauseButton;
    public ImageView resumeButton;
    /**
     * The item most recently sent to DownloadService; startNextDownload sets it to null once the
     * queue is empty, and the browser's "hasDownloads" argument checks it.
     */
    public DownloadItem currentDownload;
    /**
     * Download held while the WRITE_EXTERNAL_STORAGE request with code 1 is pending; it is only
     * queued once that permission is granted.
     */
    public DownloadItem requestedDownload;
    public AnalyticsLogger analytics;
    public PermissionRequestDialog permissionDialog;
    public QueueHolder queueHolder;
    public QueueSink queueSink;
    public PlayerSink collapsedPlayerHolder;
    public DownloadBlockHolder downloadAdapter;
    /**
     * Waiting downloads; index 0 is the next one to start. The running item is removed from this
     * list when it starts, so a list without it means "not waiting".
     */
    public ArrayList<DownloadItem> downloadQueue = new ArrayList<>();
    public int selectedTab = 0;
    /**
     * Set when the badge is cleared in the permission flow; loadPendingFiles consumes it exactly
     * once.
     */
    public boolean pendingFileManager = false;
    /**
     * While true, the navigation listener refuses every tab switch.
     */
    public boolean guideShown = false;
    /**
     * Set by onShowGuide and cleared by onDownloadsHidden; while set, the browser tab cannot be
     * selected.
     */
    public boolean shadowVisible = false;
    /**
     * Stays true until the first storage grant with code 2 picks the initial screen; later grants
     * open the file manager instead.
     */
    public boolean firstLaunch = true;
    /**
     * Raised only around a programmatic switch to the browser tab so that the navigation listener
     * returns early instead of overwriting the browser's share arguments.
     */
    public boolean shareIntentPending = false;

    /**
     * Persists a stopped item, queues it again at the tail, stops the service, clears the busy
     * flag and starts the next waiting item.
     */
    @Override
    public void onDownloadStopped(DownloadItem item) {
        DownloadDao dao = App.instance.database.downloadDao();
        String title = item.title;
        DownloadDaoImpl daoImpl = (DownloadDaoImpl) dao;
        // Rows are keyed by title: an item whose title is already stored is not inserted again,
        // and no second notification is scheduled for it.
        if (daoImpl.getByTitle(title) == null) {
            daoImpl.db.beginTransaction();
            try {
                daoImpl.insertionAdapter.insert(item);
                daoImpl.db.setTransactionSuccessful();
            } finally {
                daoImpl.db.endTransaction();
            }
            AppDatabase database = App.instance.database;
            String itemTitle = item.title;
            DownloadRecordDao notificationDao = database.downloadRecordDao();
            if (itemTitle != null) {
                DownloadRecordDaoImpl notificationDaoImpl = (DownloadRecordDaoImpl) notificationDao;
                if (notificationDaoImpl.findByName(itemTitle) == null) {
                    // The random request code is stored in the record so that removeFromDatabase
                    // can later rebuild the same broadcast PendingIntent and cancel the alarm.
                    int requestCode = new Random().nextInt();
                    // The constant 67322 is stored with the record and passed unchanged to
                    // schedule below; only one record per title is created because of the
                    // findByName check.
                    ScheduledNotification entry = new ScheduledNotification(itemTitle, 67322, requestCode, 1L);
                    notificationDaoImpl.db.beginTransaction();
                    try {
                        notificationDaoImpl.insertionAdapter.insert(entry);
                        notificationDaoImpl.db.setTransactionSuccessful();
                    } finally {
                        notificationDaoImpl.db.endTransaction();
                    }
                    LocalNotificationScheduler scheduler = new LocalNotificationScheduler(this, requestCode);
                    scheduler.schedule(scheduler.context, true, 67322, itemTitle, 1L);
                }
            }
        }
        // Appended at the tail; if the item is cancelled, startNextDownload rotates it behind any
        // item that can still start.
        downloadQueue.add(item);
        ((DownloadProgressFragment) queueSink).updateQueue(downloadQueue);
        App.itemsLiveData.postValue(downloadQueue);
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("service_stop_action");
        intent.putExtra("current_download_object", "");
        stopService(intent);
        // The busy flag must be false before startNextDownload runs, because that method does
        // nothing while the flag is set.
        eventPrefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        startNextDownload();
    }

    /**
     * The isAdded check stops a second show while the dialog is up; the request code goes into the
     * arguments so that "Got it" can re-request the same permission. Any exception from show is
     * dropped, and the dialog then simply does not appear.
     */
    public final void showPermissionDialog(int requestCode) {
        if (!permissionDialog.isAdded()) {
            try {
                Bundle args = new Bundle();
                args.putInt("permissions_request_code", requestCode);
                permissionDialog.setArguments(args);
                permissionDialog.show(getSupportFragmentManager(), "dialog_fragment_request_permissions");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDownloadCancelled(DownloadItem downloadItem) {
        // A waiting item only leaves the queue; the running one is stopped and the next one starts.
        boolean waiting = downloadQueue.remove(downloadItem);
        // Posted before the branch so that observers see the removal whether or not the item was
        // waiting.
        App.itemsLiveData.postValue(downloadQueue);
        if (waiting) {
            ((DownloadProgressFragment) queueSink).updateQueue(downloadQueue);
            return;
        }
        ((DownloadProgressFragment) downloadAdapter).setBlockHidden(true);
        FileUtils.putBoolean(eventPrefs, "shared_prefs_is_download_in_progress", false);
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("service_stop_action");
        intent.putExtra("current_download_object", "");
        stopService(intent);
        startNextDownload();
    }

    /**
     * Deletes the stored row for the item's title. Only when such a row exists does it also cancel
     * and delete the matching scheduled notification. A missing row leaves the notification record
     * untouched.
     */
    public final void removeFromDatabase(DownloadItem item) {
        DownloadDao dao = App.instance.database.downloadDao();
        String title = item.title;
        DownloadDaoImpl daoImpl = (DownloadDaoImpl) dao;
        DownloadItem stored = daoImpl.getByTitle(title);
        if (stored != null) {
            daoImpl.db.beginTransaction();
            try {
                daoImpl.deletionAdapter.handle(stored);
                daoImpl.db.setTransactionSuccessful();
            } finally {
                daoImpl.db.endTransaction();
            }
            AppDatabase database = App.instance.database;
            String itemTitle = item.title;
            DownloadRecordDaoImpl notificationDao = (DownloadRecordDaoImpl) database.downloadRecordDao();
            ScheduledNotification entry = notificationDao.findByName(itemTitle);
            if (entry != null) {
                // The alarm is cancelled through a PendingIntent built from the stored request
                // code and LocalNotificationBroadcastReceiver; the record is then deleted, so this
                // runs at most once per title.
                int requestCode = entry.requestCode;
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE))
                        .cancel(PendingIntent.getBroadcast(this, requestCode,
                                new Intent(this, LocalNotificationBroadcastReceiver.class),
                                PendingIntent.FLAG_UPDATE_CURRENT));
                notificationDao.delete(entry);
            }
        }
    }

    @Override
    public void showDownloads() {
        // Shows the progress fragment above the current one unless it is already visible, handing
        // it the queue and the running item as arguments.
        if (!downloadsFragment.visible) {
            eventPrefs.edit().putString("current_fragment", "fragment_progress").apply();
            Bundle args = new Bundle();
            args.putParcelableArrayList("array_list_download_queue", downloadQueue);
            args.putParcelable("current_download_object", currentDownload);
            downloadsFragment.setArguments(args);
            // Any earlier instance tagged "downloads" is removed first, so the container never
            // holds two copies.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("downloads");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            try {
                // Added rather than replaced and put on the back stack, so back pops it; the
                // navigation listener relies on this by calling onBackPressed when the progress
                // fragment is current.
                transaction.
                        add(R.id.frame_layout_fragment_container, downloadsFragment, "downloads").
                        addToBackStack("downloads").commitAllowingStateLoss();
                currentFragment = downloadsFragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fades in a shadow overlay that leaves a gap around the second navigation tab. The right
     * view's width is the first tab's screen x plus the shadow width. The left margin is the
     * second tab's x minus the first tab's x minus twice the shadow width. For example, tabs at 40
     * and 200 with an 8 px shadow give a width of 48 and a margin of 144.
     */
    @Override
    public void onShowGuide() {
        // show shadow
        shadowVisible = true;

        View shadowView = findViewById(R.id.right);
        int shadowWidth = getResources().getDimensionPixelSize(R.dimen.bottom_sheet_shadow_width);
        ViewGroup.LayoutParams lp = shadowView.getLayoutParams();
        lp.width = getFirstTabX() + shadowWidth;
        shadowView.setLayoutParams(lp);

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) findViewById(R.id.left).getLayoutParams();

        View secondTab = ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(1);
        int[] location = new int[2];
        secondTab.getLocationOnScreen(location);
        layoutParams.leftMargin = location[0] - getFirstTabX() - 2 * shadowWidth;

        final LinearLayout shadowLayout = findViewById(R.id.shadow_layout);

        // On versions below Lollipop, shadowVisible is still set but the overlay is neither
        // animated nor made visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(1000);
            shadowLayout.startAnimation(anim);
            shadowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selecting the finished tab runs the navigation listener (permission check,
     * CategoriesFragment); loadPendingFiles then acts only if a badge-triggered reload is pending.
     */
    @Override
    public void openFinishedFiles() {
        bottomNavigation.setSelectedItemId(R.id.action_finished);
        loadPendingFiles();
    }

    /**
     * Fades the shadow overlay out and sets it to GONE when the animation ends; below Lollipop
     * only the flag changes.
     */
    @Override
    public void onDownloadsHidden() {
        shadowVisible = false;

        final LinearLayout shadowLayout = findViewById(R.id.shadow_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(1000);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shadowLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            shadowLayout.startAnimation(anim);
        }
    }

    @Override
    public void requestStoragePermissions() {
        // Request code 2 sends the result to the second branch of onRequestPermissionsResult,
        // which picks the initial screen or opens the file manager.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                2
        );
    }

    /**
     * Bumps the finished-files counter in the same preferences file as eventPrefs, then redraws
     * the badge only when the selected tab is the finished or the processing one. For example, a
     * counter of 9 becomes 10 and the badge shows "9+".
     */
    @Override
    public void onRefresh() {
        SharedPreferences prefs = getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        int currentValue = prefs.getInt("shared_prefs_finished_files_badges", 0);
        int newValue = currentValue + 1;
        prefs.edit().putInt("shared_prefs_finished_files_badges", newValue).apply();
        int itemId = bottomNavigation.getMenu().findItem(bottomNavigation.getSelectedItemId()).getItemId();
        switch (itemId) {
            case R.id.action_finished:
                updateBadgeText();
                break;
            case R.id.action_processing_link:
                updateBadgeText();
                break;
        }
    }

    @Override
    public int getFirstTabX() {
        // The navigation bar's first child is its menu view, and that view's children are the tab
        // items; the result is the first tab's x position on screen in pixels.
        View item = ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(0);
        int[] location = new int[2];
        item.getLocationOnScreen(location);
        return location[0];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            MiniPlayer helper = new MiniPlayer();
            helper.bindPlayer(this, playerItemTime, pauseButton, resumeButton, playerItemName, playerItemDuration, collapsedPlayerLayout, selectedTab);
        }
    }

    /**
     * Back handling is layered. Inside the browser, an open guide is dismissed first, then web
     * history is walked. The activity only pops when the browser home is already showing. In
     * categories, an open guide is closed and its media stopped. Otherwise, back pops only when
     * paging is enabled and is reported through backPressedLiveData when it is not.
     */
    @Override
    public void onBackPressed() {
        // Back is resolved against the fragment currently in the main container, not against
        // currentFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        boolean processed = false;
        if (fragment instanceof BrowserFragment) {
            BrowserFragment browser = (BrowserFragment) fragment;
            // An open download-button guide takes priority: it is dismissed and the URL is marked
            // as loaded, and back is consumed.
            if (browser.downloadGuideShown) {
                browser.urlLoaded = true;
                browser.showingTutorial = false;
                browser.dismissButtonGuide();
            } else if (browser.guideVisible) {
                browser.showingTutorial = false;
                browser.hideDownloadedGuide();
            } else {
                // Leaving a page cancels any in-flight link request for it before the WebView goes
                // back.
                Call<String> pendingCall = browser.pendingCall;
                if (pendingCall != null) {
                    pendingCall.cancel();
                }
                browser.hideDownloadButton();
                // first check the webView
                WebView webView = (LollipopFixedWebView) browser.findCachedView(R.id.webView);
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    WebBackForwardList backForwardList =
                            webView.copyBackForwardList();
                    WebHistoryItem historyItem;
                    String url;
                    // A missing history list, current item or URL falls back to an empty current
                    // URL instead of null.
                    if (backForwardList == null || (historyItem = backForwardList.getCurrentItem()) == null
                            || (url = historyItem.getUrl()) == null) {
                        url = "";
                    }
                    browser.currentUrl = url;
                    backForwardList =
                            webView.copyBackForwardList();
                    // A history of one entry, or the search start page, counts as "no page": the
                    // address field is cleared. Otherwise the links for the restored page are
                    // fetched again and its URL is shown.
                    if ((backForwardList != null && backForwardList.getSize() == 1) || Objects.equals(browser.currentUrl, "https://www.google.com/")) {
                        ((MonitoringEditText) browser.findCachedView(R.id.url)).setText("");
                    } else {
                        browser.fetchDownloadLinks(browser.currentUrl);
                        ((MonitoringEditText) browser.findCachedView(R.id.url)).setText(browser.currentUrl);
                    }
                } else {
                    View browserHome = browser.findCachedView(R.id.browserHome);
                    // With no web history, back first reveals the browser home; only when home is
                    // already visible does the activity pop and tell browserController that the
                    // browser closed.
                    if (browserHome.getVisibility() == View.GONE) {
                        browser.showHome();
                    } else {
                        processed = true;
                    }
                }
            }
            if (processed) {
                super.onBackPressed();
                browserController.onBrowserClosed();
            }
            return;
        } else if (fragment instanceof CategoriesFragment) {
            CategoriesFragment categories = (CategoriesFragment) fragment;
            // An open category guide is closed, the guide backgrounds of the video and audio pages
            // are hidden and the images page releases its resources; back is consumed.
            if (categories.guideShown) {
                categories.onSelectionCleared();
                CategoryPagerAdapter adapter = categories.adapter;
                VideoFragment videosFragment = adapter.getVideosFragment();
                if (videosFragment != null) {
                    videosFragment.hideGuideBg();
                }
                AudioFragment audiosFragment = categories.adapter.getAudiosFragment();
                if (audiosFragment != null) {
                    audiosFragment.hideGuideBg();
                }
                ImagesFragment imagesFragment = categories.adapter.getImagesFragment();
                if (imagesFragment != null) {
                    imagesFragment.releaseResources();
                }
            } else {
                processed = categories.pagingEnabled;
            }
            if (processed) {
                super.onBackPressed();
            } else {
                // When back is not handled here, Unit is posted to backPressedLiveData so that
                // observing pages can handle it themselves.
                App.backPressedLiveData.postValue(Unit.INSTANCE);
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Intercom is told to keep 88 of bottom padding and a user without identity is registered
        // before anything else is set up.
        Intercom.client().setBottomPadding(88);
        Intercom.client().registerUnidentifiedUser();
        analytics = new AnalyticsLogger(this);
        // Sizes are reported in whole megabytes by integer division by 1,048,576; for example,
        // 64,000,000,000 bytes total gives 61035 MB. The used size is total MB minus free MB.
        long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
        long freeSpaceMB = freeSpace / (1024 * 1024);
        long totalSpace = Environment.getExternalStorageDirectory().getTotalSpace();
        long totalSpaceMB = totalSpace / (1024 * 1024);
        analytics.trackEvent("system", String.valueOf(totalSpaceMB), "local_total", "system", "local_total", String.valueOf(totalSpaceMB), null, 0);
        analytics.trackEvent("system", String.valueOf(totalSpaceMB - freeSpaceMB), "local_used", "system", "local_used", String.valueOf(totalSpaceMB - freeSpaceMB), null, 0);
        new DirectoryMapHelper(this);
        bottomNavigation = findViewById(R.id.bottom_navigation_bar);
        copyLayout = findViewById(R.id.constraint_layout_copy);
        pasteLayout = findViewById(R.id.constraint_layout_paste);
        modeLayout = findViewById(R.id.constraint_layout_creator);
        copyTitleLayout = findViewById(R.id.constraint_layout_title_copy);
        collapsedPlayerLayout = findViewById(R.id.constraint_layout_collapsed_player);
        playerItemName = findViewById(R.id.text_view_player_item_name);
        playerItemDuration = findViewById(R.id.text_view_player_item_duration);
        playerItemTime = findViewById(R.id.text_view_player_item_time);
        closeButton = findViewById(R.id.image_view_close);
        pauseButton = findViewById(R.id.image_view_pause);
        resumeButton = findViewById(R.id.image_view_resume);
        // The on-screen back arrow runs the same layered back handling as the system back key.
        findViewById(R.id.image_view_arrow_previous).setOnClickListener(v -> onBackPressed());
        eventPrefs = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);
        browserFragment = new BrowserFragment();
        downloadsFragment = new DownloadProgressFragment();
        searchFragment = new SearchFragment();
        permissionDialog = new PermissionRequestDialog();
        // The stored downloads are read directly through the Room DAO's database with a raw query,
        // mapping each column by name.
        DownloadDaoImpl daoImpl = (DownloadDaoImpl) App.instance.database.downloadDao();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM downloadObject", 0);
        Cursor cursor = daoImpl.db.query(query);
        ArrayList<DownloadItem> storedItems;
        try {
            int urlIndex = cursor.getColumnIndexOrThrow("url");
            int parentUrlIndex = cursor.getColumnIndexOrThrow("parentUrl");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int subnameIndex = cursor.getColumnIndexOrThrow("subname");
            int noAudioIndex = cursor.getColumnIndexOrThrow("noAudio");
            int titleIndex = cursor.getColumnIndexOrThrow("title");
            int imageIndex = cursor.getColumnIndexOrThrow("image");
            int fileSizeIndex = cursor.getColumnIndexOrThrow("filesize");
            int durationIndex = cursor.getColumnIndexOrThrow("duration");
            int canceledIndex = cursor.getColumnIndexOrThrow("isCanceled");
            int deletedIndex = cursor.getColumnIndexOrThrow("isDeleted");
            int idIndex = cursor.getColumnIndexOrThrow("id");
            storedItems = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String url = cursor.getString(urlIndex);
                String parentUrl = cursor.getString(parentUrlIndex);
                String name = cursor.getString(nameIndex);
                String subname = cursor.getString(subnameIndex);
                // SQLite stores the boolean columns as integers, so any non-zero value means true.
                boolean noAudio = cursor.getInt(noAudioIndex) != 0;
                String title = cursor.getString(titleIndex);
                String image = cursor.getString(imageIndex);
                long fileSize = cursor.getLong(fileSizeIndex);
                String duration = cursor.getString(durationIndex);
                boolean isCanceled = cursor.getInt(canceledIndex) != 0;
                DownloadItem item = new DownloadItem(url, parentUrl, name, subname, noAudio, title, image, fileSize, duration, isCanceled);
                // isDeleted and id are not constructor arguments and are set afterwards.
                item.isDeleted = cursor.getInt(deletedIndex) != 0;
                item.id = cursor.getInt(idIndex);
                storedItems.add(item);
            }
        } finally {
            // Runs even if getColumnIndexOrThrow throws for a missing column, so the cursor is
            // always closed and the query released.
            cursor.close();
            query.release();
        }
        // The in-memory queue is replaced by the stored rows, so items persisted by
        // onDownloadStopped are waiting again after a restart.
        downloadQueue = storedItems;
        DownloadProgressFragment progressFragment = downloadsFragment;
        queueHolder = progressFragment;
        queueSink = progressFragment;
        collapsedPlayerHolder = progressFragment;
        downloadAdapter = progressFragment;
        browserController = (BrowserController) browserFragment;
        // A fresh activity starts with the processing marker; the navigation listener and the
        // permission flow read this key to decide how to switch screens.
        eventPrefs.edit().putString("current_fragment", "fragment_processing").apply();
        finishedReceiver = new FinishedReceiver(this);
        preDownloadReceiver = new PreDownloadReceiver(this);
        progressReceiver = new ProgressReceiver(this);
        noSpaceReceiver = new NoSpaceReceiver(this);
        stopReceiver = new StopReceiver(this);
        resumeReceiver = new ResumeReceiver(this);
        collapsePlayerReceiver = new CollapsePlayerReceiver(this);
        // The connectivity receiver is registered only on Android N and above; the field keeps it
        // so that onDestroy unregisters only what was registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(networkReceiver = new NetworkStateReceiver(), filter);
        }
        IntentFilter filter1 = new IntentFilter("intent_filter_broadcast_download_finished");
        IntentFilter filter2 = new IntentFilter("intent_filter_broadcast_download_progress");
        IntentFilter filter3 = new IntentFilter("intent_filter_broadcast_pre_download");
        IntentFilter filter4 = new IntentFilter("intent_filter_broadcast_no_free_space");
        IntentFilter filter5 = new IntentFilter("intent_filter_broadcast_stop_download");
        IntentFilter filter6 = new IntentFilter("intent_filter_broadcast_resume_download");
        IntentFilter filter7 = new IntentFilter("collapse_player_action");
        // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this app; each action
        // string is paired with the receiver that handles that download or player event.
        ContextCompat.registerReceiver(this, finishedReceiver, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, progressReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, preDownloadReceiver, filter3, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, noSpaceReceiver, filter4, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, stopReceiver, filter5, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, resumeReceiver, filter6, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, collapsePlayerReceiver, filter7, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The listener returns true to let the tab become selected; while guideShown is set, every
        // tab switch is refused.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            if (!guideShown) {
                switch (item.getItemId()) {
                    case R.id.action_finished:
                        // Without write permission, the permission is requested and the break
                        // falls through to return false, so the tab is not selected until the
                        // grant arrives in the code-2 branch.
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestStoragePermissions();
                            break;
                        }
                        showFragment(new CategoriesFragment());
                        return true;
                    case R.id.action_processing_link:
                        // Tab switches to the browser are refused while the shadow overlay is up
                        // or when the browser fragment is already attached.
                        if (shadowVisible) {
                            return false;
                        }
                        if (browserFragment.isAdded()) {
                            return false;
                        }
                        // The share's own tab switch is consumed here, so the browser keeps the
                        // arguments that carry the shared text.
                        if (shareIntentPending) {
                            shareIntentPending = false;
                            return true;
                        }
                        // The browser is rebuilt with its saved state under the key "true" and a
                        // flag telling it whether anything is running or waiting.
                        Bundle bundle = new Bundle();
                        bundle.putBundle("true", savedState);
                        bundle.putBoolean("hasDownloads", currentDownload != null || !downloadQueue.isEmpty());
                        browserFragment.setArguments(bundle);
                        // When the progress fragment is current, the back handling pops it and
                        // currentFragment is cleared; from the file manager, the browser directly
                        // replaces the container.
                        if (currentFragment == downloadsFragment) {
                            onBackPressed();
                            currentFragment = null;
                        } else if (eventPrefs.getString("current_fragment", "").equals("fragment_file_manager")) {
                            if (!browserFragment.isAdded() && currentFragment != browserFragment) {
                                getSupportFragmentManager().
                                        beginTransaction().
                                        replace(R.id.frame_layout_fragment_container, browserFragment).
                                        commitAllowingStateLoss();
                                currentFragment = browserFragment;
                            }
                        } else {
                            showFragment(browserFragment);
                        }
                        eventPrefs.edit().putString("current_fragment", "fragment_processing").apply();

                        analytics.trackEvent("browser", "", "show", "browser", "show", "", "true", 5);
                        return true;
                }
            }
            return false;
        });
        // The badge hangs off the first tab. It is inflated only for a non-zero counter and shows
        // "9+" above nine; for example, a counter of 3 shows "3" and 12 shows "9+".
        BottomNavigationItemView itemView = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(0);
        if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            TextView badgeView = LayoutInflater.from(this).
                    inflate(R.layout.notification_badge, itemView, true).
                    findViewById(R.id.notifications_badge);
            if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) > 9) {
                badgeView.setText("9+");
            } else {
                badgeView.setText(String.valueOf(eventPrefs.getInt("shared_prefs_finished_files_badges", 0)));
            }
        }
        // Requested on every creation; the result (code 2) decides which screen appears first.
        requestStoragePermissions();
        LocalNotificationScheduler scheduler = new LocalNotificationScheduler(this);
        HashMap<Integer, Long> delays = scheduler.delays;
        // Delays in milliseconds for keys 1 to 3: 86,400,000 (one day), 604,800,000 (seven days)
        // and 2,419,200,000 (28 days). The cast to long before multiplying matters because the
        // last one exceeds Integer.MAX_VALUE, 2,147,483,647.
        delays.put(1, (long) 24 * 60 * 60 * 1000);
        delays.put(2, (long) 7 * 24 * 60 * 60 * 1000);
        delays.put(3, (long) 28 * 24 * 60 * 60 * 1000);
        scheduler.schedule(this, false, 0, null, -1L);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the repeating
        // alarm is only set when it is not already scheduled under the same request code and
        // action.
        boolean rediscoverScheduled = PendingIntent.getBroadcast(this, 67362, new Intent(this, RediscoverDayBroadcastReceiver.class).setAction("rediscover"), PendingIntent.FLAG_NO_CREATE) != null;
        if (!rediscoverScheduled) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, RediscoverDayBroadcastReceiver.class)
                    .setAction("rediscover");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 67362, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC alarms fire on wall-clock time; the first run is 26 hours out (93,600,000 ms)
            // and it then repeats every 24 hours.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + (long) 26 * 60 * 60 * 1000, (long) 24 * 60 * 60 * 1000, pendingIntent);
        }
        boolean whatsAppScheduled = PendingIntent.getBroadcast(this, 23672, new Intent(this, WhatsAppBroadcastReceiver.class).setAction("whats_app"), PendingIntent.FLAG_NO_CREATE) != null;
        if (!whatsAppScheduled) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, WhatsAppBroadcastReceiver.class)
                    .setAction("whats_app");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 23672, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Same check-then-schedule pattern: the first run is one hour out and it then repeats
            // hourly.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + (long) 60 * 60 * 1000, (long) 60 * 60 * 1000, pendingIntent);
        }
        MiniPlayer helper = new MiniPlayer();
        helper.setupControls(this, closeButton, pauseButton, resumeButton, collapsedPlayerLayout, selectedTab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intercom.client().logout();
        // These receivers are the ones registered in onCreate, the network one only from Android N.
        // Each is unregistered exactly once here.
        if (networkReceiver != null) unregisterReceiver(networkReceiver);
        unregisterReceiver(finishedReceiver);
        unregisterReceiver(preDownloadReceiver);
        unregisterReceiver(progressReceiver);
        unregisterReceiver(noSpaceReceiver);
        unregisterReceiver(stopReceiver);
        unregisterReceiver(resumeReceiver);
        unregisterReceiver(collapsePlayerReceiver);
        // If a download was marked as running when the activity goes away, the store's active
        // download is dropped before the store is cleared and the player flags are reset.
        if (eventPrefs.getBoolean("shared_prefs_is_download_in_progress", false)) {
            App.downloadStore.activeDownload = null;
        }
        App.isPlayerRetained = false;
        App.isPlayerActive = false;
        App.downloadStore.clear();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Shared text switches to share mode with a timestamp. A browser already on screen
        // navigates directly; otherwise the text goes in the "bundle_share_youtube" argument and
        // the browser is shown.
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            SharedPreferences prefs = eventPrefs;
            Fragment browser = browserFragment;
            AnalyticsLogger logger = analytics;
            BottomNavigationView navigation = bottomNavigation;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("mode", "share");
            editor.putLong("insert_mode_time_label", System.currentTimeMillis()).apply();
            Fragment current = getSupportFragmentManager()
                    .findFragmentById(R.id.frame_layout_fragment_container);
            if (current instanceof BrowserFragment) {
                BrowserFragment bf = (BrowserFragment) current;
                bf.navigateTo(intent.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                Bundle args = new Bundle();
                args.putString("bundle_share_youtube", intent.getStringExtra(Intent.EXTRA_TEXT));
                showFragment(browser);
                browser.setArguments(args);
                onButtonGuideDismissed();
            }
            logger.trackEvent("system", "", "session_start_share", "system", "session_start_share", "", null, 0);
            // The flag is raised only around setSelectedItemId so that the navigation listener
            // consumes this switch without replacing the browser's share arguments, then it is
            // lowered again.
            shareIntentPending = true;
            navigation.setSelectedItemId(R.id.action_processing_link);
            shareIntentPending = false;
        } else if (intent.getIntExtra("local_notif_state", 0) != 0) {
            new IntentRouter().route(intent, this, this, browserFragment, downloadQueue, bottomNavigation, false, analytics);
        } else if (intent.getAction() != null && intent.getAction().equals("retention")) {
            new RetentionNotifier(this).dismissNotification();
            AnalyticsLogger logger = analytics;
            showFragment(new CategoriesFragment());
            logger.trackEvent("notification", "retention", "click", "notification", "click", "retention", null, 0);
        } else if ((intent.getType() != null) && (intent.getType().equals("application/zip") && intent.getData() != null)) {
            new IntentRouter().handleZipIntent(intent, eventPrefs, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground marks the collapsed player's timer as stopped in the shared
        // events preferences.
        SharedPreferences prefs = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);
        prefs.edit().putBoolean("collapsed_players_timer_is_running", false).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 comes from onDownloadStarted. On a grant, the held download is queued and
            // started and the browser is told that downloads exist. On a denial, the explanation
            // dialog offers to ask again with the same code.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    copyWelcomePdf();
                    downloadQueue.add(requestedDownload);
                    App.itemsLiveData.postValue(downloadQueue);
                    startNextDownload();
                    Fragment f = getSupportFragmentManager()
                            .findFragmentById(R.id.frame_layout_fragment_container);
                    if (f instanceof BrowserFragment) {
                        ((BrowserFragment) f).markHasDownloads();
                    }
                    analytics.trackEvent("system", "", "push_allowed", "system", "push_allowed", "", null, 0);
                    analytics.trackEvent("system", "", "storage_permitted", "system", "storage_permitted", "", null, 0);
                } else {
                    showPermissionDialog(1);
                }
                break;
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    copyWelcomePdf();
                    App.hasShownOnboarding = true;
                    // Nothing changes here while the file manager is already the current screen;
                    // only the analytics events are sent.
                    if (!eventPrefs.getString("current_fragment", "").equals("fragment_file_manager")) {
                        // After the first launch, a grant opens the file manager: the marker is
                        // set, the app folder is created if needed and a pending badge turns the
                        // load into loadPendingFiles.
                        if (!firstLaunch) {
                            eventPrefs.edit().putString("current_fragment", "fragment_file_manager").apply();
                            File directory = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro");
                            if (!directory.exists()) {
                                directory.mkdir();
                            }
                            if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 0) {
                                clearBadgeAt(bottomNavigation, 0);
                                pendingFileManager = true;
                            }
                            // Runs off the main thread. Without a pending badge, it reopens the
                            // last saved path; otherwise it loads the app folder, and clearBadgeAt
                            // moves its own view work back onto the UI thread.
                            Thread thread = new Thread(() -> {
                                if (!pendingFileManager) {
                                    String path = eventPrefs.getString("shared_prefs_current_path", "");
                                    new FileItemActions(path, this, false, false, false, null);
                                } else {
                                    loadPendingFiles();
                                }
                            });
                            thread.start();
                        } else {
                            // On the first grant, the launch intent decides the first screen,
                            // checked in this order: shared text, activated user, notification
                            // tap, retention tap, zip file, then a plain browser when write access
                            // is present.
                            firstLaunch = false;
                            if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) {
                                SharedPreferences prefs = eventPrefs;
                                Fragment browser = browserFragment;
                                AnalyticsLogger logger = analytics;
                                BottomNavigationView navigation = bottomNavigation;

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("mode", "share");
                                editor.putLong("insert_mode_time_label", System.currentTimeMillis()).apply();
                                Fragment current = getSupportFragmentManager()
                                        .findFragmentById(R.id.frame_layout_fragment_container);
                                if (current instanceof BrowserFragment) {
                                    BrowserFragment bf = (BrowserFragment) current;
                                    bf.navigateTo(getIntent().getStringExtra(Intent.EXTRA_TEXT));
                                } else {
                                    Bundle args = new Bundle();
                                    args.putString("bundle_share_youtube", getIntent().getStringExtra(Intent.EXTRA_TEXT));
                                    showFragment(browser);
                                    browser.setArguments(args);
                                }
                                logger.trackEvent("system", "", "session_start_share", "system", "session_start_share", "", null, 0);
                                shareIntentPending = true;
                                navigation.setSelectedItemId(R.id.action_processing_link);
                                shareIntentPending = false;
                            } else if (App.appSettings.preferences.getBoolean(PrefKeys.ACTIVATED_USER.key, false)) {
                                Bundle bundle = new Bundle();
                                bundle.putBundle("true", savedState);
                                browserFragment.setArguments(bundle);
                                showFragment(browserFragment);
                                bottomNavigation.setSelectedItemId(R.id.action_processing_link);
                            } else if (getIntent().getIntExtra("local_notif_state", 0) != 0) {
                                new IntentRouter().route(getIntent(), this, this, browserFragment, downloadQueue, bottomNavigation, true, analytics);
                            } else if ((getIntent().getAction() != null) && (getIntent().getAction().equals("retention"))) {
                                new RetentionNotifier(this).dismissNotification();
                                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    AnalyticsLogger logger = analytics;
                                    showFragment(new CategoriesFragment());
                                    logger.trackEvent("notification", "retention", "click", "notification", "click", "retention", null, 0);
                                }
                            } else if ((getIntent().getType() != null) && (getIntent().getType().equals("application/zip") && getIntent().getData() != null)) {
                                new IntentRouter().handleZipIntent(getIntent(), eventPrefs, this);
                            } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                Bundle bundle = new Bundle();
                                bundle.putBundle("true", savedState);
                                browserFragment.setArguments(bundle);
                                showFragment(browserFragment);
                                bottomNavigation.setSelectedItemId(R.id.action_processing_link);
                                analytics.trackEvent("browser_show", "true", "true", "browser", "show", "true", "true", 5);
                            } else {
                                // If nothing matched, firstLaunch goes back to true so that the
                                // next grant runs this choice again.
                                firstLaunch = true;
                            }
                        }
                    }
                    analytics.trackEvent("system", "", "push_allowed", "system", "push_allowed", "", null, 0);
                    analytics.trackEvent("system", "", "storage_permitted", "system", "storage_permitted", "", null, 0);
                    return;
                }
                // A denied code-2 request shows the explanation dialog, whose "Got it" button
                // re-requests write access with the same code.
                showPermissionDialog(requestCode);
                break;
            }
        }
    }

    /**
     * Without App.isPlayerActive, the collapsed player is hidden rather than bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (App.isPlayerActive) {
            MiniPlayer helper = new MiniPlayer();
            helper.bindPlayer(this, playerItemTime, pauseButton, resumeButton, playerItemName, playerItemDuration, collapsedPlayerLayout, selectedTab);
        } else {
            collapsedPlayerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the head of the queue when the queue is not empty and the busy flag is clear; with a
     * non-empty queue and the flag set, it does nothing.
     */
    public final void startNextDownload() {
        if (downloadQueue.size() != 0 && !eventPrefs.getBoolean("shared_prefs_is_download_in_progress", false)) {
            // A null or cancelled head is not started. If any startable item exists, the head is
            // rotated to the tail and the method recurses. For example, [A cancelled, B] becomes
            // [B, A], B starts and [A] is left waiting. If every item is cancelled, the progress
            // block is hidden instead.
            if (downloadQueue.get(0) == null || downloadQueue.get(0).isCanceled) {
                if (downloadQueue.size() > 0) {
                    int activeCount = 0;
                    for (int i = 0; i < downloadQueue.size(); i++) {
                        if (downloadQueue.get(i) != null && !downloadQueue.get(i).isCanceled) {
                            activeCount++;
                        }
                    }
                    // The recursion ends: with at least one startable item, at most size rotations
                    // bring one to the head.
                    if (activeCount != 0) {
                        downloadQueue.add(downloadQueue.get(0));
                        downloadQueue.remove(0);
                        startNextDownload();
                        return;
                    }
                }
                ((DownloadProgressFragment) downloadAdapter).setBlockHidden(true);
            } else {
                // The item is handed to the service, remembered as currentDownload and then
                // removed from the queue, so the queue only ever holds waiting items.
                DownloadItem object = downloadQueue.get(0);
                Intent intent = new Intent(this, DownloadService.class);
                intent.setAction("service_start_action");
                intent.putExtra("current_download_object", object);
                startService(intent);
                currentDownload = downloadQueue.get(0);
                downloadQueue.remove(0);
                ((DownloadProgressFragment) queueSink).updateQueue(downloadQueue);
                ((DownloadProgressFragment) downloadAdapter).setBlockHidden(false);
                App.itemsLiveData.postValue(downloadQueue);
            }
        } else if (downloadQueue.size() == 0) {
            currentDownload = null;
            ViewGroup currentBlock = ((DownloadProgressFragment) collapsedPlayerHolder).currentBlock;
            if (currentBlock != null) {
                currentBlock.setVisibility(View.GONE);
            }
            App.itemsLiveData.postValue(new ArrayList<>());
        }
    }

    /**
     * Copies the bundled welcome PDF into the app folder once, using PDF_CREATED as the marker.
     */
    public final void copyWelcomePdf() {
        String path = Environment.getExternalStorageDirectory().toString() + "/VideoDownloaderPro/Welcome to VDP.pdf";
        File file = new File(path);
        // A file already present while the marker is unset is deleted, so a fresh copy replaces
        // it.
        if (file.exists() && !App.appSettings.preferences.getBoolean(PrefKeys.PDF_CREATED.key, false))
            file.delete();
        AppSettings settings = App.appSettings;
        boolean pdfCreated = settings.preferences.getBoolean(PrefKeys.PDF_CREATED.key, false);
        // The marker is stored before the copy; any exception during the copy is swallowed and,
        // with the marker already set, the copy is not tried again.
        if (!pdfCreated) {
            SharedPreferences.Editor editor = settings.preferences.edit();
            editor.putBoolean(PrefKeys.PDF_CREATED.key, true);
            editor.apply();
        }
        if (!pdfCreated) {
            (new File(Environment.getExternalStorageDirectory().toString() + "/VideoDownloaderPro")).mkdirs();
            AssetManager assets = getAssets();
            try (InputStream in = assets.open("Welcome to VDP.pdf"); OutputStream out = new FileOutputStream(path)) {
                // Streams the asset in 1024-byte chunks until read returns -1; try-with-resources
                // closes both streams on every path.
                byte[] buffer = new byte[1024];
                int read = in.read(buffer);
                while (read != -1) {
                    out.write(buffer, 0, read);
                    read = in.read(buffer);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Consumes the pending flag once: it opens the app folder relative to storage root in the file
     * manager and clears the badge; without the flag it does nothing.
     */
    public final void loadPendingFiles() {
        if (pendingFileManager) {
            pendingFileManager = false;
            new FileItemActions("VideoDownloaderPro", this, true, false, true, null);
            clearBadgeAt(bottomNavigation, 0);
        }
    }

    /**
     * A counter of 0 leaves the badge untouched, 1 to 9 shows the number and anything above 9
     * shows "9+".
     */
    public final void updateBadgeText() {
        int unreadFilesCount = eventPrefs.getInt("shared_prefs_finished_files_badges", 0);
        if (unreadFilesCount > 9) {
            setBadgeText(0, "9+");
        } else if (unreadFilesCount != 0) {
            setBadgeText(0, String.valueOf(unreadFilesCount));
        }
    }

    /**
     * The item is cancelled first (a running one stops and the next starts). After removing the
     * item, the value in downloadProgressLiveData is marked deleted and posted again, so observers see the change.
     */
    @Override
    public void deleteDownload(DownloadItem downloadItem) {
        removeFromDatabase(downloadItem);
        onDownloadCancelled(downloadItem);
        downloadQueue.remove(downloadItem);
        ((DownloadProgressFragment) queueSink).updateQueue(downloadQueue);
        App.itemsLiveData.postValue(downloadQueue);
        // Only when a progress value exists is its current object marked deleted and the same
        // value posted again.
        if (App.downloadProgressLiveData.getValue() != null) {
            App.downloadProgressLiveData.getValue().currentDownloadObject.isDeleted = true;
            App.downloadProgressLiveData.postValue(App.downloadProgressLiveData.getValue());
        }
    }

    @Override
    public void onFilesLoaded() {
        bottomNavigation.setSelectedItemId(R.id.action_processing_link);
    }

    @Override
    public void onTabSearch(String currentPath, String selectedFile) {
        // Leaves an open-directory request in preferences for the categories screen to pick up,
        // then shows a new CategoriesFragment.
        SharedPreferences prefs = eventPrefs;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("open_directory", true);
            editor.putString("open_directory_path", currentPath);
            editor.putString("open_directory_name", selectedFile).apply();
        }
        showFragment(new CategoriesFragment());
    }

    @Override
    public void onFilesRefreshed() {
        clearBadgeAt(bottomNavigation, 0);
    }

    @Override
    public void onDownloadStarted(DownloadItem item, String finishTime) {
        // The name is rebuilt without "!", "'", "*" and "~", so "Don't*Stop!" becomes "DontStop".
        // id is copied separately because the constructor does not take it.
        DownloadItem robustified = new DownloadItem(item.url, item.parentUrl,
                item.name.replace("!", "").replace("'", "").replace("*", "").replace("~", ""),
                item.subname, item.noAudio, item.title, item.image, item.fileSize,
                item.duration, item.isCanceled);
        robustified.id = item.id;
        requestedDownload = robustified;
        // The download is only queued once the code-1 result arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        SharedPreferences prefs = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);
        // The first download sends a single Adjust event; the preference marker keeps it from
        // being sent again.
        if (!prefs.getBoolean("shared_prefs_event_first_download", false)) {
            AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
            Adjust.trackEvent(event);
            FileUtils.putBoolean(prefs, "shared_prefs_event_first_download", true);
        }
    }

    @Override
    public void onTutorialShown() {
        // Setting guideShown blocks the navigation bar even on versions below Lollipop, where the
        // guide background is not made visible.
        guideShown = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(1000);
            findViewById(R.id.guide_bg).startAnimation(anim);
            findViewById(R.id.guide_bg).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchItemSelected(String path, String name) {
        // The search fragment is removed and the file manager opens at the chosen item. paths are
        // made relative to storage root: with root "/storage/emulated/0", the path
        // "/storage/emulated/0/Movies/a" becomes "Movies/a". The +1 skips the separator, and a
        // path no longer than the root becomes "".
        getSupportFragmentManager()
                .beginTransaction()
                .remove(searchFragment)
                .commitAllowingStateLoss();
        eventPrefs.edit().putString("current_fragment", "fragment_file_manager").apply();
        currentFragment = null;
        String rootPath = "" + Environment.getExternalStorageDirectory();
        String currentPath = path.length() > rootPath.length() ?
                path.substring(rootPath.length() + 1) : "";
        new FileItemActions(currentPath, this, false, true, false, name);
    }

    @Override
    public void onGotItClick(int requestCode) {
        // Re-requests write access with the code the dialog was shown for, so the result lands in
        // the same branch again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    @Override
    public void onSearchOpened(SearchFragment fragment) {
        // Search is added on top and put on the back stack under its class name, so back returns
        // to the screen beneath it.
        if (!fragment.isAdded() && currentFragment != fragment) {
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.frame_layout_fragment_container, fragment).
                    addToBackStack(SearchFragment.class.getName()).
                    commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }

    public void showFragment(Fragment fragment) {
        // The guard skips a fragment that is already attached or already current; otherwise it
        // replaces the container's content and becomes currentFragment.
        if (!fragment.isAdded() && currentFragment != fragment) {
            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.frame_layout_fragment_container, fragment).
                    commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }

    public final void setBadgeText(int index, String text) {
        // A counter of exactly 1 means the badge was at 0 just before onRefresh's increment, so no
        // old badge exists. Any other value removes the first tab's last child, the old badge,
        // before a new one is inflated.
        if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 1) {
            BottomNavigationItemView selected = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(0);
            selected.removeViewAt(selected.getChildCount() - 1);
        }
        BottomNavigationItemView item = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(index);
        TextView badgeView = LayoutInflater.from(this).inflate(R.layout.notification_badge, item, true).findViewById(R.id.notifications_badge);
        badgeView.setText(text);
    }

    /**
     * Does nothing while the counter is 0. Otherwise, on the UI thread, it removes the tab's last
     * child (the badge) and zeroes the counter; the counter is checked at call time but reset only
     * when the runnable runs.
     */
    public void clearBadgeAt(final BottomNavigationView navigation, final int index) {
        if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BottomNavigationItemView item =
                            (BottomNavigationItemView) ((BottomNavigationMenuView) navigation.getChildAt(0)).getChildAt(index);
                    item.removeViewAt(item.getChildCount() - 1);
                    MainActivity.this.eventPrefs.edit().
                            putInt("shared_prefs_finished_files_badges", 0).
                            apply();
                }
            });
        }
    }

    /**
     * An item no longer in downloadQueue (the cancelled running one) goes back in at position. The
     * stored row and its notification are removed before the item is re-queued as not cancelled.
     */
    @Override
    public void resumeDownload(DownloadItem item, int position) {
        if (item != null) {
            removeFromDatabase(item);
            item.isCanceled = false;
            // The contains check keeps a still-waiting item from being added twice; position must
            // lie between 0 and the queue size or ArrayList.add throws IndexOutOfBoundsException.
            if (!downloadQueue.contains(item)) downloadQueue.add(position, item);
            ((DownloadProgressFragment) queueSink).updateQueue(downloadQueue);
            App.itemsLiveData.postValue(downloadQueue);
            startNextDownload();
        }
    }

    /**
     * Swaps the navigation bar for a copy bar (copyMode) or a paste bar, titles it with the mode,
     * and re-anchors the progress bar's bottom to the top of the shown bar.
     */
    @Override
    public void onFileAction(boolean copyMode, FileItem item, FileManagerFragment fragment) {
        this.copyModeHandler = fragment;
        this.modeController = fragment;
        final TextView mode = findViewById(R.id.text_view_current_mode);
        final FileItem fileItem = item;
        if (copyMode) {
            bottomNavigation.setVisibility(View.GONE);
            pasteLayout.setVisibility(View.GONE);
            copyLayout.setVisibility(View.VISIBLE);
            copyTitleLayout.setVisibility(View.VISIBLE);
            mode.setText(new MimeTypeResolver().getModeTitle(copyMode, fileItem));
            ConstraintSet set = new ConstraintSet();
            set.clone(modeLayout);
            set.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.constraint_layout_copy, ConstraintSet.TOP, 0);
            set.applyTo(modeLayout);
            // Every exit from the mode, whether cancel, confirm or close, restores the navigation
            // bar, re-anchors the progress bar to it, clears the copy/move preference and resets
            // the file list adapter.
            findViewById(R.id.text_view_cancel_copy).setOnClickListener(view -> {
                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                copyTitleLayout.setVisibility(View.GONE);
                ConstraintSet innerSet = new ConstraintSet();
                innerSet.clone(modeLayout);
                innerSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                innerSet.applyTo(modeLayout);
                FileUtils.putBoolean(eventPrefs, "shared_prefs_current_mode_copy_move", false);
                ((FileManagerFragment) copyModeHandler).resetAdapter();
                copyMoveActive = false;
            });
            findViewById(R.id.text_view_copy).setOnClickListener(view -> {

                // The first fragment in the manager, or null when there is none, is passed with
                // the folder recorded by setCurrentFolder; the copy or move runs before the bar is
                // torn down.
                Fragment currentFragment = getSupportFragmentManager().getFragments().size() != 0
                        ? getSupportFragmentManager().getFragments().get(0) : null;
                ((FileManagerFragment) modeController).copyOrMoveItem(true, fileItem, currentPath, folderRef, currentFragment);

                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                copyTitleLayout.setVisibility(View.GONE);
                ConstraintSet innerSet = new ConstraintSet();
                innerSet.clone(modeLayout);
                innerSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                innerSet.applyTo(modeLayout);
                FileUtils.putBoolean(eventPrefs, "shared_prefs_current_mode_copy_move", false);
                ((FileManagerFragment) copyModeHandler).resetAdapter();
                copyMoveActive = false;
            });
            findViewById(R.id.image_view_close_copy_mode).setOnClickListener(view -> {
                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                copyTitleLayout.setVisibility(View.GONE);
                ConstraintSet innerSet = new ConstraintSet();
                innerSet.clone(modeLayout);
                innerSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                innerSet.applyTo(modeLayout);
                FileUtils.putBoolean(eventPrefs, "shared_prefs_current_mode_copy_move", false);
                ((FileManagerFragment) copyModeHandler).resetAdapter();
                copyMoveActive = false;
            });
        } else {
            bottomNavigation.setVisibility(View.GONE);
            pasteLayout.setVisibility(View.VISIBLE);
            copyLayout.setVisibility(View.GONE);
            copyTitleLayout.setVisibility(View.VISIBLE);
            // Same as the copy branch but with the paste bar; the close button's listener is
            // replaced, so only the handler for the current mode is attached.
            mode.setText(new MimeTypeResolver().getModeTitle(copyMode, fileItem));
            ConstraintSet set = new ConstraintSet();
            set.clone(modeLayout);
            set.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.constraint_layout_paste, ConstraintSet.TOP, 0);
            set.applyTo(modeLayout);
            findViewById(R.id.text_view_cancel_paste).setOnClickListener(view -> {
                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                copyTitleLayout.setVisibility(View.GONE);
                ConstraintSet innerSet = new ConstraintSet();
                innerSet.clone(modeLayout);
                innerSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                innerSet.applyTo(modeLayout);
                FileUtils.putBoolean(eventPrefs, "shared_prefs_current_mode_copy_move", false);
                ((FileManagerFragment) copyModeHandler).resetAdapter();
                copyMoveActive = false;
            });
            findViewById(R.id.text_view_paste).setOnClickListener(view -> {

                Fragment currentFragment = getSupportFragmentManager().getFragments().size() != 0
                        ? getSupportFragmentManager().getFragments().get(0) : null;
                ((FileManagerFragment) modeController).copyOrMoveItem(false, fileItem, currentPath, folderRef, currentFragment);

                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                copyTitleLayout.setVisibility(View.GONE);
                ConstraintSet innerSet = new ConstraintSet();
                innerSet.clone(modeLayout);
                innerSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                innerSet.applyTo(modeLayout);
                FileUtils.putBoolean(eventPrefs, "shared_prefs_current_mode_copy_move", false);
                ((FileManagerFragment) copyModeHandler).resetAdapter();
                copyMoveActive = false;
            });
            findViewById(R.id.image_view_close_copy_mode).setOnClickListener(view -> {
                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                copyTitleLayout.setVisibility(View.GONE);
                ConstraintSet innerSet = new ConstraintSet();
                innerSet.clone(modeLayout);
                innerSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                innerSet.applyTo(modeLayout);
                FileUtils.putBoolean(eventPrefs, "shared_prefs_current_mode_copy_move", false);
                ((FileManagerFragment) copyModeHandler).resetAdapter();
                copyMoveActive = false;
            });
        }
    }

    @Override
    public void onLoadingChanged(boolean arg) {
        runOnUiThread(() -> {
        });
    }

    /**
     * Records the folder that is open, so a later copy or paste confirmation knows its target path
     * and the adapter to refresh.
     */
    @Override
    public void setCurrentFolder(String currentPath, FileListAdapter folderRef) {
        this.currentPath = currentPath;
        this.folderRef = folderRef;
    }

    @Override
    public void onFolderChosen(FileManagerFragment fileManager, String currentPath) {
        this.copyModeHandler = fileManager;
        this.modeController = fileManager;
        this.currentPath = currentPath;
    }

    @Override
    public void openFolder(String path) {
        // A null path is ignored; any other path opens in the file manager through
        // FileItemActions.
        if (path != null) {
            new FileItemActions(path, this, true, false, false, null);
        }
    }

    @Override
    public void onSaveState(Bundle bundle) {
        savedState = bundle;
    }

    @Override
    public void onButtonGuideDismissed() {
        // guideShown is cleared before the visibility check, so the navigation bar unblocks even
        // when the background is already gone; the fade-out ends by setting the background to
        // GONE.
        guideShown = false;
        if (findViewById(R.id.guide_bg).getVisibility() == View.GONE)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(1000);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.guide_bg).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            findViewById(R.id.guide_bg).startAnimation(anim);
        }
    }

    @Override
    public void trackEvent(String firstValue, String firstKey, String secondValue, String secondKey,
                         String category, String action, String label, String dimensionIndex) {
        // Only the two key/value pairs plus category and action are forwarded; label and dimension
        // are replaced by null and 0.
        analytics.trackEvent(firstValue, firstKey, secondValue, secondKey, category, action, null, 0);
    }

    @Override
    public void trackDetailedEvent(String firstValue, String firstKey, String secondValue, String secondKey,
                                      String category, String action, String label, String dimensionIndex,
                                      String dimensionValue) {
        // Logs the event as category plus "_" plus action with the two key/value pairs, then sends
        // a tracker hit with category, action and label. dimensionIndex must be a numeric string,
        // since both Integer.parseInt calls throw NumberFormatException otherwise.
        AnalyticsLogger logger = analytics;
        Bundle bundle = new Bundle();
        bundle.putString(firstKey, firstValue);
        bundle.putString(secondKey, secondValue);
        String eventName = FileUtils.concat(category, "_", action);
        logger.analytics.logEvent(category + "_" + action, bundle);
        // "0" sends only custom dimension 1; any other index also sets that dimension, so "3" with
        // value "x" sends dimensions 1 and 3.
        if (dimensionIndex.equals("0")) {
            Tracker tracker = logger.tracker;
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCustomDimension(1, logger.tracker.get("cid_adjust_events"));
            builder.set("&ec", category);
            builder.set("&ea", action);
            builder.set("&el", label);
            tracker.send(builder.build());
        } else {
            Tracker tracker = logger.tracker;
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCustomDimension(1, logger.tracker.get("cid_adjust_events"));
            builder.setCustomDimension(Integer.parseInt(dimensionIndex), dimensionValue);
            builder.set("&ec", category);
            builder.set("&ea", action);
            builder.set("&el", label);
            tracker.send(builder.build());
        }
        logger.recordLog(Integer.parseInt(dimensionIndex), dimensionValue, eventName, firstKey, firstValue, category, action, label);
    }

    @Override
    public void onDownloadReady(DownloadItem item) {
        // Applies the same name cleanup and id copy as onDownloadStarted, but queues the item
        // directly without a permission request and without starting it.
        DownloadItem robustified = new DownloadItem(item.url, item.parentUrl,
                item.name.replace("!", "").replace("'", "").replace("*", "").replace("~", ""),
                item.subname, item.noAudio, item.title, item.image, item.fileSize,
                item.duration, item.isCanceled);
        robustified.id = item.id;
        downloadQueue.add(robustified);
    }

    @Override
    public void onFileSelected(String path, String name) {
    }

    @Override
    public void onFilesLoaded(ArrayList<FileItem> items, boolean isRoot, String path, String name, String parentPath,
                              boolean showHidden, boolean fromSearch, String selectedName, String selectedPath,
                              ArrayList<PathElement> pathElements) {
    }

    @Override
    public void onPageResponse(String path) {
    }

    @Override
    public void onBrowserOpened() {
    }

    @Override
    public void onDownloadedGuideDismissed() {
        // Both guide-dismissal callbacks end in the same fade-out of the guide background.
        onButtonGuideDismissed();
    }

    @Override
    public void onSelectionChanged() {
        // A selection change is handled like hiding downloads: the shadow overlay fades out and
        // shadowVisible is cleared.
        onDownloadsHidden();
    }

    /**
     * Has no methods; it only types the collapsedPlayerHolder field, which onCreate sets to the
     * progress fragment.
     */
    public interface PlayerSink {
    }

    /**
     * Has no methods; queueSink is set to the progress fragment and cast back to it whenever the
     * queue display is updated.
     */
    public interface QueueSink {
    }

    public interface QueueHolder {
    }

}
