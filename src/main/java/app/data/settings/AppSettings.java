package app.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.model.SortOrder;
import app.gallery.images.TabType;

/**
 * The app's settings, kept in the "prefs" preferences file.
 */
public class AppSettings {
    public final Context context;
    public final SharedPreferences preferences;

    public AppSettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public SortOrder getSortOrder() {
        return SortOrder.values()[preferences.getInt(PrefKeys.SORT_ORDER.key, SortOrder.DATE.ordinal())];
    }

    public void setSortOrder(SortOrder sortOrder) {
        preferences.edit().putInt(PrefKeys.SORT_ORDER.key, sortOrder.ordinal()).apply();
    }
    /** The newest file date seen on a category tab; the tab's badge counts files newer than it. */
    public void lastItemDate(PrefKeys key, long date) {
        preferences.edit().putLong(key.key, date).apply();
    }

    /** The images tab groups and sorts by the sort order, read as a TabType. */
    public TabType tabType() {
        return TabType.values()[getSortOrder().ordinal()];
    }

    private int count(PrefKeys key) {
        return preferences.getInt(key.key, 0);
    }

    private void increment(PrefKeys key) {
        preferences.edit().putInt(key.key, count(key) + 1).apply();
    }

    private void setFlag(PrefKeys key) {
        preferences.edit().putBoolean(key.key, true).apply();
    }

    public int imageVisitCount() {
        return count(PrefKeys.IMAGES_VISITS);
    }

    public void onListShown() {
        increment(PrefKeys.IMAGES_VISITS);
    }

    public int guideShownCount() {
        return count(PrefKeys.IMAGES_GUIDE_SHOWN);
    }

    public void onImagePlayed() {
        increment(PrefKeys.IMAGES_GUIDE_SHOWN);
    }

    public boolean shouldShowGuideBg() {
        return !preferences.getBoolean(PrefKeys.IMAGES_PLAYED.key, false);
    }

    public void onPlayStarted() {
        setFlag(PrefKeys.IMAGES_PLAYED);
    }

    public int getDocumentsGuideShows() {
        return count(PrefKeys.DOCUMENTS_GUIDE_SHOWS);
    }

    public void onGuideDismissed() {
        increment(PrefKeys.DOCUMENTS_GUIDE_SHOWS);
    }

    public int getDownloadsGuideShows() {
        return count(PrefKeys.DOWNLOADS_GUIDE_SHOWS);
    }

    public void onDocumentsDownloaded() {
        increment(PrefKeys.DOWNLOADS_GUIDE_SHOWS);
    }

    public boolean shouldShowGuideBackground() {
        return !preferences.getBoolean(PrefKeys.DOCUMENTS_GUIDE_BG_SHOWN.key, false);
    }

    public void onGuideShown() {
        setFlag(PrefKeys.DOCUMENTS_GUIDE_BG_SHOWN);
    }

    /** Media tabs: the floating guide is offered while the lists were shown fewer than 3 times. */
    public int getMediaListShowCount() {
        return count(PrefKeys.LAUNCH_COUNT);
    }

    public void onMediaListShown() {
        increment(PrefKeys.LAUNCH_COUNT);
    }

    /** Closes of the media tabs' floating guide and plays from the tabs; from 2 on the guide is not offered. */
    public int getGuideCloseCount() {
        return count(PrefKeys.GUIDE_CLOSE_COUNT);
    }

    public void onGuideClosed() {
        increment(PrefKeys.GUIDE_CLOSE_COUNT);
    }

    public void onMediaPlayed() {
        increment(PrefKeys.GUIDE_CLOSE_COUNT);
    }

    /** The shading over the media lists stays until a file is played from it. */
    public boolean shouldShowGuideOverlay() {
        return !preferences.getBoolean(PrefKeys.GUIDE_OVERLAY_SHOWN.key, false);
    }

    public void hideGuideOverlay() {
        setFlag(PrefKeys.GUIDE_OVERLAY_SHOWN);
    }
}
