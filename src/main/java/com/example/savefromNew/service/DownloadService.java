/*
 * Runs one file download as a started Android service. onStartCommand hands the work to a
 * background thread, which cleans the requested name, reads the content length from the server and
 * picks a free name in the download folder on external storage. It then starts a new downloader
 * Task, requeues a registered one or rebuilds a saved one. For the two Tasks this class builds,
 * the listeners put the service in the foreground under notification 2355, report progress at each
 * further 2 MiB and end in finishDownload or failDownload, which set
 * shared_prefs_is_download_in_progress back to false and stop the service. The timing and chunk
 * fields are instance state shared by the progress callbacks and estimateRemainingTime.
 */
package com.example.savefromNew.service;

import app.analytics.AnalyticsLogger;
import app.analytics.DownloadNotification;
import app.analytics.MimeTypeResolver;
import app.data.model.DateFormats;
import app.data.model.DownloadItem;
import app.data.model.DownloadedLiveDataObject;
import app.downloader.CompletionListener;
import app.downloader.DownloadError;
import app.downloader.DownloadState;
import app.downloader.PauseListener;
import app.downloader.ProgressInfo;
import app.downloader.ProgressListener;
import app.downloader.StartListener;
import app.downloader.executor.ExecutorHolder;
import app.downloader.queue.TaskRegistry;
import app.downloader.queue.TaskRunnable;
import app.downloader.request.FileRequest;
import app.downloader.request.Task;
import app.downloader.store.RequestFactory;
import app.downloader.store.RequestInfo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.savefromNew.App;
import com.example.savefromNew.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

// Tam İndirici İşçi
public class DownloadService extends Service {

    /**
     * Name built from the request inside the worker thread: cleaned, given an extension and capped
     * in length. buildUniqueFileName compares folder entries against it, and failDownload shows it
     * as the notification title.
     */
    public String fileName;
    public DownloadNotification notificationHelper;
    public NotificationManagerCompat notificationManager;
    /**
     * Counts calls to estimateRemainingTime. It starts at 1 and decides when averaging begins and
     * when it stops; finishDownload resets it to 1.
     */
    public int progressStep;
    public SharedPreferences prefs;
    public Thread downloadThread;
    /**
     * Folder entries whose names contain fileName without its extension. buildUniqueFileName fills
     * it, and it is cleared once the task is chosen.
     */
    public ArrayList<String> matchingFiles;
    /**
     * Every name in the download folder, gathered before the unique-name check and cleared
     * afterwards so that a later start does not count stale entries.
     */
    public ArrayList<String> existingFileNames = new ArrayList<>();
    public DownloadItem downloadItem;
    /**
     * Content length reported by the server, in bytes, or -1 when the header is absent. It picks
     * the estimate band and is the progress total for a new download.
     */
    public long fileSize;
    /**
     * Holds the kilobyte count at the last reported chunk. estimateRemainingTime takes it as the
     * amount downloaded, and the broadcasts send it under the download time key.
     */
    public long downloadTime;
    /**
     * Sum of elapsedTime over the averaging steps; it is reset to 0 at each start.
     */
    public long accumulatedTime;
    /**
     * accumulatedTime divided by the number of steps averaged so far. While it is 0, no new
     * remaining time is computed.
     */
    public long averageTime;
    /**
     * Last computed estimate; estimateRemainingTime returns it unchanged while averageTime is
     * still 0.
     */
    public long remainingTime;
    /**
     * A report fires when the downloaded bytes pass chunkSize * chunkMultiplier. The first
     * threshold is 2097152 bytes (2 MiB), then 4194304 and so on, and the multiplier grows by one
     * per report.
     */
    public int chunkMultiplier = 1;
    public long chunkSize = 2097152;
    public long minChunkSize = 2097152;
    public String savedName;
    /**
     * Makes the first progress callback report a count of 1, so the bar appears before the first 2
     * MiB threshold is reached.
     */
    public boolean firstProgress = true;
    /**
     * Milliseconds from the last threshold report to the current callback; estimateRemainingTime
     * adds it to accumulatedTime.
     */
    public long elapsedTime;
    /**
     * Time of the last threshold report. A value of 0 means there has been none yet, and then
     * elapsedTime keeps its previous value.
     */
    public long lastProgressTime;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service: nothing can bind to it, and all control
        // comes through onStartCommand intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This preference file holds the in-progress flag and the downloaded file type written on
        // completion.
        prefs = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents with any other action are ignored and leave the in-progress flag untouched.
        if (!intent.getAction().equals("service_start_action")) return START_NOT_STICKY;
        // From here one download runs: the app queues a new request instead of starting it over this one's fields
        prefs.edit().putBoolean("shared_prefs_is_download_in_progress", true).apply();

        // The work runs on its own thread because it opens an HTTP connection, which Android
        // forbids on the main thread where onStartCommand runs.
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // İşlemi Başlat
                downloadItem = intent.getParcelableExtra("current_download_object");
                String simpleName = downloadItem.name;
                // Apostrophes are removed before the extension check. The later cleanup removes
                // them again for names rebuilt from the raw item name.
                simpleName = simpleName.replace("'", "");

                // Medya dosyalarında uzantı yoksa ekle
                if (simpleName.contains(".3gpp") ||
                        simpleName.contains(".mp4") ||
                        simpleName.contains(".mp3") ||
                        simpleName.contains(".webm") ||
                        simpleName.contains(".jpg")) {
                    // A name containing one of these extensions anywhere, such as "clip.mp4" or
                    // "a.mp4.part", is kept as it is. Any other name gets the extension
                    // MimeTypeResolver derives from the item appended.
                    fileName = simpleName;
                } else {
                    fileName = new StringBuilder().append(simpleName).append(new MimeTypeResolver().resolveExtension(downloadItem)).toString();
                }

                notificationHelper = new DownloadNotification(DownloadService.this, downloadItem, fileName);
                Context context = DownloadService.this;
                // Notification channels exist only from Android 8.0 (API 26). failDownload posts
                // on this same channel id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("notif_channel_vdp_local_notif", DateFormats.channelName, NotificationManager.IMPORTANCE_LOW);
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                }
                notificationManager = NotificationManagerCompat.from(context);

                try {
                    int length = fileName.length();
                    // Names over 100 characters are rebuilt from the first 90 characters of the
                    // raw item name plus the resolved extension. For example, a 150-character name
                    // becomes 90 characters plus ".mp4", and it then passes through the same
                    // character cleanup below.
                    if (length > 100) {
                        fileName = downloadItem.name.substring(0, 90) + new MimeTypeResolver().resolveExtension(downloadItem);
                    }

                    // Dosya adı karakter temizleme
                    String newName = fileName.replace("#","");
                    // Removing / and \ keeps the name from pointing into another folder. Each
                    // contains check only skips a replace that would change nothing.
                    if (newName.contains("'")) {
                        newName = newName.replace("'","");
                    }
                    if (newName.contains("!")) {
                        newName = newName.replace("!","");
                    }
                    if (newName.contains("*")) {
                        newName = newName.replace("*","");
                    }
                    if (newName.contains("~")) {
                        newName = newName.replace("~","");
                    }
                    if (newName.contains("/")) {
                        newName = newName.replace("/","");
                    }
                    if (newName.contains("\\")) {
                        newName = newName.replace("\\","");
                    }

                    fileName = newName;

                    // Resets the estimate counters for this download, so averaging in
                    // estimateRemainingTime counts from step 1 again.
                    progressStep = 1;
                    accumulatedTime = 0;

                    // Dosya boyutunu öğren
                    URL url = new URL(downloadItem.url);
                    // getContentLengthLong sends the request just to read the Content-Length
                    // header. It yields -1 when the header is missing, and the connection is
                    // closed straight after.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    fileSize = conn.getContentLengthLong();
                    conn.disconnect();

                    // Yeterli alan yoksa bildir
                    File fileSpace = new File("" + Environment.getExternalStorageDirectory());
                    // Free space is measured on the external storage root. When it is not larger
                    // than fileSize, a broadcast tells the app, but the download still goes on.
                    long freeSpace = fileSpace.getFreeSpace();
                    if (freeSpace <= fileSize) {
                        sendBroadcast(new Intent("intent_filter_broadcast_no_free_space"));
                    }

                    // -1 is a length the server does not send: the download goes on without it
                    if (fileSize == 0) {
                        // A zero length means there is nothing to fetch, so the run ends in
                        // failDownload before any folder or task work.
                        failDownload();
                    } else {
                        // Klasör kontrolü
                        File rootFile = null;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            rootFile = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro");
                        }
                        if (!rootFile.exists()) {
                            // mkdir creates only the last folder level, which is enough because
                            // the storage root already exists.
                            rootFile.mkdir();
                        }

                        // Mevcut dosya adlarını topla
                        File f = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro");
                        // One entry per file or folder in the download folder; the names feed
                        // buildUniqueFileName.
                        for (File file : f.listFiles()) {
                            existingFileNames.add(file.getName());
                        }

                        // App.currentFileName holds the chosen name for the rest of the app during
                        // the download. Completion and failure set it back to an empty string.
                        App.currentFileName = savedName = buildUniqueFileName(existingFileNames);
                        String folderPath = Environment.getExternalStorageDirectory() + "/VideoDownloaderPro";
                        // From here on the item carries the unique name, so the broadcasts and the
                        // finish notification show the name that was saved.
                        downloadItem.name = savedName;

                        int taskId = downloadItem.id;
                        // Kaydı silinmiş (iptal edilmiş) indirme baştan başlar
                        if (taskId == 0 || new RequestFactory(DownloadService.this).createRequest(taskId) == null) {
                            startDownloadTo(folderPath, savedName);
                        } else {
                            Task existing = TaskRegistry.get().tasks.get(taskId);
                            DownloadState state = existing != null ? existing.state : DownloadState.UNKNOWN;
                            // A registered task with a known state is set to QUEUED and submitted
                            // to the download executor again. This path sets no listeners of its
                            // own.
                            if (state != DownloadState.UNKNOWN) {
                                // Kayıtlı görevi kuyruğa alıp yeniden çalıştır
                                Task dt = TaskRegistry.get().tasks.get(downloadItem.id);
                                if (dt != null) {
                                    dt.state = DownloadState.QUEUED;
                                    ExecutorHolder.getInstance().executorSupplier.downloadExecutor.submit(new TaskRunnable(dt));
                                }
                            } else {
                                // Only a stored request with no live registry task is rebuilt
                                // here.
                                resumeSavedDownload();
                            }
                        }
                        // Clearing both lists keeps names from this start out of the next
                        // unique-name check.
                        matchingFiles.clear();
                        existingFileNames.clear();
                        lastProgressTime = 0;
                    }
                } catch (Exception e) {
                    // Any exception in setup, such as a bad URL, a failed connection or a folder
                    // that cannot be listed, ends the run as a failed download.
                    failDownload();
                }
            }
        });
        downloadThread.start();
        // With START_NOT_STICKY, the system does not restart the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * Rebuilds a Task from the request stored under downloadItem.id, reusing its URL, folder,
     * name, request id and extras, and marks it PAUSED before enqueueing. It wires the same
     * foreground, pause, progress and finish handling as startDownloadTo. Progress totals here
     * come from ProgressInfo.total rather than fileSize, and the pre-download broadcast keeps the
     * item's existing id.
     */
    public final void resumeSavedDownload() {
        RequestInfo info = new RequestFactory(getApplicationContext()).createRequest(downloadItem.id);
        FileRequest request = new FileRequest(info.url, info.dir, info.name);
        final Task task = new Task(request);
        task.requestId = info.id;
        task.extras = info.extras;
        task.state = DownloadState.PAUSED;
        task.startListener = new StartListener() {
            @Override public void onStart() {
                // Id 2355 is shared by the foreground, finish and failure notifications, so each
                // one replaces the one before.
                startForeground(2355, notificationHelper.buildNotification());
            }
        };
        task.pauseListener = new PauseListener() {
            @Override public void onPause() {
                notificationHelper.showCanceled(notificationManager);
                // stopForeground(false) keeps the canceled notification on screen while the
                // service stops.
                stopForeground(false);
                stopSelf();
            }
        };
        task.progressListener = new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo pi) {
                long progress = pi.downloaded;
                // Kilobytes so far: 2100000 bytes gives 2050 after integer division.
                int count = (int) (progress / 1024);
                // Önce geçen süreyi bul
                if (lastProgressTime != 0) {
                    elapsedTime = System.currentTimeMillis() - lastProgressTime;
                }

                // İlk ilerleme bilgisi
                if (firstProgress) {
                    // The first callback reports 1 against the total so the bar shows at once.
                    // This estimate call also advances progressStep.
                    notificationHelper.updateProgress((int) pi.total, 1, notificationManager);
                    broadcastProgress(DownloadService.this, 1, (int) pi.total, downloadItem, estimateRemainingTime(DownloadService.this, (int) pi.total, downloadTime));
                    firstProgress = false;
                }

                // Her parça eşiği aşıldığında ilerlemeyi bildir
                if (progress > chunkSize * chunkMultiplier) {
                    lastProgressTime = System.currentTimeMillis();
                    notificationHelper.updateProgress((int) pi.total, count, notificationManager);
                    broadcastProgress(DownloadService.this, count, (int) pi.total, downloadItem, estimateRemainingTime(DownloadService.this, (int) pi.total, downloadTime));
                    downloadTime = count;
                    chunkMultiplier++;
                }
            }
        };
        task.enqueue(new CompletionListener() {
            @Override
            public void onComplete() {
                String downloadedPath = new StringBuilder("file://").append(Environment.getExternalStorageDirectory().getAbsolutePath())
                        .append("/VideoDownloaderPro").append("/").append(savedName).toString();
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                Uri uri = Uri.parse(downloadedPath);
                intent.setData(uri);
                sendBroadcast(intent);
                // stopForeground(true) removes the ongoing notification before finishDownload
                // posts the completed one under the same id.
                stopForeground(true);
                App.currentFileName ="";
                // Posts the value 100 with the final name, size and downloadTime. This happens
                // before finishDownload resets downloadTime to 0.
                App.downloadProgressLiveData.postValue(new DownloadedLiveDataObject(100, downloadItem.name, fileSize, downloadTime, downloadItem));
                finishDownload(DownloadService.this);
                stopSelf();
            }

            @Override public void onError(DownloadError error) {
                stopForeground(true);
                failDownload();
            }
        });
        // The pre-download broadcast reuses the stored id as the task id.
        broadcastPreDownload(fileSize, downloadItem, 0, downloadItem.id);
    }

    /**
     * Ends a completed download for the service passed in. It builds the final notification,
     * clears the in-progress flag, sends the finished broadcast, logs an analytics event and
     * resets downloadTime.
     */
    public static void finishDownload(DownloadService service) {
        service.progressStep = 1;
        DownloadNotification notification = service.notificationHelper;
        NotificationManagerCompat manager = service.notificationManager;
        PendingIntent contentIntent = null;
        // Uzantıya göre açma isteğini seç
        String extension = new MimeTypeResolver().resolveExtension(notification.item);
        switch (extension) {
            case ".3gpp":
                contentIntent = notification.createOpenIntent("video/3gpp", notification.item.name);
                break;
            case ".mp4":
                contentIntent = notification.createOpenIntent("video/mp4", notification.item.name);
                break;
            case ".webm":
                contentIntent = notification.createOpenIntent("video/webm", notification.item.name);
                break;
            case ".mp3":
                contentIntent = notification.createOpenIntent("audio/*", notification.item.name);
                break;
            case ".jpg":
                contentIntent = notification.createOpenIntent("document/*", notification.item.name);
                break;
        }
        // cancelAll clears every notification of this app before the completed one is posted.
        manager.cancelAll();
        NotificationCompat.Builder builder = notification.builder;
        if (builder != null) {
            Context context = notification.context;
            if (context != null) {
                builder.setContentText(context.getResources().getString(R.string.download_complete)).setProgress(0, 0, false)
                        .setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(notification.item.name)
                        .setContentIntent(contentIntent).setAutoCancel(true);
            }
        }
        // The flag is cleared through the helper's prefs, under the same key that onStartCommand
        // and failDownload use.
        notification.prefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        // Posted under 2355, the id the foreground notification used.
        manager.notify(2355, notification.builder.build());

        DownloadItem item = service.downloadItem;
        Intent finished = new Intent("intent_filter_broadcast_download_finished");
        // Receivers must read the extras under the keys as spelled here, file_lenght included.
        finished.putExtra("subname", item.subname);
        finished.putExtra("download_object", item);
        finished.putExtra("file_lenght", service.fileSize);
        finished.putExtra("file_download_time", service.downloadTime);
        service.sendBroadcast(finished);

        String source = service.downloadItem.parentUrl;
        new AnalyticsLogger(service).trackEvent("browser", source, "download_finished", "browser", "download_finished", source, null, 0);
        // downloadTime is reset only after the live data value and the broadcast have used it.
        service.downloadTime = 0;
    }

    // A download that cannot be made: the user is told, the marks of a running download are cleared and the service stops
    public final void failDownload() {
        App.currentFileName = "";
        prefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        // Posted on the channel created in onStartCommand and under id 2355, so the failure
        // replaces any progress notification.
        notificationManager.notify(2355, new NotificationCompat.Builder(this, "notif_channel_vdp_local_notif")
                .setContentTitle(fileName).setContentText(getString(R.string.download_failed))
                .setSmallIcon(android.R.drawable.stat_notify_error).setAutoCancel(true).build());
        stopSelf();
    }

    /**
     * Picks the save name. Every existing entry that contains fileName without its extension
     * counts as a match, so "myclip.mp4" also matches "clip.mp4". The matches are kept in
     * matchingFiles.
     */
    public final String buildUniqueFileName(ArrayList<String> files) {
        matchingFiles = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).contains(stripExtension(fileName))) {
                matchingFiles.add(files.get(i));
            }
        }
        // If fileName with ".temp" appended is already present, the name is reused unchanged, even
        // when other matches exist.
        if (files.contains(fileName + ".temp")) {
            return fileName;
        }
        if (matchingFiles.size() > 0) {
            int count = matchingFiles.size();
            // With fileName "clip.mp4" and entries "clip.mp4" and "clip(1).mp4", the count is 2
            // and the result is "clip(2).mp4". The extension comes from MimeTypeResolver, not from
            // fileName.
            return new StringBuilder().append(stripExtension(fileName)).append("(").append(String.valueOf(count)).append(")").append(new MimeTypeResolver().resolveExtension(downloadItem)).toString();
        } else {
            return fileName;
        }
    }

    /**
     * Cuts the last five characters from names containing .3gpp or .webm and four from any other
     * name, so "clip.webm" and "clip.mp4" both give "clip". It does not look for a dot, so
     * "song.flac" gives "song.".
     */
    public final String stripExtension(String fileName) {
        // Medya dosyalarında uzantı kontrolü
        if (fileName.contains(".3gpp") || fileName.contains(".webm")) {
            return fileName.substring(0, fileName.length() - 5);
        }
        return fileName.substring(0, fileName.length() - 4);
    }

    /**
     * Sends the progress broadcast: the count in kilobytes, the total as file_lenght and the
     * estimate as file_download_time.
     */
    public static void broadcastProgress(DownloadService service, int downloadProgress, long maxProgress, DownloadItem item, long remainingTime) {
        Intent intent = new Intent("intent_filter_broadcast_download_progress");
        intent.putExtra("count", downloadProgress);
        intent.putExtra("file_lenght", maxProgress);
        intent.putExtra("download_object", item);
        intent.putExtra("file_download_time", remainingTime);
        service.sendBroadcast(intent);
    }

    /**
     * Sets item.id to the task id before packing the item, so the service's own item carries that
     * id too. Both callers pass 0 as downloadTime.
     */
    public final void broadcastPreDownload(long fileSize, DownloadItem item, long downloadTime, int taskId) {
        Intent intent = new Intent("intent_filter_broadcast_pre_download");
        item.id = taskId;
        intent.putExtra("download_object", item);
        intent.putExtra("file_lenght", fileSize);
        intent.putExtra("file_download_time", downloadTime);
        sendBroadcast(intent);
    }

    /**
     * Estimates the time left from the average gap between progress reports. fileSize picks the
     * warm-up steps and the cap on averaged steps: 16 and 100 up to 200000000 bytes, 30 and 100
     * below 500000000, 40 and 110 below 2000000000, and 60 and 130 above 2000000001. Sizes of
     * exactly 500000000, 500000001, 2000000000 or 2000000001, and a size of -1, fall to 16 and
     * 100.
     */
    public static long estimateRemainingTime(DownloadService service, long total, long downloaded) {
        long progress = 0;
        //Dosya sizelerine göre kalan süreyi bul
        if (service.fileSize > 200000000 && service.fileSize < 500000000) {
            progress = 30;
        } else if (service.fileSize > 500000001 && service.fileSize < 2000000000) {
            progress = 40;
        } else if (service.fileSize > 2000000001) {
            progress = 60;
        } else {
            progress = 16;
        }
        long quantity = 100;
        if (service.fileSize > 200000000 && service.fileSize < 500000000) {
            quantity = 100;
        } else if (service.fileSize > 500000001 && service.fileSize < 2000000000) {
            quantity = 110;
        } else if (service.fileSize > 2000000001) {
            quantity = 130;
        } else {
            quantity = 100;
        }

        if (service.progressStep < quantity) {
            // During warm-up, each call only advances progressStep and returns a fixed negative
            // constant in place of an estimate.
            if (service.progressStep < progress) {
                service.progressStep += 1;
                return -456804802;
            } else {
                // From the warm-up limit on, each call adds elapsedTime and divides by the number
                // of steps averaged so far. With limit 16, the divisor at progressStep 16 is 16 -
                // 15 = 1, and at 17 it is 2. Past the cap, averageTime stays fixed.
                service.accumulatedTime += service.elapsedTime;
                service.averageTime = service.accumulatedTime / (service.progressStep - (progress - 1));
                service.progressStep += 1;
            }
        }

        if (service.averageTime != 0) {
            // Remaining kilobytes divided by 512, times the average gap. A total of 104857600
            // bytes is 102400 KB; with downloaded at 40960 the difference is 61440, which divided
            // by 512 is 120, and with an average of 500 the result is 60000.
            service.remainingTime = (((total / 1024) - downloaded) / 512) * service.averageTime;
        }

        // While averageTime is still 0, the previous remainingTime (initially 0) is returned.
        return service.remainingTime;
    }

    /**
     * Starts a new Task that writes the item's URL to path/name. Its listener wiring matches
     * resumeSavedDownload, but totals come from fileSize, and on completion it also stores a
     * coarse file type in prefs.
     */
    public final void startDownloadTo(String path, String name) {
        String downloadUrl = downloadItem.url;
        FileRequest request = new FileRequest(downloadUrl, path, name);
        final Task task = new Task(request);
        task.startListener = new StartListener() {
            @Override public void onStart() {
                startForeground(2355, notificationHelper.buildNotification());
            }
        };
        task.pauseListener = new PauseListener() {
            @Override public void onPause() {
                notificationHelper.showCanceled(notificationManager);
                stopForeground(false);
                stopSelf();
            }
        };
        task.progressListener = new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo pi) {
                long progress = pi.downloaded;
                int count = (int) (progress / 1024);
                // Önce geçen süreyi bul
                if (lastProgressTime != 0) {
                    elapsedTime = System.currentTimeMillis() - lastProgressTime;
                }

                // İlk ilerleme bilgisi
                if (firstProgress) {
                    notificationHelper.updateProgress(fileSize, 1, notificationManager);
                    broadcastProgress(DownloadService.this, 1, fileSize, downloadItem, estimateRemainingTime(DownloadService.this, fileSize, downloadTime));
                    firstProgress = false;
                }

                // One report per callback that passes the threshold. A jump over several
                // thresholds still raises the multiplier by only one, so the next callbacks keep
                // reporting until it catches up.
                if (progress > chunkSize * chunkMultiplier) {
                    lastProgressTime = System.currentTimeMillis();
                    notificationHelper.updateProgress(fileSize, count, notificationManager);
                    broadcastProgress(DownloadService.this, count, fileSize, downloadItem, estimateRemainingTime(DownloadService.this, fileSize, downloadTime));
                    downloadTime = count;
                    chunkMultiplier++;
                }
            }
        };

        int id = task.enqueue(new CompletionListener() {
            @Override
            public void onComplete() {
                String downloadedPath = new StringBuilder("file://").append(Environment.getExternalStorageDirectory().getAbsolutePath())
                        .append("/VideoDownloaderPro").append("/").append(savedName).toString();
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                Uri uri = Uri.parse(downloadedPath);
                intent.setData(uri);
                sendBroadcast(intent);

                File file = new File(downloadedPath);
                // Dosya türünü tespit et
                Uri fileUri = Uri.fromFile(file);
                String string = fileUri.toString();
                // getFileExtensionFromUrl gives the extension without its dot, or an empty string
                // when there is none, which falls to type 0.
                String extension = MimeTypeMap.getFileExtensionFromUrl(string);
                int fileType = 0;
                // Archives map to 4, audio to 1, images to 2, office and text documents to 3, and
                // everything else to 0.
                switch (extension) {
                    case "zip":
                    case "rar":
                        fileType = 4;
                        break;
                    case "mp3":
                    case "m4a":
                    case "mpeg":
                    case "ogg":
                    case "mid":
                    case "midi":
                        fileType = 1;
                        break;
                    case "png":
                    case "jpg":
                    case "jpeg":
                        fileType = 2;
                        break;
                    case "xlsx":
                    case "xls":
                    case "pdf":
                    case "txt":
                    case "docx":
                    case "doc":
                        fileType = 3;
                        break;
                    default:
                        fileType = 0;
                        break;
                }

                if (prefs != null) {
                    prefs.edit().putInt("downloaded_file_type", fileType).apply();
                }

                stopForeground(true);
                App.currentFileName ="";
                App.downloadProgressLiveData.postValue(new DownloadedLiveDataObject(100, downloadItem.name, fileSize, downloadTime, downloadItem));
                finishDownload(DownloadService.this);
                stopSelf();
            }

            @Override
            public void onError(DownloadError error) {
                stopForeground(true);
                failDownload();
            }
        });

        // The id returned by enqueue is stored on the item; onStartCommand uses an item's id to
        // find a stored request or a registered task.
        broadcastPreDownload(fileSize, downloadItem, 0, id);
    }

}
