package com.example.savefromNew.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.ForceUpdateActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.data.model.DownloadItem;
import app.downloader.queue.TaskRegistry;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private static final int GATE = 65536;
    private final byte[] video = bytes(1, 150000);
    private final byte[] song = bytes(2, 90000);
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    // the server holds every response at GATE bytes until this opens
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private HttpServer server;
    private Application app;
    private File root;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] bytes(int seed, int size) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(serverThreads);
        server.createContext("/", exchange -> {
            byte[] data = exchange.getRequestURI().getPath().startsWith("/song") ? song : video;
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) ranges.add(range);
            exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < data.length; i += 4096) {
                    if (i >= GATE) gate.await(10, TimeUnit.SECONDS);
                    out.write(data, i, Math.min(4096, data.length - i));
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        // FileProvider keeps the storage root of the first test that used it
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        root = new File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro");
    }

    @After
    public void tearDown() {
        gate.countDown();
        server.stop(0);
        serverThreads.shutdownNow();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private DownloadService start(DownloadItem item) {
        Intent intent = new Intent(app, DownloadService.class).setAction("service_start_action")
                .putExtra("current_download_object", item);
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    private int broadcasts(String action) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) if (action.equals(intent.getAction())) n++;
        return n;
    }

    private String notificationText() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2355);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void downloadsFilesUnderUniqueCleanNames() throws Exception {
        DownloadService service = start(new DownloadItem(url("/clip.mp4"), "site", "Clip #1! " + "x".repeat(100), "MP4",
                false, "Clip", "", 0, "", false));
        waitFor(() -> broadcasts("intent_filter_broadcast_download_finished") == 1);
        String name = "Clip 1 " + "x".repeat(81) + ".mp4";
        assertArrayEquals(video, read(new File(root, name)));
        assertTrue(broadcasts("intent_filter_broadcast_download_progress") > 0);
        assertEquals(2355, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Download complete", notificationText());
        assertEquals(100, App.queueLiveData.getValue().getProgress());
        assertEquals(name, App.queueLiveData.getValue().getTitle());
        assertFalse(app.getSharedPreferences("shared_prefs_events", 0).getBoolean("shared_prefs_is_download_in_progress", true));

        for (int i = 2; i <= 3; i++) {
            start(new DownloadItem(url("/song"), "site", "song", "MP3", false, "Song", "", 0, "", false));
            int finished = i;
            waitFor(() -> broadcasts("intent_filter_broadcast_download_finished") == finished);
        }
        assertArrayEquals(song, read(new File(root, "song.mp3")));
        assertArrayEquals(song, read(new File(root, "song(1).mp3")));
    }

    @Test
    public void noFreeSpaceIsReportedAndNothingSaved() throws Exception {
        File missing = new File(tmp.getRoot(), "missing");
        ShadowEnvironment.setExternalStorageDirectory(missing.toPath());
        start(new DownloadItem(url("/clip.mp4"), "site", "clip", "MP4", false, "Clip", "", 0, "", false)).downloadThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts("intent_filter_broadcast_no_free_space"));
        assertEquals(0, broadcasts("intent_filter_broadcast_pre_download"));
        assertFalse(missing.exists());
    }

    @Test
    public void pausedDownloadResumesFromDiskAndCancelledOneStops() throws Exception {
        gate = new CountDownLatch(1);
        DownloadItem item = new DownloadItem(url("/clip.mp4"), "site", "paused", "MP4", false, "Clip", "", 0, "", false);
        start(item);
        File temp = new File(root, "paused.mp4.temp");
        waitFor(() -> broadcasts("intent_filter_broadcast_pre_download") == 1 && temp.length() == GATE);
        TaskRegistry.pause(item.id);
        gate.countDown();
        waitFor(() -> "Download canceled".equals(notificationText()));
        long kept = temp.length();
        assertTrue(kept >= GATE && kept < video.length);

        start(item);
        waitFor(() -> broadcasts("intent_filter_broadcast_download_finished") == 1);
        assertEquals(List.of("bytes=" + kept + "-"), ranges);
        assertArrayEquals(video, read(new File(root, "paused.mp4")));

        gate = new CountDownLatch(1);
        DownloadItem other = new DownloadItem(url("/song"), "site", "cancelled", "MP3", false, "Song", "", 0, "", false);
        start(other);
        File otherTemp = new File(root, "cancelled.mp3.temp");
        waitFor(() -> broadcasts("intent_filter_broadcast_pre_download") == 2 && otherTemp.length() == GATE);
        TaskRegistry.cancel(other.id);
        gate.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(otherTemp.exists());
        assertFalse(new File(root, "cancelled.mp3").exists());
        assertEquals(1, broadcasts("intent_filter_broadcast_download_finished"));
    }

    @Test
    public void forcedUpdateDownloadsAndOpensInstaller() throws Exception {
        App.cachedPath = url("/update.apk");
        ForceUpdateActivity activity = Robolectric.buildActivity(ForceUpdateActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        activity.findViewById(R.id.update).performClick();
        assertNotSame(asked, shadow.getLastRequestedPermission());
        assertEquals(69, shadow.getLastRequestedPermission().requestCode);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("update_app"));

        while (shadow.getNextStartedActivity() != null) ;
        gate = new CountDownLatch(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(69, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        activity.findViewById(R.id.update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update_app");
        TextView text = dialog.requireView().findViewById(R.id.progressText);
        ProgressBar bar = dialog.requireView().findViewById(R.id.downloadingProgress);
        waitFor(() -> text.getText().toString().equals("Downloading 43%"));
        assertEquals(43, bar.getProgress());
        gate.countDown();
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.example.savefromNew.provider/external_files/savefrom/downloadHelper.apk", install.getData().toString());
        assertArrayEquals(video, read(new File(Environment.getExternalStorageDirectory(), "savefrom/downloadHelper.apk")));
        assertFalse(dialog.isAdded());
    }
}
