package app.analytics;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.data.model.FirebaseLog;
import app.data.model.GaLog;

/**
 * The analytics history kept in preferences as JSON arrays under "firebase_logs" and "ga_logs".
 */
public class LogBuffer {
    public ArrayList<FirebaseLog> firebaseLogs;
    public ArrayList<GaLog> gaLogs;
    public String customDimension2;
    public String customDimension3;
    public String customDimension4;
    public String customDimension5;

    /**
     * A JSON value's text without its quotes; null stays null.
     */
    public String clean(String value) {
        return value == null ? null : value.replace("\"", "");
    }

    /**
     * Saves each list that is not null, replacing the stored one.
     */
    public void saveLogs(SharedPreferences prefs, ArrayList<FirebaseLog> firebase, ArrayList<GaLog> ga) {
        SharedPreferences.Editor editor = prefs.edit();
        if (firebase != null) editor.putString("firebase_logs", new Gson().toJson(firebase));
        if (ga != null) editor.putString("ga_logs", new Gson().toJson(ga));
        editor.apply();
    }
}
