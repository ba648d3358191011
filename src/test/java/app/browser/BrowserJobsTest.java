/*
 * Drives MainActivity's browser tab end to end under Robolectric. A NanoHTTPD server on a loopback
 * port serves pages and media from the site map, and a LinkInfoServer built on that address
 * answers the app's link-info API. The test plays the hidden WebView's part: it fetches the result
 * page from the app's own Server and hands the JSON inside it to the page's android bridge. Each
 * test puts pages in the map, navigates with go, calls answer to get the detection result, then
 * checks the download button, the chosen link or the saved file.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.service.DownloadService;
import com.example.savefromNew.service.Server;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.api.LinkInfoServer;
import fi.iki.elonen.NanoHTTPD;

/** The browser tab's jobs: a site served from loopback, the link-info stand-in, the test in the WebView's part. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
    /**
     * GRANTED holds one zero per STORAGE entry, and zero is PackageManager.PERMISSION_GRANTED.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {0, 0};
    /**
     * Typed addresses use this host, but the first test expects the detected link on the loopback
     * port rather than on this host.
     */
    private static final String SITE = "https://vimeo.com";
    /**
     * The asset name the tutorial download is expected to copy into VideoDownloaderPro, byte for
     * byte.
     */
    private static final String SAMPLE = "VDP - Private Office Documents Pro File Manager HD - Sample video to download.mp4";
    /**
     * Maps a request path to its body. A path that is not in the map gets an empty body with
     * status 200.
     */
    private final Map<String, byte[]> site = new HashMap<>();
    /**
     * Seeded random bodies of different sizes (30000 and 10000 bytes) let a saved file be matched
     * to the variant it came from.
     */
    private final byte[] hd = bytes(1, 30000);
    private final byte[] sd = bytes(2, 10000);
    private NanoHTTPD pages;
    private LinkInfoServer linkInfo;
    private String vmName;
    private App app;
    private SharedPreferences prefs;
    private MainActivity activity;

    private static byte[] bytes(int seed, int size) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back with getListeningPort. Every
        // response is labelled text/html, whatever the path.
        pages = new NanoHTTPD("127.0.0.1", 0) {
            @Override public Response serve(IHTTPSession session) {
                byte[] body = site.getOrDefault(session.getUri(), new byte[0]);
                return newFixedLengthResponse(Response.Status.OK, "text/html", new ByteArrayInputStream(body), body.length);
            }
        };
        pages.start();
        site.put("/clip-hd.mp4", hd);
        site.put("/clip-sd.mp4", sd);
        // One source is absolute and one is relative; relative to /clip, clip-sd.mp4 resolves to
        // /clip-sd.mp4, so both point at the server root.
        site.put("/clip", page("Clip", "<video><source src=\"/clip-hd.mp4\"><source src=\"clip-sd.mp4\"></video>"));
        // The link-info server is built on the pages' base address, which is why the links it
        // reports are expected on the loopback port.
        linkInfo = new LinkInfoServer("http://127.0.0.1:" + pages.getListeningPort());
        linkInfo.start();
        // The VM name is saved so tearDown can restore it for later tests in the same JVM.
        vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik"); // Retrofit answers on the main thread, as on a device
        app = (App) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("shared_prefs_events", 0);
        // Both base URL keys point at the link-info server. apply is enough here because the
        // activity is only built later in this same process.
        prefs.edit().putString("api_base_url", linkInfo.baseUrl()).putString("api_base_url_facebook", linkInfo.baseUrl()).apply();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request code 2 is answered as granted during startup; the download test answers request
        // code 1 the same way.
        activity.onRequestPermissionsResult(2, STORAGE, GRANTED);
        // One second of main-looper time lets delayed startup posts run.
        idleFor(1);
    }

    @After
    public void tearDown() {
        // Restores the VM name changed in setUp and stops both servers so their ports are freed.
        System.setProperty("java.vm.name", vmName);
        linkInfo.stop();
        pages.stop();
    }

    private static byte[] page(String title, String body) {
        return ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Advances the main looper's clock, so delayed posts that fall due within the span also run,
     * which a plain idle would not do.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 s, and idles the main looper each round so that
     * callbacks posted from background threads get to run. The final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Pastes the address into the address field on screen (the home page's submits a paste) and presses Done. */
    private void go(String path) {
        // Only the home view's visibility is checked; when it is hidden, the browser screen's own
        // url field is used instead.
        View home = activity.findViewById(R.id.browserHome);
        if (home.isShown()) {
            ((EditText) home.findViewById(R.id.url)).setText(SITE + path);
            return;
        }
        EditText field = activity.findViewById(R.id.browserScreen).findViewById(R.id.url);
        field.setText(SITE + path);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * The hidden WebView's part: once the app loads mobile_script.html, its frame holds the result page that the app's
     * Server serves, whose script calls sf.videoResult.show(param); the page's script then calls android.getInfo(JSON.stringify(param)).
     */
    private void answer() throws Exception {
        // The hidden WebView is the one the app uses for detection; it is separate from the
        // visible webView.
        ShadowWebView hidden = shadowOf((WebView) activity.findViewById(R.id.webViewForDownloading));
        // Waits until the app has loaded the detection script from its local server address.
        waitFor(() -> "http://localhost:8080/android_asset/mobile_script.html".equals(hidden.getLastLoadedUrl()));
        // Without this reset, a second answer call would pass its wait at once on the earlier
        // load.
        ReflectionHelpers.setField(hidden, "lastUrl", null); // so the next page's load is seen
        // the frame's request, asked of the app's Server itself (port 8080 may be another test JVM's)
        NanoHTTPD.IHTTPSession frame = (NanoHTTPD.IHTTPSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NanoHTTPD.IHTTPSession.class}, (proxy, method, args) ->
                        method.getName().equals("getUri") ? "/android_asset/savefrom_response.html" : null);
        // The proxy answers getUri with the result page path and returns null for every other
        // method.
        String result;
        try (InputStream in = Server.instance.serve(frame).getData()) {
            result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the text between the first .show( and the last ); as the param literal, where + 6
        // skips .show( itself. Gson parsing and toString then turn it into strict JSON, the form
        // JSON.stringify would give.
        String param = result.substring(result.indexOf(".show(") + 6, result.lastIndexOf(");"));
        ((BrowserFragment.ScriptBridge) hidden.getJavascriptInterface("android")).getInfo(JsonParser.parseString(param).toString());
        // Idling lets the main-thread work that follows getInfo finish before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BrowserFragment browser() {
        // The cast fails if a fragment other than the browser occupies the main container.
        return (BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
    }

    @Test
    public void detectedMediaLabelTheDownloadButtonAndTheQualityPicksTheLink() throws Exception {
        site.put("/two", page("Two", "<video src=\"/clip-hd.mp4\"></video><p>and</p><video src=\"/clip-sd.mp4\"></video>"));
        site.put("/pics", page("Pics", "<a href=\"/a.jpg\">a</a> <a href=\"b.jpg\">b</a> <a href=\"/clip\">page</a>"));
        site.put("/text", page("Text", "<p>No media here</p><a href=\"/clip\">clip</a>"));
        site.put("/a.jpg", bytes(3, 500));
        site.put("/b.jpg", bytes(4, 700));
        Button download = activity.findViewById(R.id.download);
        // Quality 0 is expected to pick the hd source on /clip, and quality 1 the sd source.
        prefs.edit().putInt("shared_prefs_quality", 0).apply(); // max quality
        go("/clip");
        answer();
        assertTrue(download.isShown());
        assertEquals("Download", download.getText().toString());
        // The hd source is chosen, with the loopback server as its host, not the typed site.
        assertEquals("http://127.0.0.1:" + pages.getListeningPort() + "/clip-hd.mp4", browser().getSelectedDownload().url);

        prefs.edit().putInt("shared_prefs_quality", 1).apply(); // max speed
        // Refresh reloads /clip, so a fresh detection runs under the new quality setting.
        activity.findViewById(R.id.refresh).performClick();
        answer();
        assertTrue(browser().getSelectedDownload().url.endsWith("/clip-sd.mp4"));
        // 10000 is the length of the sd body the server returned.
        assertEquals(10000, browser().getSelectedDownload().fileSize);

        go("/two");
        answer();
        // Two videos on one page label the button as a playlist, two image links give a count of
        // files, and a page with only a link to another page hides the button.
        assertEquals("Download playlist", download.getText().toString());
        go("/pics");
        answer();
        assertEquals("Download 2 files", download.getText().toString());
        go("/text");
        answer();
        assertFalse(download.isShown());
    }

    @Test
    public void downloadSavesTheShownPagesVideoOnly() throws Exception {
        // The gallery has a video, a link to the sd file and a link to /clip. After navigating to
        // /clip, the download must save only that page's video.
        site.put("/gallery", page("Gallery", "<video src=\"/clip-hd.mp4\"></video><a href=\"/clip-sd.mp4\">sd</a><a href=\"/clip\">clip</a>"));
        go("/gallery");
        answer();
        assertEquals("Download playlist", ((Button) activity.findViewById(R.id.download)).getText().toString());
        // a tap on the page's link to /clip: the WebView asks the app's client first
        WebView webView = activity.findViewById(R.id.webView);
        // false means the app leaves the load to the WebView instead of handling the link itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SITE + "/clip"));
        // The load of /clip starts another detection, answered here before the click.
        answer();
        activity.findViewById(R.id.download).performClick();
        // Request code 1 answers the permission request made by the download click.
        activity.onRequestPermissionsResult(1, STORAGE, GRANTED); // the system's answer to the app's request
        Intent started = shadowOf(app).getNextStartedService();
        // The started intent is run through a real DownloadService; startCommand(0, 1) passes
        // flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // The file name joins the page title, Clip, and the source file name with " - ".
        File saved = new File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro/Clip - clip-sd.mp4");
        waitFor(saved::exists);
        // Matching the sd bytes and finding no further started service show that exactly one video
        // was saved.
        assertArrayEquals(sd, Files.readAllBytes(saved.toPath()));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void howToDownloadRunsTheTutorial() throws Exception {
        // The guide button loads a fixed post address in the visible WebView.
        activity.findViewById(R.id.showGuide).performClick();
        assertEquals("https://m.facebook.com/story.php?story_fbid=1000000000000000&id=100000000000000",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // After two seconds, both the download button and the guide background must be shown.
        idleFor(2);
        assertTrue(activity.findViewById(R.id.download).isShown());
        assertTrue(activity.findViewById(R.id.guideBg).isShown());
        // This download copies the bundled asset within one second of looper time, with no service
        // run by the test.
        activity.findViewById(R.id.download).performClick();
        idleFor(1);
        byte[] sample;
        try (InputStream in = app.getAssets().open(SAMPLE)) {
            sample = in.readAllBytes();
        }
        assertArrayEquals(sample, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro/" + SAMPLE).toPath()));
        assertEquals("Downloaded: " + SAMPLE, ((TextView) activity.findViewById(R.id.snakeBarText)).getText().toString());
        assertTrue(activity.findViewById(R.id.snakeBar).isShown());
        // Two more seconds bring up the downloaded guide.
        idleFor(2);
        assertTrue(activity.findViewById(R.id.downloadedGuide).isShown());
    }

    @Test
    public void aFailedPartOfThePageLeavesThePageShown() {
        go("/clip");
        WebView webView = activity.findViewById(R.id.webView);
        // Every method of this proxy returns false, so isForMainFrame is false and the error
        // belongs to a subresource.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false); // not the main frame
        shadowOf(webView).getWebViewClient().onReceivedError(webView, image, new WebResourceError() {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP, which matches the name-not-resolved
            // description.
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // The browser screen stays shown, so a subresource error does not take the user off the
        // page.
        assertTrue(activity.findViewById(R.id.browserScreen).isShown());
    }

    @Test
    public void editingTheHomeAddressSubmitsNothing() {
        EditText field = activity.findViewById(R.id.browserHome).findViewById(R.id.url);
        // Typing one character at a time, then deleting and replacing text, mimics keyboard edits;
        // none of these edits may leave the home view.
        for (char c : "vimeo".toCharArray()) field.append(String.valueOf(c));
        // Deleting 2 to 5 from "vimeo" leaves "vi", and replacing 0 to 2 then gives "vimeo.com".
        field.getText().delete(2, 5); // a selection deleted
        field.getText().replace(0, 2, "vimeo.com"); // the keyboard's word over the one it composed
        assertEquals("vimeo.com", field.getText().toString());
        assertTrue(activity.findViewById(R.id.browserHome).isShown());
    }
}
