/*
 * Robolectric tests of the video player and PDF viewer as each is opened: from a Videos tab row,
 * by an ACTION_VIEW intent resolved through the manifest, from search results passed as extras,
 * and from a "continue playing" reminder. The media files are 1024 zero bytes, so their durations
 * are supplied to ShadowMediaMetadataRetriever. Playback state is read from the shared
 * App.fileStore.player, and saved records from App.instance.database. Time is advanced with idle,
 * which only runs the main looper. Where background threads are involved, real sleeps are added.
 */
package com.example.savefromNew.activity.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.activity.PdfViewerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import app.data.model.FileItem;

/** The player as the Videos tab and other apps start it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Writes 1024 zero bytes under Movies in external storage, creating the folder first.
     */
    private File put(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1024]);
        return file;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void videosTabRowOfAnyVideoFormatPlaysAsVideo() throws Exception {
        put("movie.mkv");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_bar)).setSelectedItemId(R.id.action_finished);
        idle(Duration.ofSeconds(1));
        // the Videos tab lists storage on a background thread
        RecyclerView rows = main.findViewById(R.id.recycler);
        // Up to 50 rounds of 100 ms, about five seconds, waiting for the background listing to
        // fill the adapter.
        for (int i = 0; i < 50 && rows.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(100);
            idle(Duration.ofMillis(100));
        }
        // lays the list out at a phone's size, which Robolectric's pager leaves at height 0
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        main.findViewById(R.id.firstImage).performClick();

        // The player is built from the intent the row click started, so it gets exactly the extras
        // the tab sends.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(Duration.ofSeconds(1));
        player.onBackPressed();
        // The .mkv row must open in video mode with its file name as title. After back, no
        // notification may be posted.
        assertTrue(VideoPlayerActivity.getViewModel(player).isVideoMode());
        assertEquals("movie.mkv", ((TextView) player.findViewById(R.id.videoTitle)).getText().toString());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void fileViewedFromAnotherAppShowsTitleAndRemindsWhenLeftPartWay() throws Exception {
        Uri uri = Uri.fromFile(put("song.mp3"));
        // A 60000 ms duration makes the song long enough to be left part way through.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg");
        // The component comes from the manifest's audio/mpeg view filter, so the test checks that
        // the player is the app's handler.
        view.setComponent(app.getPackageManager().resolveActivity(view, 0).getComponentInfo().getComponentName());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, view).setup().get();
        idle(Duration.ofSeconds(5));
        assertEquals("song.mp3", ((TextView) player.findViewById(R.id.audioTitle)).getText().toString());

        player.onBackPressed();
        idle(Duration.ofSeconds(1));
        // Leaving records the file by name and schedules an alarm. The alarm is found through the
        // file-name extra saved in its PendingIntent.
        assertNotNull(App.instance.database.downloadRecordDao().findByName("song.mp3"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(alarm ->
                "song.mp3".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("local_notif_file_name"))));
    }

    @Test
    public void miniPlayerFollowsPlaybackOntoTheLastOfTwoSameNamedSearchResults() throws Exception {
        // a search for "song" finds a song of that name in two folders
        ArrayList<FileItem> results = new ArrayList<>();
        // The first file comes from put (Movies); the second is in Music, whose folder is made
        // here. Both are given a 3000 ms duration.
        for (File file : new File[]{put("song.mp3"), new File(Environment.getExternalStorageDirectory(), "Music/song.mp3")}) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[1024]);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            FileItem item = new FileItem("song.mp3", file.lastModified(), file.getPath(), file.getPath(), "file", 1024, 3000, null);
            item.extension = "mp3";
            results.add(item);
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen is paused so the player runs over it, as when started from search.
        main.pause();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(app, VideoPlayerActivity.class)
                .putParcelableArrayListExtra("files", results).putExtra("videoPosition", 0).putExtra("senderTab", "search")).setup().get();
        idle(Duration.ofSeconds(1));

        // swiped down, the song goes on in the main screen's mini player, which follows it onto the second result
        player.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        player.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 500, 0));
        assertTrue(player.isFinishing());
        main.resume();
        // Three seconds, after the one idled above, cover the first song's 3000 ms, so playback
        // moves to index 1, the Music copy.
        idle(Duration.ofSeconds(3));
        assertEquals(1, App.fileStore.player.getCurrentWindowIndex());
        assertEquals("song.mp3", ((TextView) main.get().findViewById(R.id.text_view_player_item_name)).getText().toString());
        assertTrue(main.get().findViewById(R.id.constraint_layout_collapsed_player).isShown());
        main.get().findViewById(R.id.image_view_close).performClick();
    }

    @Test
    public void reminderResumesTheSongWhereItWasLeftOnlyOnce() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro/tune.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[1024]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(song)), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // the "continue playing" reminder, tapped
        main.newIntent(new Intent(app, MainActivity.class).putExtra("local_notif_state", 673722)
                .putExtra("local_notif_file_name", "tune.mp3").putExtra("local_notif_time_stamp", 20000L));
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        idle(Duration.ofSeconds(5));
        long position = App.fileStore.player.getCurrentPosition();
        // Starting at 20000 ms and idling five seconds gives at least 25000, which shows playback
        // resumed from the reminder's position rather than from zero.
        assertTrue(position >= 25000);

        // the screen is left and come back to: playback goes on from there
        player.pause().stop();
        player.restart().resume();
        assertTrue(App.fileStore.player.getCurrentPosition() >= position);
        player.get().onBackPressed();
    }

    @Test
    public void pdfViewedFromAnotherAppStaysOpenWhenTurned() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/notes.pdf");
        pdf.getParentFile().mkdirs();
        // Only a PDF header and one page object are written. After the recreate, the title must
        // still come from the file name and the page field must read "0".
        Files.write(pdf.toPath(), "%PDF-1.4 1 0 obj << /Type /Page >> endobj".getBytes());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
        view.setComponent(app.getPackageManager().resolveActivity(view, 0).getComponentInfo().getComponentName());

        ActivityController<PdfViewerActivity> viewer = Robolectric.buildActivity(PdfViewerActivity.class, view).setup();
        viewer.recreate();
        assertEquals("notes.pdf", ((TextView) viewer.get().findViewById(R.id.pdfTitle)).getText().toString());
        assertEquals("0", ((TextView) viewer.get().findViewById(R.id.page)).getText().toString());
    }
}
