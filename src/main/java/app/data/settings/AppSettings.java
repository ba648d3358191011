package app.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.model.SortOrder;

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
        return SortOrder.values()[preferences.getInt(PrefKeys.SORT_ORDER.key, SortOrder.DATE_DESC.ordinal())];
    }

    public void setSortOrder(SortOrder sortOrder) {
        preferences.edit().putInt(PrefKeys.SORT_ORDER.key, sortOrder.ordinal()).apply();
    }
}
