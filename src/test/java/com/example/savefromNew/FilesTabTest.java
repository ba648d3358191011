/*
 * Runs MainActivity's Files tab under Robolectric over files written to the storage Robolectric
 * provides, then reads what a user would see: shown TextViews in screen order, popup menus,
 * dialogs and started intents. Each test writes files with put and marks guides as seen where they
 * would get in the way. It then opens the activity with openFiles and polls with until while
 * background loads finish. RxJava errors are collected and must be empty after every test, and
 * each opened activity is torn down in tearDown.
 */
package com.example.savefromNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.browser.SearchFragment;
import app.data.model.DocumentModel;
import app.data.settings.PrefKeys;
import app.gallery.images.adapter.ImagesAdapter;
import app.ui.categories.CategoriesFragment;
import io.reactivex.plugins.RxJavaPlugins;

/** The Files tab of MainActivity, over files the tests put in external storage. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {
    /**
     * One day in milliseconds, used to space out modification times.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Holds the controllers opened by openFiles, so that closeApp and tearDown can end their
     * lifecycles.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();
    /**
     * Collects errors caught by the RxJava error handler; tearDown asserts that it is empty.
     */
    private final List<Throwable> crashes = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // an error no one handles ends the app on a device
        RxJavaPlugins.setErrorHandler(crashes::add);
        // as in a new process: no reload pending from an earlier test
        App.filesChangedLiveData = new MutableLiveData<>();
        App.downloadProgressLiveData = new MutableLiveData<>();
        App.itemsLiveData = new MutableLiveData<>();
        // FileProvider keeps the storage root of the first test that used it
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Activities are destroyed before RxJava is reset, so errors raised during teardown still
        // reach crashes.
        for (ActivityController<MainActivity> controller : opened) controller.pause().stop().destroy();
        RxJavaPlugins.reset();
        // Comparing with an empty list prints any collected errors in the failure message.
        assertEquals(new ArrayList<>(), crashes);
    }

    /**
     * Writes size zero bytes under the storage root, creating parent folders, and sets the
     * modification time that date sorts read.
     */
    private static void put(String path, int size, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(modified);
    }

    /** a, b and c: each of the six orders puts them differently. */
    private static void putAbc(String folder, String ext) throws Exception {
        // Expected orders: by name a, b, c; by date a (day 1), c (day 2), b (day 3); by size b
        // (1000), a (2000), c (3000). Each descending order is the reverse.
        long start = 1_600_000_000_000L;
        put(folder + "a." + ext, 2000, start + DAY);
        put(folder + "b." + ext, 1000, start + 3 * DAY);
        put(folder + "c." + ext, 3000, start + 2 * DAY);
    }

    private static void seen(PrefKeys... keys) {
        // Setting these flags to true skips first-run and guide screens that a test does not
        // exercise.
        for (PrefKeys key : keys) App.appSettings.preferences.edit().putBoolean(key.key, true).apply();
    }

    /**
     * Polls up to 300 rounds of idle plus a 20 ms sleep, about 6 s, then idles once more. It
     * returns the result instead of asserting, so a caller can also assert that the condition
     * never became true.
     */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private CategoriesFragment openFiles() throws InterruptedException {
        // setup creates, starts, resumes and shows the activity; the controller is kept for
        // teardown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        activity = controller.get();
        // The action_finished item opens the Files tab, after which the container holds
        // CategoriesFragment.
        activity.findViewById(R.id.action_finished).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (CategoriesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
    }

    private void closeApp() {
        opened.remove(0).pause().stop().destroy();
    }

    private static TabLayout tabs(CategoriesFragment files) {
        return files.requireView().findViewById(R.id.tabs);
    }

    private static View page(CategoriesFragment files, int tab) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>. A page that
        // is not created yet, or whose view was destroyed, yields null.
        Fragment page = files.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
        return page == null ? null : page.getView();
    }

    /** Shown texts with one of the endings, top to bottom and left to right. */
    private static List<String> texts(View root, String... endings) {
        List<View> found = new ArrayList<>();
        collect(root, found, endings);
        // Sorts by window y first, then x, so grid rows read in visual order.
        found.sort((a, b) -> {
            int[] p = new int[2], q = new int[2];
            a.getLocationInWindow(p);
            b.getLocationInWindow(q);
            return p[1] != q[1] ? Integer.compare(p[1], q[1]) : Integer.compare(p[0], q[0]);
        });
        List<String> texts = new ArrayList<>();
        for (View view : found) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    private static void collect(View view, List<View> found, String... endings) {
        // Hidden views and everything under them are skipped, so only text on screen is collected.
        if (view == null || !view.isShown()) return;
        if (view instanceof TextView) {
            // A view that matches several endings is added once for each match.
            for (String ending : endings) if (((TextView) view).getText().toString().endsWith(ending)) found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found, endings);
        }
    }

    /**
     * Climbs from the first shown text ending with title up to the RecyclerView's direct child,
     * which is the whole row. It throws if no such text is shown.
     */
    private static View row(View root, String title) {
        List<View> found = new ArrayList<>();
        collect(root, found, title);
        View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /**
     * Sends a down and an up event at the view's centre through the decor view, so any overlay
     * covering that point receives the touch, unlike with performClick.
     */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Invokes the listener of the latest popup menu for every item whose title matches the string
     * resource, without a touch.
     */
    private void choose(int title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sortBy(CategoriesFragment files, int title) {
        files.requireView().findViewById(R.id.sort).performClick();
        choose(title);
    }

    @Test
    public void guideOverlaysLeaveTheFirstVideoInSightAndTappable() throws Exception {
        put("Movies/a.mp4", 2000, 1_600_000_000_000L);
        put("Movies/b.mp4", 2000, 1_600_000_000_000L);
        put("Music/a.mp3", 2000, 1_600_000_000_000L);
        CategoriesFragment files = openFiles();
        // Waits until the guide is flagged as shown and at least one .mp4 name is on the videos
        // page.
        assertTrue(until(() -> files.guideShown && !texts(page(files, 0), ".mp4").isEmpty()));
        assertTrue(files.requireView().findViewById(R.id.guideBg).isShown());

        // The tap goes through the overlay onto the first video's thumbnail; it must start
        // VideoPlayerActivity and turn the guide overlay off.
        View firstVideo = row(page(files, 0), "a.mp4").findViewById(R.id.firstImage);
        assertTrue(firstVideo.isShown() && firstVideo.getHeight() > 0);
        shadowOf(activity).clearNextStartedActivities();
        tap(firstVideo);
        Intent played = shadowOf(activity).getNextStartedActivity();
        // A null intent gives a null component, so the assert fails with a message instead of a
        // NullPointerException.
        assertEquals(new ComponentName(activity, VideoPlayerActivity.class), played == null ? null : played.getComponent());
        assertFalse(App.appSettings.shouldShowGuideOverlay());
    }

    @Test
    public void documentsGuideGoesAwayOnceSeen() throws Exception {
        // Only FIRST_RUN is marked, so the documents guide is left to appear on tab 3.
        seen(PrefKeys.FIRST_RUN);
        put("Documents/a.pdf", 2000, 1_600_000_000_000L);
        CategoriesFragment files = openFiles();
        tabs(files).getTabAt(3).select();
        assertTrue(until(() -> files.guideShown));
        // Back dismisses the guide, and reopening the app then checks that the seen state was
        // stored.
        activity.onBackPressed();
        assertTrue(until(() -> !files.requireView().findViewById(R.id.guideBg).isShown()));
        closeApp();

        CategoriesFragment again = openFiles();
        tabs(again).getTabAt(3).select();
        assertTrue(until(() -> !texts(page(again, 3), ".pdf").isEmpty()));
        assertFalse(again.guideShown);
        assertFalse(page(again, 3).findViewById(R.id.guideBg).isShown());
    }

    /**
     * Pairs each sort label with the expected order of a, b and c, as laid out in putAbc.
     */
    private static final Object[][] ORDERS = {
            {R.string.sort_by_name, "abc"}, {R.string.sort_by_name_desc, "cba"},
            {R.string.sort_by_date, "acb"}, {R.string.sort_by_date_desc, "bca"},
            {R.string.sort_by_size, "bac"}, {R.string.sort_by_size_desc, "cab"}};

    /**
     * Builds the expected names from the letters and the ending; for example "bca" with .mp4 gives
     * b.mp4, c.mp4, a.mp4. It waits for that order, then asserts with the label and tab in the
     * message.
     */
    private void assertOrder(CategoriesFragment files, int tab, String ending, Object[] order) throws Exception {
        List<String> expected = new ArrayList<>();
        for (char c : ((String) order[1]).toCharArray()) expected.add(c + ending);
        tabs(files).getTabAt(tab).select();
        until(() -> expected.equals(shownNames(files, tab, ending)));
        assertEquals(activity.getString((int) order[0]) + " on tab " + tab, expected, shownNames(files, tab, ending));
    }

    private static List<String> shownNames(CategoriesFragment files, int tab, String ending) {
        View page = page(files, tab);
        // A missing page gives null, and every tab except images reads its shown texts.
        if (page == null || tab != 2) return page == null ? null : texts(page, ending);
        // the images grid shows no names
        List<String> names = new ArrayList<>();
        RecyclerView grid = page.findViewById(R.id.recycler);
        for (Object item : ((ImagesAdapter) grid.getAdapter()).getItems()) {
            // Null entries in the adapter's list are skipped.
            if (item != null) names.add(((DocumentModel) item).getDocument().name);
        }
        return names;
    }

    /**
     * A screen 1000 dp tall lets every list lay out all three rows, which texts needs because it
     * only collects shown views.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void eachSortItemOrdersEveryTabAsItsLabelSays() throws Exception {
        seen(PrefKeys.FIRST_RUN, PrefKeys.GUIDE_OVERLAY_SHOWN, PrefKeys.IMAGES_PLAYED, PrefKeys.DOCUMENTS_GUIDE_BG_SHOWN);
        // The same three names in three folders: the .mp4 files are expected under videos and
        // downloads, the .png files under images, and the root .pdf files under documents and all
        // files.
        putAbc("VideoDownloaderPro/", "mp4");
        putAbc("Pictures/", "png");
        putAbc("", "pdf");
        CategoriesFragment files = openFiles();
        // videos, images, documents, downloads, all files
        int[] tabs = {0, 2, 3, 4, 5};
        String[] endings = {".mp4", ".png", ".pdf", ".mp4", ".pdf"};
        // One sort choice is expected to apply to every tab, so each order is checked across all
        // five tabs before the next choice.
        for (Object[] order : ORDERS) {
            sortBy(files, (int) order[0]);
            for (int i = 0; i < tabs.length; i++) assertOrder(files, tabs[i], endings[i], order);
        }
    }

    @Test
    public void audiosListEveryFileInTheOrderOfEachSortItem() throws Exception {
        seen(PrefKeys.FIRST_RUN, PrefKeys.GUIDE_OVERLAY_SHOWN);
        putAbc("Music/", "mp3");
        CategoriesFragment files = openFiles();
        for (Object[] order : ORDERS) {
            sortBy(files, (int) order[0]);
            assertOrder(files, 1, ".mp3", order);
        }
    }

    @Test
    public void anEmptyTabMovesTheUserOnOnlyOnTheFirstRun() throws Exception {
        // FIRST_RUN is left unset, so this opening counts as the first run.
        seen(PrefKeys.DOCUMENTS_GUIDE_BG_SHOWN);
        put("a.pdf", 2000, 1_600_000_000_000L);
        CategoriesFragment files = openFiles();
        // videos, audios and images are empty: the first run lands on documents
        assertTrue(until(() -> tabs(files).getSelectedTabPosition() == 3));
        // images, beside documents, reloads empty and moves the pager on, off its own page
        sortBy(files, R.string.sort_by_name);
        assertTrue(until(() -> tabs(files).getSelectedTabPosition() == 4));
        closeApp();

        CategoriesFragment again = openFiles();
        sortBy(again, R.string.sort_by_name);
        // On a later run the selection must stay on tab 0, so until polls its full time and must
        // still report false.
        assertFalse(until(() -> tabs(again).getSelectedTabPosition() != 0));
    }

    @Test
    public void backInAllFilesGoesUpOneFolder() throws Exception {
        seen(PrefKeys.FIRST_RUN);
        // A single file two folders deep, so Back has a level to climb.
        put("Outer/Inner/x.dat", 10, 1_600_000_000_000L);
        CategoriesFragment files = openFiles();
        tabs(files).getTabAt(5).select();
        for (String folder : new String[]{"Outer", "Inner"}) {
            assertTrue(until(() -> !texts(page(files, 5), folder).isEmpty()));
            // Each folder is opened by clicking its row's clickable area, first Outer and then
            // Inner.
            row(page(files, 5), folder).findViewById(R.id.view_clickable_area).performClick();
        }
        assertTrue(until(() -> !texts(page(files, 5), "x.dat").isEmpty()));
        // Back goes up one level: x.dat disappears and Inner is listed again.
        activity.onBackPressed();
        assertTrue(until(() -> texts(page(files, 5), "x.dat").isEmpty() && !texts(page(files, 5), "Inner").isEmpty()));
    }

    /**
     * Opens search from the all-files tab, where SearchFragment replaces CategoriesFragment in the
     * container. It then waits until a result ending with result is shown.
     */
    private SearchFragment search(CategoriesFragment files, String query, String result) throws Exception {
        tabs(files).getTabAt(5).select();
        files.requireView().findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        // Only the text is set, so the search must run without any submit.
        search.searchEdit.setText(query);
        assertTrue(until(() -> !texts(search.requireView(), result).isEmpty()));
        return search;
    }

    @Test
    public void renamingASearchResultUpdatesItsRow() throws Exception {
        seen(PrefKeys.FIRST_RUN);
        put("Notes/old.txt", 300, 1_600_000_000_000L);
        CategoriesFragment files = openFiles();
        SearchFragment search = search(files, "old", "old.txt");
        row(search.requireView(), "old.txt").findViewById(R.id.image_view_kebab).performClick();
        choose(R.string.rename);
        // The rename dialog is found by its tag on the activity's fragment manager.
        DialogFragment rename = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment_tag_rename_file");
        ((EditText) rename.getDialog().findViewById(R.id.edit_text_file_name)).setText("new.txt");
        rename.getDialog().findViewById(R.id.text_view_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the renamed row remains, and opening it sends ACTION_VIEW with a URI ending in the
        // new name.
        assertEquals(Arrays.asList("new.txt"), texts(search.requireView(), ".txt"));
        row(search.requireView(), "new.txt").findViewById(R.id.view_clickable_area).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("new.txt", opened.getData().getLastPathSegment());
    }

    @Test
    public void filesUnderOneKibShowTheSmallestSize() throws Exception {
        seen(PrefKeys.FIRST_RUN);
        put("small.dat", 300, 1_600_000_000_000L);
        CategoriesFragment files = openFiles();
        tabs(files).getTabAt(5).select();
        assertTrue(until(() -> !texts(page(files, 5), "small.dat").isEmpty()));
        assertEquals(Arrays.asList("0.1 Mb \u2022"), texts(row(page(files, 5), "small.dat"), "Mb \u2022"));
        SearchFragment search = search(files, "small", "small.dat");
        assertEquals(Arrays.asList("0.1 Mb \u2022"), texts(row(search.requireView(), "small.dat"), "Mb \u2022"));
    }

    @Test
    public void aSharedVideosDialogComesBackAfterARotation() throws Exception {
        seen(PrefKeys.FIRST_RUN, PrefKeys.GUIDE_OVERLAY_SHOWN);
        put("Movies/a.mp4", 2000, 1_600_000_000_000L);
        CategoriesFragment files = openFiles();
        assertTrue(until(() -> !texts(page(files, 0), "a.mp4").isEmpty()));
        row(page(files, 0), "a.mp4").findViewById(R.id.firstMenu).performClick();
        // The share item sits in a popup window, reached through the latest one the shadow
        // application recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation does. The sharing dialog must
        // come back in the new CategoriesFragment's child manager, still listing a.mp4.
        activity = opened.get(0).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        CategoriesFragment again = (CategoriesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        DialogFragment sharing = (DialogFragment) again.getChildFragmentManager().findFragmentByTag("dialog_fragment_tag_confirm_sharing");
        assertEquals(Arrays.asList("a.mp4"), texts(sharing.getDialog().getWindow().getDecorView(), "a.mp4"));
    }

    @Test
    public void aDownloadStartingOnTheEmptyVideosTabHidesItsEmptyState() throws Exception {
        seen(PrefKeys.FIRST_RUN, PrefKeys.GUIDE_OVERLAY_SHOWN);
        CategoriesFragment files = openFiles();
        // Waits until the videos page exists and shows its empty-state view.
        assertTrue(until(() -> page(files, 0) != null && page(files, 0).findViewById(R.id.emptyState).isShown()));
        app.data.model.DownloadItem item = new app.data.model.DownloadItem("http://127.0.0.1/clip.mp4", "", "clip.mp4", "MP4", false, "clip", null, 1000, "0", false);
        // postValue delivers on the main looper, which until idles. The progress entry for
        // clip.mp4 must appear as a row and hide the empty state.
        App.downloadProgressLiveData.postValue(new app.data.model.DownloadedLiveDataObject(10, "clip.mp4", 1000, 0, item));
        assertTrue(until(() -> !texts(page(files, 0), "clip.mp4").isEmpty()));
        assertFalse(page(files, 0).findViewById(R.id.emptyState).isShown());
    }

    @Test
    public void aSortAfterComingBackToImagesCountsOneVisit() throws Exception {
        seen(PrefKeys.FIRST_RUN, PrefKeys.IMAGES_PLAYED);
        put("Pictures/a.png", 2000, 1_600_000_000_000L);
        CategoriesFragment files = openFiles();
        tabs(files).getTabAt(2).select();
        assertTrue(until(() -> !shownNames(files, 2, ".png").isEmpty()));
        // two pages on, one at a time: the images page's view goes
        tabs(files).getTabAt(3).select();
        tabs(files).getTabAt(4).select();
        assertTrue(until(() -> page(files, 2) == null));
        tabs(files).getTabAt(2).select();
        assertTrue(until(() -> page(files, 2) != null && !shownNames(files, 2, ".png").isEmpty()));
        // The count must rise by exactly one after the sort. The extra sleep and idle give a
        // second increment time to show before the final check.
        int visits = App.appSettings.imageVisitCount();
        sortBy(files, R.string.sort_by_name);
        assertTrue(until(() -> App.appSettings.imageVisitCount() > visits));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(visits + 1, App.appSettings.imageVisitCount());
    }

    private View openFolder(CategoriesFragment files, String folder, String shown) throws Exception {
        tabs(files).getTabAt(5).select();
        assertTrue(until(() -> !texts(page(files, 5), folder).isEmpty()));
        row(page(files, 5), folder).findViewById(R.id.view_clickable_area).performClick();
        assertTrue(until(() -> !texts(page(files, 5), shown).isEmpty()));
        return page(files, 5);
    }

    /**
     * Fills the latest dialog's name field when a name is given, then clicks the button by id and
     * idles.
     */
    private static void answer(int button, String name) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (name != null) ((EditText) dialog.findViewById(R.id.edit_text_file_name)).setText(name);
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMenuOnTheLastRowDoesNothingOnceTheListShrank() throws Exception {
        seen(PrefKeys.FIRST_RUN);
        put("Box/a.dat", 10, 1_600_000_000_000L);
        put("Box/b.dat", 10, 1_600_000_000_000L + DAY);
        CategoriesFragment files = openFiles();
        // Names are taken as shown, top row first. The menu of the second row is opened and kept,
        // and only then is the first row deleted.
        List<String> shown = texts(openFolder(files, "Box", ".dat"), ".dat");
        row(page(files, 5), shown.get(1)).findViewById(R.id.constraint_layout_kebab).performClick();
        PopupMenu last = ShadowPopupMenu.getLatestPopupMenu();
        row(page(files, 5), shown.get(0)).findViewById(R.id.constraint_layout_kebab).performClick();
        choose(R.string.delete);
        answer(R.id.text_view_delete, null);
        // Every item of the stale menu is clicked after its row moved up; none of them may act on
        // the remaining file.
        for (int i = 0; i < last.getMenu().size(); i++) shadowOf(last).getOnMenuItemClickListener().onMenuItemClick(last.getMenu().getItem(i));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the file that was second remains.
        assertEquals(shown.subList(1, 2), texts(page(files, 5), ".dat"));
    }

    @Test
    public void renamingOntoAFileTheListDoesNotShowKeepsBoth() throws Exception {
        seen(PrefKeys.FIRST_RUN, PrefKeys.DOCUMENTS_GUIDE_BG_SHOWN);
        put("Notes/a.pdf", 10, 1_600_000_000_000L);
        put("Notes/keep.dat", 20, 1_600_000_000_000L);
        CategoriesFragment files = openFiles();
        tabs(files).getTabAt(3).select();
        assertTrue(until(() -> !texts(page(files, 3), "a.pdf").isEmpty()));
        row(page(files, 3), "a.pdf").findViewById(R.id.viewClickAreaMenu).performClick();
        choose(R.string.rename);
        // Renaming a.pdf onto keep.dat, which the documents tab does not list, must leave a.pdf
        // shown.
        answer(R.id.text_view_ok, "keep.dat");
        assertEquals(Arrays.asList("a.pdf"), texts(page(files, 3), ".pdf", ".dat"));

        // The same rename is tried from search, and afterwards keep.dat must still hold its own 20
        // bytes.
        SearchFragment search = search(files, "a.pd", "a.pdf");
        row(search.requireView(), "a.pdf").findViewById(R.id.image_view_kebab).performClick();
        choose(R.string.rename);
        answer(R.id.text_view_ok, "keep.dat");
        assertEquals(Arrays.asList("a.pdf"), texts(search.requireView(), ".pdf", ".dat"));
        assertEquals(20, new File(Environment.getExternalStorageDirectory(), "Notes/keep.dat").length());
    }

    @Test
    public void theDeleteDialogSurvivesARotation() throws Exception {
        seen(PrefKeys.FIRST_RUN);
        put("Box/a.dat", 10, 1_600_000_000_000L);
        CategoriesFragment files = openFiles();
        row(openFolder(files, "Box", "a.dat"), "a.dat").findViewById(R.id.constraint_layout_kebab).performClick();
        choose(R.string.delete);
        // Rebuilding the activity while the delete dialog is open must not delete the file.
        activity = opened.get(0).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Box/a.dat").exists());
    }

    /**
     * The tall screen lets every row inside Dst be laid out and shown.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void copyKeepsANumberedCopyAndMoveTakesTheWholeFolder() throws Exception {
        seen(PrefKeys.FIRST_RUN);
        File root = Environment.getExternalStorageDirectory();
        put("clip.dat", 10, 1_600_000_000_000L);
        put("Dst/clip(1).dat", 20, 1_600_000_000_000L);
        put("Dst/Box/Inner/x.dat", 10, 1_600_000_000_000L);
        put("Dst/Sub/y.dat", 10, 1_600_000_000_000L);
        CategoriesFragment files = openFiles();
        tabs(files).getTabAt(5).select();
        assertTrue(until(() -> !texts(page(files, 5), "clip.dat").isEmpty()));
        row(page(files, 5), "clip.dat").findViewById(R.id.constraint_layout_kebab).performClick();
        // Copying clip.dat into Dst, where clip(1).dat already exists, must create clip(2).dat and
        // leave clip(1).dat at 20 bytes.
        choose(R.string.copy_to);
        openFolder(files, "Dst", "clip(1).dat");
        activity.findViewById(R.id.text_view_copy).performClick();
        assertTrue(until(() -> !texts(page(files, 5), "clip(2).dat").isEmpty()));
        assertEquals(20, new File(root, "Dst/clip(1).dat").length());

        // Box is a row inside Dst, which is still open after the copy.
        row(page(files, 5), "Box").findViewById(R.id.constraint_layout_kebab).performClick();
        choose(R.string.move_to);
        openFolder(files, "Sub", "y.dat");
        activity.findViewById(R.id.text_view_paste).performClick();
        // The move must remove Dst/Box and rebuild its whole tree under Dst/Sub.
        assertTrue(until(() -> !new File(root, "Dst/Box").exists()));
        assertTrue(new File(root, "Dst/Sub/Box/Inner/x.dat").exists());
    }

    @Test
    public void searchDeletesAFolderWithItsSubfolders() throws Exception {
        seen(PrefKeys.FIRST_RUN);
        put("Crate/Inner/x.dat", 10, 1_600_000_000_000L);
        // The query Crat matches the folder, and deleting it from the search menu must remove
        // Crate together with Inner and x.dat.
        SearchFragment search = search(openFiles(), "Crat", "Crate");
        row(search.requireView(), "Crate").findViewById(R.id.image_view_kebab).performClick();
        choose(R.string.delete);
        answer(R.id.text_view_delete, null);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Crate").exists());
    }

    @Test
    public void aSearchRowWithoutResolutionShowsNoneFromTheRowBefore() throws Exception {
        seen(PrefKeys.FIRST_RUN);
        put("Clips/hd.mp4", 10, 1_600_000_000_000L);
        put("Clips/sd.mp4", 10, 1_600_000_000_000L);
        // Only hd.mp4 gets a height, 720, which is shown as 720p. After switching the query to sd,
        // no 720p label may carry over from the earlier row.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(new File(Environment.getExternalStorageDirectory(), "Clips/hd.mp4").getPath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        SearchFragment search = search(openFiles(), "hd", "720p");
        search.searchEdit.setText("sd");
        assertTrue(until(() -> !texts(search.requireView(), "sd.mp4").isEmpty()));
        assertEquals(new ArrayList<>(), texts(search.requireView(), "720p"));
    }
}
