/*
 * Robolectric tests that run DownloadService, MainActivity's download screens and
 * ForceUpdateActivity against an HttpServer on the loopback address, which serves one of three
 * fixed pseudo-random payloads chosen by the request path. Each response can be held after GATE
 * bytes by the shared latch in gate, so a test can pause, cancel, delete or cut the network while
 * a file is half written, and then release the rest. Range headers sent by the service are
 * recorded in ranges so that resumption can be checked against the bytes already on disk. Helpers
 * start the service with an item intent, answer permission requests, switch connectivity, read
 * views and poll with waitFor, which idles the main looper because the service's results arrive
 * there. setUp builds the server and resets the FileProvider cache, storage state and App's live
 * data; tearDown opens the latch before it stops the server.
 */
package com.example.savefromNew.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.ForceUpdateActivity;
import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.model.CustomProgressBar;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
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

/**
 * Every test runs under Robolectric, so services, activities, broadcasts and notifications are
 * shadows that the test reads back, while the HTTP traffic and the files are real.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Equals 16 chunks of 4096 bytes, so a response that starts at byte 0 has written exactly
     * 65536 bytes when the handler first waits. Tests poll for a temp file of this length to know
     * the download is being held.
     */
    private static final int GATE = 65536;
    /**
     * Both storage permissions are granted to the application and are also reported as granted in
     * the permission-screen replies built by allow.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Each payload comes from its own Random seed, so its bytes are the same on every run and
     * differ from the other payloads, which lets assertArrayEquals show which file was served.
     */
    private final byte[] video = bytes(1, 150000);
    private final byte[] song = bytes(2, 90000);
    // past the service's 2 MB progress step
    private final byte[] big = bytes(3, 2200000);
    /**
     * Handler threads append while the test thread reads, and a copy-on-write list keeps those
     * reads consistent. Only requests that carry a Range header are recorded, so a download
     * fetched in one go leaves the list empty.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    // the server holds every response at GATE bytes until this opens
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * A cached pool gives each exchange its own thread, so a response blocked at the gate does not
     * stop the server from answering other requests, such as a second download or a header lookup.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private HttpServer server;
    private Application app;
    private File root;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fills a new array of size bytes from a Random seeded with seed, so the same arguments always
     * give the same contents.
     */
    private static byte[] bytes(int seed, int size) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads the port actually bound. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(serverThreads);
        // Handles every path that has no more specific context; /live and /gone are added by
        // single tests and take precedence as longer matching prefixes.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths starting with /song serve song and paths starting with /big serve big;
            // anything else, such as /clip.mp4 or /update.apk, serves video.
            byte[] data = path.startsWith("/song") ? song : path.startsWith("/big") ? big : video;
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from the header, so "bytes=65536-" becomes 65536. Only
            // open-ended ranges of that form are expected here.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) ranges.add(range);
            // Replies 206 with the remaining length for a ranged request and 200 with the whole
            // length otherwise. For video resumed at 65536 that is 150000 - 65536 = 84464 bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < data.length; i += 4096) {
                    // The gate field is volatile and read on each chunk, so a handler sees a latch
                    // that a test swapped in or opened. A wait that runs out after ten seconds
                    // just lets the rest be sent.
                    if (i >= GATE) gate.await(10, TimeUnit.SECONDS);
                    out.write(data, i, Math.min(4096, data.length - i));
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        });
        // The catch above swallows write errors, since a client that disconnects, pauses or
        // cancels mid-body is an expected case in these tests.
        server.start();
        // FileProvider keeps the storage root of the first test that used it
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The map is a private static field, so it is reached by reflection, and clearing it makes
        // the provider read its roots again against this test's storage directory.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Downloads write under external storage, so it is reported as mounted before any service
        // or activity runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // These static live-data holders outlast a single test, so fresh instances keep one test's
        // progress and items from showing in the next.
        App.downloadProgressLiveData = new MutableLiveData<>();
        App.itemsLiveData = new MutableLiveData<>();
        // The folder that the tests expect finished files and their .temp partials to appear in.
        root = new File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro");
    }

    @After
    public void tearDown() {
        // Opening the latch first frees any handler still waiting on it, so stopping the server
        // and interrupting its threads does not sit out the ten-second wait.
        gate.countDown();
        server.stop(0);
        serverThreads.shutdownNow();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private DownloadService start(DownloadItem item) {
        return start(new Intent(app, DownloadService.class).setAction("service_start_action").putExtra("current_download_object", item));
    }

    private DownloadService start(Intent intent) {
        // Creates the service and delivers one start command with flags 0 and start id 1, then
        // returns the instance so a test can read its shadow or its download thread.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    private MainActivity mainScreen() {
        // setup() takes the activity through create, start and resume, during which it asks for
        // storage access.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grant comes first so that the activity finds the permissions held once the reply
        // from allow arrives.
        shadowOf(app).grantPermissions(STORAGE);
        allow(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // the system's permission screen answers the activity's request
    private static void allow(MainActivity activity) {
        // Takes the permission-request intent the activity started for a result; it fails with a
        // null pointer if the activity asked for nothing.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result code of 0 for each name is PERMISSION_GRANTED, so both storage permissions read
        // as granted.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0, 0}));
    }

    // the browser hands a link to the activity, which queues it once storage may be written
    private static void request(MainActivity activity, String link, String name, String format) {
        // The remaining constructor arguments are fixed placeholders; only the link, name and
        // format differ between tests.
        activity.onDownloadStarted(new DownloadItem(link, "site", name, format, false, name, "", 0, "", false), "");
        allow(activity);
    }

    private void network(boolean up) {
        // Both network types are given the same state, so the connectivity check sees the whole
        // device as up or down.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Arguments are detailed state, type, subtype, available and connected; only the
            // connected flag changes with up.
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, up));
        }
        // The broadcast makes registered receivers re-read connectivity, and idling the main
        // looper delivers it before the method returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the Videos tab for a user past its first-run guide, with a video and a song on the device (an empty tab moves the pager on)
    private static void videosTab(MainActivity activity) throws Exception {
        // Marks the guide as shown so that the tab opens on its content rather than on the
        // first-run guide.
        App.markGuideShown();
        // One-byte files are enough to give the tab a video and a song to list.
        Files.write(new File(Environment.getExternalStorageDirectory(), "earlier.mp4").toPath(), new byte[1]);
        Files.write(new File(Environment.getExternalStorageDirectory(), "earlier.mp3").toPath(), new byte[1]);
        // Selecting this navigation item switches the activity to the finished-files pager that
        // holds the Videos tab.
        activity.bottomNavigation.setSelectedItemId(R.id.action_finished);
    }

    // the download strip's titles on top of the Videos tab
    private static List<String> strip(MainActivity activity) {
        // Idling for 100 ms also runs delayed posts, so strip updates scheduled a little after a
        // broadcast are shown before the titles are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View strip = activity.findViewById(R.id.downloadsRecycler);
        // An absent strip reads as an empty list rather than a failure, so callers can wait for
        // titles to appear or disappear.
        return strip == null ? List.of() : texts(strip, R.id.text_view_name, new ArrayList<>());
    }

    private static List<String> texts(View view, int id, List<String> found) {
        // Only views that are shown count, so hidden rows inside the strip are left out; any match
        // is assumed to be a TextView.
        if (view.getId() == id && view.isShown()) found.add(((TextView) view).getText().toString());
        // Walks the hierarchy depth-first and appends to the one list passed down, so titles come
        // out in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), id, found);
        return found;
    }

    /**
     * Opens the menu of the strip's first row and clicks the entry with the given id in the popup
     * it shows, then idles so the action takes effect.
     */
    private void stripMenu(MainActivity activity, int action) {
        ((RecyclerView) activity.findViewById(R.id.downloadsRecycler)).getChildAt(0).findViewById(R.id.viewClickAreaMenu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the browser's progress strip opens the downloads screen
    private static View downloadsScreen(MainActivity activity) {
        // Idling for 100 ms lets the fragment transaction commit, so requireView returns the
        // downloads screen's view.
        activity.findViewById(R.id.downloadSection).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.downloadsFragment.requireView();
    }

    private void choose(int item) {
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, item, 0);
        // The popup's content is a ListView, and item is its row position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int broadcasts(String action) {
        int n = 0;
        // Counts every broadcast with this action sent since the test began, so the numbers only
        // grow within a test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) if (action.equals(intent.getAction())) n++;
        return n;
    }

    private String notificationText() {
        // Returns null when no notification with this id is posted; a posted one with no text
        // yields the string "null".
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2355);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about ten seconds, idling the main looper each round so
        // results posted by background threads are handled.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last check runs after the loop, so a condition that never became true fails the test
        // here.
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void downloadsFilesUnderUniqueCleanNames() throws Exception {
        // The name carries symbols and is longer than a saved name may be.
        DownloadService service = start(new DownloadItem(url("/clip.mp4"), "site", "Clip #1! " + "x".repeat(100), "MP4",
                false, "Clip", "", 0, "", false));
        waitFor(() -> broadcasts("intent_filter_broadcast_download_finished") == 1);
        // The expected name drops '#' and '!' and keeps "Clip 1 " with 81 of the 100 x's before
        // the extension.
        String name = "Clip 1 " + "x".repeat(81) + ".mp4";
        assertArrayEquals(video, read(new File(root, name)));
        assertTrue(broadcasts("intent_filter_broadcast_download_progress") > 0);
        assertEquals(2355, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Download complete", notificationText());
        assertEquals(100, App.downloadProgressLiveData.getValue().getProgress());
        assertEquals(name, App.downloadProgressLiveData.getValue().getTitle());
        assertFalse(app.getSharedPreferences("shared_prefs_events", 0).getBoolean("shared_prefs_is_download_in_progress", true));

        // The same song link and name are started twice more, so the second save must not
        // overwrite the first.
        for (int i = 2; i <= 3; i++) {
            start(new DownloadItem(url("/song"), "site", "song", "MP3", false, "Song", "", 0, "", false));
            // A copy of the loop counter so the lambda captures an effectively final value.
            int finished = i;
            waitFor(() -> broadcasts("intent_filter_broadcast_download_finished") == finished);
        }
        // The first song is saved as song.mp3 and the next under the same name gains "(1)" before
        // the extension.
        assertArrayEquals(song, read(new File(root, "song.mp3")));
        assertArrayEquals(song, read(new File(root, "song(1).mp3")));
    }

    @Test
    public void downloadsScreenShowsCancelsAndDeletesTheRunningDownload() throws Exception {
        MainActivity activity = mainScreen();
        // A new closed latch holds each response after GATE bytes until a test opens it.
        gate = new CountDownLatch(1);
        request(activity, url("/clip.mp4"), "first", "MP4");
        start(shadowOf(app).getNextStartedService());
        File first = new File(root, "first.mp4.temp");
        // One progress broadcast and a temp file of exactly GATE bytes mean the first download is
        // held mid-file.
        waitFor(() -> first.length() == GATE && broadcasts("intent_filter_broadcast_download_progress") == 1);
        // With the first one running, this request waits in the queue instead of starting its own
        // service.
        request(activity, url("/song"), "second", "MP3");
        View screen = downloadsScreen(activity);
        assertEquals("first.mp4", text(screen, R.id.text_view_title));
        assertEquals("video/mp4", text(screen, R.id.text_view_format));
        assertEquals("0.2", text(screen, R.id.text_view_size));
        screen.findViewById(R.id.image_view_menu).performClick();
        // The first menu entry removes the running download's partial file.
        choose(0);
        assertFalse(first.exists());

        // the waiting one starts and the screen follows it
        start(shadowOf(app).getNextStartedService());
        File second = new File(root, "second.mp3.temp");
        // The second download holds at GATE and sends the second progress broadcast.
        waitFor(() -> second.length() == GATE && broadcasts("intent_filter_broadcast_download_progress") == 2);
        assertEquals("second.mp3", text(screen, R.id.text_view_title));
        assertEquals(1, ((CustomProgressBar) screen.findViewById(R.id.progress_bar_download)).getProgress());
        assertEquals(activity.getString(R.string.calculate_the_time), text(screen, R.id.text_view_time));
        screen.findViewById(R.id.image_view_menu).performClick();
        // The second menu entry also removes the partial file and hides the current-download
        // block.
        choose(1);
        assertFalse(second.exists());
        assertEquals(View.GONE, screen.findViewById(R.id.constraint_layout_current_download_block).getVisibility());
        // Releasing the held response after removal must not lead to a finished broadcast, which
        // the sleep and idle give time to show.
        gate.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, broadcasts("intent_filter_broadcast_download_finished"));
        assertFalse(app.getSharedPreferences("shared_prefs_events", 0).getBoolean("shared_prefs_is_download_in_progress", true));
    }

    @Test
    public void cancellingAWaitingRowLeavesTheRunningDownload() throws Exception {
        MainActivity activity = mainScreen();
        gate = new CountDownLatch(1);
        request(activity, url("/clip.mp4"), "running", "MP4");
        start(shadowOf(app).getNextStartedService());
        // The running download is held at GATE before the second request is queued.
        waitFor(() -> new File(root, "running.mp4.temp").length() == GATE);
        request(activity, url("/song"), "waiting", "MP3");
        View screen = downloadsScreen(activity);
        RecyclerView queue = screen.findViewById(R.id.recycler_view_download_queue);
        // Clicks the action of the only waiting row, which removes it from the queue.
        queue.getChildAt(0).findViewById(R.id.image_view_queue_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty queue while the current-download block stays visible shows that only the
        // waiting row went.
        assertEquals(0, queue.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.constraint_layout_current_download_block).getVisibility());
        gate.countDown();
        waitFor(() -> broadcasts("intent_filter_broadcast_download_finished") == 1);
        assertArrayEquals(video, read(new File(root, "running.mp4")));
        // With the queue emptied, finishing the running download starts no further service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void networkLossStopsTheRunningDownloadWhichResumesFromDisk() throws Exception {
        MainActivity activity = mainScreen();
        gate = new CountDownLatch(1);
        request(activity, url("/clip.mp4"), "running", "MP4");
        start(shadowOf(app).getNextStartedService());
        File temp = new File(root, "running.mp4.temp");
        waitFor(() -> temp.length() == GATE);
        request(activity, url("/song"), "waiting", "MP3");
        // Connectivity drops before the latch opens, so the service can only finish with the
        // partial file on disk.
        network(false);
        gate.countDown();
        waitFor(() -> "Download canceled".equals(notificationText()));
        // The byte count left on disk is what the resumed request must ask from.
        long kept = temp.length();
        // The interrupted download is back in the activity's queue as its only entry.
        assertEquals(1, activity.downloadQueue.size());
        assertEquals("running.mp4", activity.downloadQueue.get(0).name);
        // the waiting one is next
        assertEquals("waiting", shadowOf(app).getNextStartedService().<DownloadItem>getParcelableExtra("current_download_object").name);
        network(true);
        // Takes the next started service after the waiting one and runs it now that the network is
        // back.
        start(shadowOf(app).getNextStartedService());
        waitFor(() -> broadcasts("intent_filter_broadcast_download_finished") == 1);
        // Exactly one ranged request was made: with 65536 bytes kept it would read "bytes=65536-".
        // The finished file matching video shows the parts were joined.
        assertEquals(List.of("bytes=" + kept + "-"), ranges);
        assertArrayEquals(video, read(new File(root, "running.mp4")));
    }

    @Test
    public void videosStripCancelResumeAndDelete() throws Exception {
        MainActivity activity = mainScreen();
        videosTab(activity);
        gate = new CountDownLatch(1);
        request(activity, url("/clip.mp4"), "first", "MP4");
        start(shadowOf(app).getNextStartedService());
        File temp = new File(root, "first.mp4.temp");
        waitFor(() -> temp.length() == GATE && strip(activity).contains("first.mp4"));
        // Cancelling from the strip's menu deletes the partial file.
        stripMenu(activity, R.id.cancelDownload);
        assertFalse(temp.exists());
        // Resume queues a start, and the latch is opened before that service runs so the download
        // goes through in full.
        stripMenu(activity, R.id.resumeDownload);
        gate.countDown();
        start(shadowOf(app).getNextStartedService());
        waitFor(() -> broadcasts("intent_filter_broadcast_download_finished") == 1);
        assertArrayEquals(video, read(new File(root, "first.mp4")));

        // A new closed latch; handlers read the field on each chunk, so the requests that follow
        // are held at GATE.
        gate = new CountDownLatch(1);
        request(activity, url("/clip.mp4"), "second", "MP4");
        start(shadowOf(app).getNextStartedService());
        waitFor(() -> strip(activity).contains("second.mp4"));
        request(activity, url("/clip.mp4"), "third", "MP4");
        // Deleting the strip's first row, the running second download, must let the queued third
        // one be started.
        stripMenu(activity, R.id.delete);
        Thread.sleep(300);
        assertFalse(strip(activity).contains("second.mp4"));
        // The third request is the next service to start.
        assertEquals("third", shadowOf(app).getNextStartedService().<DownloadItem>getParcelableExtra("current_download_object").name);
    }

    @Test
    public void downloadFinishingWhileVideosTabIsOpenIsListed() throws Exception {
        MainActivity activity = mainScreen();
        videosTab(activity);
        gate = new CountDownLatch(1);
        request(activity, url("/big.mp4"), "big", "MP4");
        start(shadowOf(app).getNextStartedService());
        // The big payload goes past the 2 MB progress step, and this waits until its row is in the
        // strip.
        waitFor(() -> strip(activity).contains("big.mp4"));
        gate.countDown();
        // the last progress broadcast is handled after the service's 100 % post
        File file = new File(root, "big.mp4");
        // This loop sleeps without idling the main looper, so posts from the service queue up
        // until the file exists and then run together inside waitFor.
        for (int i = 0; i < 500 && !file.exists(); i++) Thread.sleep(20);
        Thread.sleep(100);
        // The strip empties and the finished list on the tab shows the file under the firstTitle
        // view.
        waitFor(() -> strip(activity).isEmpty() && texts(activity.getWindow().getDecorView(), R.id.firstTitle, new ArrayList<>()).contains("big.mp4"));
    }

    @Test
    public void noFreeSpaceIsReportedAndNothingSaved() throws Exception {
        File missing = new File(tmp.getRoot(), "missing");
        // Points external storage at a folder that does not exist, so the service finds no room to
        // write.
        ShadowEnvironment.setExternalStorageDirectory(missing.toPath());
        // Joining the download thread, for up to ten seconds, lets its broadcasts be counted
        // without polling.
        start(new DownloadItem(url("/clip.mp4"), "site", "clip", "MP4", false, "Clip", "", 0, "", false)).downloadThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one no-free-space broadcast and no pre-download broadcast, and the folder is
        // never created.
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
        // Pauses this item's task by its id while the response is held at GATE.
        TaskRegistry.pause(item.id);
        gate.countDown();
        waitFor(() -> "Download canceled".equals(notificationText()));
        long kept = temp.length();
        // The partial file keeps at least the held bytes and is shorter than the whole video.
        assertTrue(kept >= GATE && kept < video.length);

        // Starting the same item again resumes from disk with one ranged request.
        start(item);
        waitFor(() -> broadcasts("intent_filter_broadcast_download_finished") == 1);
        // The first two requests sent no Range, so the list holds only the resumed one.
        assertEquals(List.of("bytes=" + kept + "-"), ranges);
        assertArrayEquals(video, read(new File(root, "paused.mp4")));

        gate = new CountDownLatch(1);
        DownloadItem other = new DownloadItem(url("/song"), "site", "cancelled", "MP3", false, "Song", "", 0, "", false);
        start(other);
        File otherTemp = new File(root, "cancelled.mp3.temp");
        waitFor(() -> broadcasts("intent_filter_broadcast_pre_download") == 2 && otherTemp.length() == GATE);
        // Cancelling, unlike pausing, leaves neither the partial nor a final file.
        TaskRegistry.cancel(other.id);
        gate.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Both files are absent and the finished count stays at one, from the resumed download.
        assertFalse(otherTemp.exists());
        assertFalse(new File(root, "cancelled.mp3").exists());
        assertEquals(1, broadcasts("intent_filter_broadcast_download_finished"));
    }

    @Test
    public void forcedUpdateDownloadsAndOpensInstaller() throws Exception {
        App.updateUrl = url("/update.apk");
        ForceUpdateActivity activity = Robolectric.buildActivity(ForceUpdateActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // Without storage permission the click only asks for it again, so a new request replaces
        // the one from setup.
        activity.findViewById(R.id.update).performClick();
        assertNotSame(asked, shadow.getLastRequestedPermission());
        // The request code the test expects for this second request; no dialog is shown yet.
        assertEquals(69, shadow.getLastRequestedPermission().requestCode);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("update_app"));

        while (shadow.getNextStartedActivity() != null) ;
        // The permission requests above may have started activities, and the empty loop before
        // this line drains them so the installer intent is the only one found later.
        gate = new CountDownLatch(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the grant straight to the callback, as the system would after the user accepts.
        activity.onRequestPermissionsResult(69, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        activity.findViewById(R.id.update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update_app");
        TextView text = dialog.requireView().findViewById(R.id.progressText);
        ProgressBar bar = dialog.requireView().findViewById(R.id.downloadingProgress);
        // /update.apk serves video, held at 65536 of 150000 bytes, and 65536 / 150000 = 0.437,
        // shown as 43 percent.
        waitFor(() -> text.getText().toString().equals("Downloading 43%"));
        assertEquals(43, bar.getProgress());
        gate.countDown();
        // Once the rest of the file arrives, the activity starts the installer with a view intent.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the package stays in the app's own storage, where no other app can replace it before the installer reads it
        assertEquals("content://com.example.savefromNew.provider/update/downloadHelper.apk", install.getData().toString());
        // The package is in the app's files directory and not in external storage, and the dialog
        // is gone.
        assertArrayEquals(video, read(new File(app.getFilesDir(), "savefrom/downloadHelper.apk")));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "savefrom/downloadHelper.apk").exists());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aSecondRequestWaitsWhileTheFirstIsStarting() throws Exception {
        MainActivity activity = mainScreen();
        // No latch is closed in this test, so the server sends each file straight through.
        request(activity, url("/clip.mp4"), "first", "MP4");
        start(shadowOf(app).getNextStartedService());
        request(activity, url("/song"), "second", "MP3");
        // No second service is started while the first one is still running.
        assertNull(shadowOf(app).getNextStartedService());
        waitFor(() -> broadcasts("intent_filter_broadcast_download_finished") == 1);
        // The queued request starts only after the first finishes.
        assertEquals("second", shadowOf(app).getNextStartedService().<DownloadItem>getParcelableExtra("current_download_object").name);
    }

    @Test
    public void fileOfUnknownLengthIsDownloaded() throws Exception {
        // A longer context than "/", so requests to /live come here and not to the general
        // handler.
        server.createContext("/live", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(song);
            }
        });
        // The service must finish a body whose total length it cannot know in advance.
        start(new DownloadItem(url("/live"), "site", "live", "MP3", false, "Live", "", 0, "", false));
        waitFor(() -> broadcasts("intent_filter_broadcast_download_finished") == 1);
        assertArrayEquals(song, read(new File(root, "live.mp3")));
    }

    @Test
    public void failedDownloadIsReportedAndStopsTheService() throws Exception {
        server.createContext("/gone", exchange -> {
            exchange.sendResponseHeaders(404, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[4]);
            }
        });
        // A malformed link and a 404 response are the two ways this download fails.
        for (String link : new String[]{"no link", url("/gone")}) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            // All notifications were cancelled first, so the failure text is from this run and not
            // the previous one.
            DownloadService service = start(new DownloadItem(link, "site", "lost", "MP4", false, "Lost", "", 0, "", false));
            // Both the failure text and the service stopping itself are required, and the
            // in-progress flag is then cleared.
            waitFor(() -> "Download failed".equals(notificationText()) && shadowOf(service).isStoppedBySelf());
            assertFalse(app.getSharedPreferences("shared_prefs_events", 0).getBoolean("shared_prefs_is_download_in_progress", true));
        }
    }

    @Test
    public void wifiOnlyDeviceStopsTheDownloadWhenWifiDrops() {
        mainScreen();
        // Marks a download as in progress, so the activity's connectivity receiver has one to
        // stop.
        app.getSharedPreferences("shared_prefs_events", 0).edit().putBoolean("shared_prefs_is_download_in_progress", true).apply();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // No mobile network at all, and a Wi-Fi network that is available but not connected.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // One stop-download broadcast is sent for the lost Wi-Fi.
        assertEquals(1, broadcasts("intent_filter_broadcast_stop_download"));
    }

    @Test
    public void forcedUpdateDialogClosedWhileDownloadingStopsTheDownload() throws Exception {
        App.updateUrl = url("/update.apk");
        // Permission is granted before the activity starts, so the first click downloads at once.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ForceUpdateActivity activity = Robolectric.buildActivity(ForceUpdateActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        gate = new CountDownLatch(1);
        activity.findViewById(R.id.update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update_app");
        TextView text = dialog.requireView().findViewById(R.id.progressText);
        // The dialog shows 43 percent, so the response is held at GATE bytes.
        waitFor(() -> text.getText().toString().equals("Downloading 43%"));

        // back closes the dialog while the server still holds the rest of the file
        dialog.requireDialog().onBackPressed();
        // The back press above dismisses the dialog while the rest of the file is still held.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // Opening the latch lets the remaining bytes come.
        gate.countDown();
        // About one second of idling gives any install step time to appear.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No installer is started, and neither the package nor its temp file is left in the files
        // directory.
        assertNull(shadow.getNextStartedActivity());
        assertFalse(new File(app.getFilesDir(), "savefrom/downloadHelper.apk").exists());
        assertFalse(new File(app.getFilesDir(), "savefrom/downloadHelper.apk.temp").exists());
    }
}
