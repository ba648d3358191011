/*
 * Sends analytics events to Firebase Analytics and to a Google Analytics tracker. While
 * shared_prefs_show_analytic_logs is true, it also keeps a readable history of them in
 * preferences. The constructor gets both clients, then sends a system firstrun hit if the
 * first-run flag is unset and sets it. trackEvent logs the Firebase event, sends the matching
 * tracker hit and always ends in recordLog. recordLog rebuilds each history from its stored JSON,
 * appends the new entry and writes it back through LogBuffer.
 */
package app.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import app.data.model.FirebaseLog;
import app.data.model.GaLog;
import app.util.FileUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.example.savefromNew.App;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AnalyticsLogger {
    /**
     * Opened on shared_prefs_events, the same preference file that the download notification, mini
     * player and network receiver use.
     */
    public SharedPreferences prefs;
    public Tracker tracker;
    /**
     * Holds the working Firebase and GA lists plus scratch dimension fields; recordLog replaces
     * both lists on each call, so no list survives between calls.
     */
    public LogBuffer logBuffer;
    public FirebaseAnalytics analytics;

    public AnalyticsLogger(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        // The application object must be an App, or this cast throws ClassCastException.
        tracker = ((App) context.getApplicationContext()).getGlobalTracker();
        logBuffer = new LogBuffer();
        prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("shared_prefs_event_first_run", false)) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            // Dimension 1 carries the tracker's cid_adjust_events value here and in both hits that
            // trackEvent builds.
            eventBuilder.setCustomDimension(1, tracker.get("cid_adjust_events"));
            // &ec, &ea and &el are the hit's event category, action and label parameters.
            eventBuilder.set("&ec", "system");
            eventBuilder.set("&ea", "firstrun");
            eventBuilder.set("&el", "true");
            tracker.send(eventBuilder.build());
            // Set only after the send, so later constructions skip the firstrun hit unless the
            // preference file is cleared.
            FileUtils.putBoolean(prefs, "shared_prefs_event_first_run", true);
        }
    }

    /**
     * Nothing is stored unless shared_prefs_show_analytic_logs is true. dimensionIndex chooses
     * which of custom dimensions 2 to 5 gets dimensionValue in the new GA entry; any other index,
     * such as 1, leaves all four null.
     */
    public final void recordLog(int dimensionIndex, String dimensionValue, String firebaseLogWord, String firebaseLogParam, String firebaseLogValue, String gaCategory, String gaAction, String gaLabel) {
        // Only the time of day is kept, for example 14:03:07.
        String clockTime = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
        String customDimensionValue2 = null;
        String customDimensionValue3 = null;
        String customDimensionValue4 = null;
        String customDimensionValue5 = null;
        switch (dimensionIndex) {
            case 2:
                customDimensionValue2 = dimensionValue;
                break;
            case 3:
                customDimensionValue3 = dimensionValue;
                break;
            case 4:
                customDimensionValue4 = dimensionValue;
                break;
            case 5:
                customDimensionValue5 = dimensionValue;
                break;
        }
        logBuffer.firebaseLogs = new ArrayList<>();
        logBuffer.gaLogs = new ArrayList<>();
        if (prefs.getBoolean("shared_prefs_show_analytic_logs", false)) {
            // Stored logs are reloaded from JSON and the new entry is appended
            if (!prefs.getString("firebase_logs", "").equals("")) {
                String storedLogs = prefs.getString("firebase_logs", "");
                // The stored text must parse as a JSON array, or Gson throws here.
                JsonArray storedArray = new JsonParser().parse(storedLogs).getAsJsonArray();
                for (int i = 0; i < storedArray.size(); i++) {
                    JsonObject entry = storedArray.get(i).getAsJsonObject();
                    // toString gives the element's JSON text, so string values keep their quotes
                    // until they reach logBuffer.clean; a missing key gives null.
                    String time = entry.get("mTime") != null ? entry.get("mTime").toString() : null;
                    String category = entry.get("mFirebaseCategory") != null ? entry.get("mFirebaseCategory").toString() : null;
                    String parameter = entry.get("mFirebaseParameter") != null ? entry.get("mFirebaseParameter").toString() : null;
                    String value = entry.get("mFirebaseValue") != null ? entry.get("mFirebaseValue").toString() : null;
                    logBuffer.firebaseLogs.add(new FirebaseLog(logBuffer.clean(time), logBuffer.clean(category),
                            logBuffer.clean(parameter), logBuffer.clean(value)));
                }
                logBuffer.firebaseLogs.add(new FirebaseLog(clockTime, firebaseLogWord, firebaseLogParam, firebaseLogValue));
                // Each history is saved by its own call: the GA slot is null here, and the
                // Firebase slot is null at the GA saves below.
                logBuffer.saveLogs(prefs, logBuffer.firebaseLogs, null);
            } else {
                logBuffer.firebaseLogs.add(new FirebaseLog(clockTime, firebaseLogWord, firebaseLogParam, firebaseLogValue));
                logBuffer.saveLogs(prefs, logBuffer.firebaseLogs, null);
            }
            if (!prefs.getString("ga_logs", "").equals("")) {
                // When a GA history is already stored and gaCategory is null, no GA entry is
                // appended or saved, so such a call adds nothing to that history.
                if (gaCategory != null) {
                    String storedLogs = prefs.getString("ga_logs", "");
                    JsonArray storedArray = new JsonParser().parse(storedLogs).getAsJsonArray();
                    for (int i = 0; i < storedArray.size(); i++) {
                        JsonObject entry = storedArray.get(i).getAsJsonObject();
                        String time = entry.get("mTime") != null ? entry.get("mTime").toString() : null;
                        String category = entry.get("mGACategory") != null ? entry.get("mGACategory").toString() : null;
                        String action = entry.get("mGAAction") != null ? entry.get("mGAAction").toString() : null;
                        String label = entry.get("mGALabel") != null ? entry.get("mGALabel").toString() : null;
                        if (entry.get("mGACustomDimen2") != null) {
                            logBuffer.customDimension2 = entry.get("mGACustomDimen2").toString();
                        }
                        if (entry.get("mGACustomDimen3") != null) {
                            logBuffer.customDimension3 = entry.get("mGACustomDimen3").toString();
                        }
                        if (entry.get("mGACustomDimen4") != null) {
                            logBuffer.customDimension4 = entry.get("mGACustomDimen4").toString();
                        }
                        if (entry.get("mGACustomDimen5") != null) {
                            logBuffer.customDimension5 = entry.get("mGACustomDimen5").toString();
                        }
                        logBuffer.gaLogs.add(new GaLog(logBuffer.clean(time), logBuffer.clean(category),
                                logBuffer.clean(action), logBuffer.clean(label),
                                logBuffer.clean(logBuffer.customDimension2), logBuffer.clean(logBuffer.customDimension3),
                                logBuffer.clean(logBuffer.customDimension4), logBuffer.clean(logBuffer.customDimension5)));
                        // Reset after each entry so that a dimension present on one stored entry
                        // is not copied into a later entry that lacks it.
                        logBuffer.customDimension2 = null;
                        logBuffer.customDimension3 = null;
                        logBuffer.customDimension4 = null;
                        logBuffer.customDimension5 = null;
                    }
                    // Only the dimension chosen by the switch above carries dimensionValue; the
                    // other three are null.
                    logBuffer.gaLogs.add(new GaLog(clockTime, gaCategory, gaAction, gaLabel,
                            customDimensionValue2, customDimensionValue3, customDimensionValue4, customDimensionValue5));
                    logBuffer.saveLogs(prefs, null, logBuffer.gaLogs);
                }
            } else {
                logBuffer.gaLogs.add(new GaLog(clockTime, gaCategory, gaAction, gaLabel,
                        customDimensionValue2, customDimensionValue3, customDimensionValue4, customDimensionValue5));
                logBuffer.saveLogs(prefs, null, logBuffer.gaLogs);
            }
        }
    }

    /**
     * Sends one Firebase event and at most one tracker hit, then records both. The bundle holds a
     * single key: eventCategory "screen" with eventDescription "home" maps screen to home.
     */
    public void trackEvent(String eventId, String eventDescription, String eventCategory,
                           String gaCategory, String gaAction, String gaLabel, String customDimensionValue, int customDimensionIndex) {
        Bundle bundle = new Bundle();
        bundle.putString(eventCategory, eventDescription);
        analytics.logEvent(eventId, bundle);
        // Without a dimension value, the hit is sent even when gaCategory is null; with a
        // dimension value, a null gaCategory skips the tracker.
        if (customDimensionValue == null) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCustomDimension(1, tracker.get("cid_adjust_events"));
            eventBuilder.set("&ec", gaCategory);
            eventBuilder.set("&ea", gaAction);
            eventBuilder.set("&el", gaLabel);
            tracker.send(eventBuilder.build());
        } else {
            if (gaCategory != null) {
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                eventBuilder.setCustomDimension(1, tracker.get("cid_adjust_events"));
                // The same index later decides which of dimensions 2 to 5 recordLog stores.
                eventBuilder.setCustomDimension(customDimensionIndex, customDimensionValue);
                eventBuilder.set("&ec", gaCategory);
                eventBuilder.set("&ea", gaAction);
                eventBuilder.set("&el", gaLabel);
                tracker.send(eventBuilder.build());
            }
        }
        // Reached in every branch, so the Firebase entry is recorded even when no tracker hit went
        // out.
        recordLog(customDimensionIndex, customDimensionValue, eventId, eventCategory, eventDescription, gaCategory, gaAction, gaLabel);
    }
}
