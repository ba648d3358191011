/*
 * Runs AnalyticsLogger under Robolectric and checks where one event ends up: the Firebase
 * Analytics instance, the app's global Tracker and, when the show-logs flag is set, JSON arrays
 * stored under firebase_logs and ga_logs. Both tests read the shared_prefs_events preferences
 * file, where the flag, the logs and the first-run marker all live.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.example.savefromNew.App;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);

    @Test
    public void eventReachesFirebaseAndTrackerAndLocalLogWhenShown() {
        // commit writes the flag synchronously, so it is stored before the logger is created and
        // used.
        prefs.edit().putBoolean("shared_prefs_show_analytic_logs", true).commit();
        AnalyticsLogger logger = new AnalyticsLogger(context);
        // The seventh argument, "true", is expected back as custom dimension 5: as &cd5 in the
        // tracker hit and as mGACustomDimen5 in the stored log. The second event passes null in
        // that place.
        logger.trackEvent("browser", "show", "browser", "browser", "show", "label", "true", 5);
        logger.trackEvent("files", "open", "tab", "files", "open", "pdf", null, 0);

        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(context);
        assertEquals("files", firebase.events.get(firebase.events.size() - 1).first);
        assertEquals("open", firebase.events.get(firebase.events.size() - 1).second.getString("tab"));
        Tracker tracker = ((App) context).getGlobalTracker();
        // With one hit per event, size() - 2 is the browser event's hit, because the files event
        // added the last one.
        Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 2);
        assertEquals("browser", hit.get("&ec"));
        assertEquals("true", hit.get("&cd5"));

        // Both events are stored in call order, so index 1 is the files event and index 0 is the
        // browser event.
        JsonArray firebaseLogs = JsonParser.parseString(prefs.getString("firebase_logs", "")).getAsJsonArray();
        assertEquals(2, firebaseLogs.size());
        assertEquals("open", firebaseLogs.get(1).getAsJsonObject().get("mFirebaseValue").getAsString());
        JsonArray gaLogs = JsonParser.parseString(prefs.getString("ga_logs", "")).getAsJsonArray();
        assertEquals("true", gaLogs.get(0).getAsJsonObject().get("mGACustomDimen5").getAsString());
        assertEquals("pdf", gaLogs.get(1).getAsJsonObject().get("mGALabel").getAsString());
    }

    @Test
    public void nothingIsStoredWithLogsOff() {
        // The show-logs flag is never set in this test, so neither log key may be written, yet
        // trackEvent still records the first-run flag.
        new AnalyticsLogger(context).trackEvent("browser", "show", "browser", "browser", "show", "label", null, 0);
        assertFalse(prefs.contains("firebase_logs"));
        assertFalse(prefs.contains("ga_logs"));
        assertTrue(prefs.getBoolean("shared_prefs_event_first_run", false));
    }
}
