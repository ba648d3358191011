/*
 * Robolectric tests that start the app's activities the ways a device would and check what the
 * user ends up seeing. The launcher test follows the package's launch intent through up to five
 * start screens until MainActivity comes up. The share test sends text the way the share sheet
 * does, at cold start and then through newIntent, and checks that the browser fragment loads the
 * resulting URL. The downloads test asks for the downloads screen while the activity is stopped.
 * The helpers share one model: idle the main looper so posted work runs, then read views and
 * fragments. show also writes a PNG of each screen under target/screenshots.
 */
package com.example.savefromNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.browser.BrowserFragment;
import app.ui.categories.CategoriesFragment;

import com.example.savefromNew.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app from its launcher, as a device would, and prints each screen that comes up with its visible texts.
 * It is also the README's run command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {
    /**
     * The same array is granted to the shadow application and passed to
     * onRequestPermissionsResult, so the answer matches what was granted.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void launcherLeadsToMainScreenWithBrowserHome() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so the first screen built is the
        // one a device would start.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        Activity activity = null;
        // The loop ends when a screen starts nothing (intent becomes null) or after five screens,
        // so a chain that never reaches MainActivity fails at the assertion below instead of
        // looping.
        for (int screen = 0; screen < 5 && intent != null; screen++) {
            // The activity class is loaded by the name in the intent's component, and setup runs
            // it through create, start and resume.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Two seconds of looper time let delayed posts, such as a start screen's timer, run
            // before the next step is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // MainActivity is never added, so screens holds only the start screens that came
            // before it.
            if (activity instanceof MainActivity) break;
            screens.add(activity);
            show(activity);
            // A screen without a close button is left alone, and whatever it started by itself is
            // followed instead.
            View close = activity.findViewById(R.id.close);
            if (close != null) close.performClick();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(activity instanceof MainActivity);
        grantStorage(activity);
        show(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation_bar).getVisibility());
        View home = activity.findViewById(R.id.browserHome);
        assertNotNull(home);
        assertTrue(home.isShown());
        assertNotNull(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container));

        // back on the browser home leaves the app: no start screen is left below to come back to
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Exactly two start screens must come before the main screen, and each must be finishing,
        // so none stays on the back stack.
        assertEquals(2, screens.size());
        for (Activity screen : screens) assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
    }

    @Test
    public void sharedTextOpensInBrowser() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free loopback port. The test never calls accept on it, and
        // try-with-resources closes it when the test ends.
        try (ServerSocket linkInfo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The browser builds its link request on this base URL, and assertBrowserShows reads
            // that request back from pendingCall.
            app.getSharedPreferences("shared_prefs_events", 0).edit()
                    .putString("api_base_url", "http://127.0.0.1:" + linkInfo.getLocalPort() + "/").apply();
            // cold start: the link arrives with the launch, then storage is allowed
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, share("look http://host.test/page now")).setup();
            MainActivity main = controller.get();
            grantStorage(main);
            assertBrowserShows(main, "http://host.test/page");

            // from the Files tab, while its guide is up over a video
            File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
            // An empty clip.mp4 is enough to give the Files tab a video, which is what the guide
            // is shown over.
            video.getParentFile().mkdirs();
            new FileOutputStream(video).close();
            main.findViewById(R.id.action_finished).performClick();
            settle();
            assertTrue(main.guideShown);
            // newIntent hands the share to the running activity rather than building a new one.
            controller.newIntent(share("http://host.test/other"));
            settle();
            assertBrowserShows(main, "http://host.test/other");

            // while the browser shows: plain words search, and both tabs answer afterwards
            controller.newIntent(share("cats"));
            settle();
            // Text with no link is turned into a search URL, compared here character for
            // character.
            assertBrowserShows(main, "https://www.google.com//search?q=cats");
            main.findViewById(R.id.action_finished).performClick();
            settle();
            assertTrue(current(main) instanceof CategoriesFragment);
            // Back first closes the guide. Only after that can the browser tab be reached through
            // its button.
            main.onBackPressed(); // closes the Files tab's guide
            settle();
            main.findViewById(R.id.action_processing_link).performClick();
            settle();
            assertTrue(current(main) instanceof BrowserFragment);
        }
    }

    /** A second as the user sees it: the Files tab's loader threads finish, and what they post runs. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** ACTION_SEND as the share sheet sends it, to the activity the manifest picks for it. */
    private static Intent share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // resolveActivity picks the activity the manifest declares for text/plain ACTION_SEND. It
        // returns null if none is declared, and this line then throws.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(target.packageName, target.name);
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
    }

    /**
     * Three places must agree: the WebView's last loaded URL, the address field, and the url query
     * parameter of the pending request. The cast fails if the current fragment isn't a
     * BrowserFragment.
     */
    private static void assertBrowserShows(MainActivity main, String url) {
        BrowserFragment browser = (BrowserFragment) current(main);
        assertEquals(url, shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(url, ((TextView) main.findViewById(R.id.url)).getText().toString());
        assertEquals(url, browser.pendingCall.request().url().queryParameter("url"));
    }

    /** The storage permission request, answered "allow" as the system dialog would. */
    private static void grantStorage(Activity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Both permissions are reported as granted, then two seconds of looper time let the work
        // started by the grant run.
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Prints the visible texts, then draws the decor view into a bitmap when it has a size. A view
     * with zero width or height is skipped. The file is named after the activity class, so a later
     * run overwrites it.
     */
    private static void show(Activity activity) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts);
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
    }

    /**
     * Walks the view tree depth-first. A hidden view and its whole subtree are skipped, and empty
     * texts are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void downloadsScreenAskedForAfterLeavingTheAppShowsOnReturn() throws Exception {
        // The permissions are granted before the activity is built, so no request needs answering.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().showDownloads();
        shadowOf(Looper.getMainLooper()).idle();
        // turned with the downloads screen open, the screen comes back with the earlier one left in place
        controller.recreate();
        MainActivity main = controller.get();
        // the user leaves; the browser's download-manager tap answers 300 ms later, after the state is saved
        controller.pause().stop();
        main.showDownloads();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The same downloadsFragment must both be resumed and be the one found under the
        // "downloads" tag, so no second copy was added.
        assertTrue(main.downloadsFragment.isResumed());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("downloads") == main.downloadsFragment);
    }
}
