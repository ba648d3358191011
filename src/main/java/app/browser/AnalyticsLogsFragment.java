/*
 * Shows one of two lists of analytics events that are stored as JSON text in the
 * "shared_prefs_events" preferences: page 0 shows the Firebase log and page 1 shows the GA log.
 * The page number must be read from the arguments in onCreate before onCreateView picks the
 * layout. Each stored entry is a JSON object; its fields are turned back into plain strings and
 * collected into a list, and an adapter shows that list in a RecyclerView. The page's clear button
 * empties both the stored string and the in-memory list that the adapter shows.
 */
package app.browser;

import app.files.ui.FirebaseLogAdapter;
import app.files.ui.GaLogAdapter;
import app.data.model.FirebaseLog;
import app.data.model.GaLog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.R;

import java.util.ArrayList;

public class AnalyticsLogsFragment extends Fragment {
    /**
     * Only 0 and 1 select a layout in onCreateView; the field stays 0 when the fragment has no
     * arguments, so that case opens the Firebase page.
     */
    public int pageType;
    public SharedPreferences prefs;
    /**
     * These four are scratch slots for the GA entry being parsed; they are reset to null after
     * each entry is added.
     */
    public String customDimen2;
    public String customDimen3;
    public String customDimen4;
    public String customDimen5;
    /**
     * This same list object is handed to the adapter, so the clear handler's clear() empties what
     * the adapter shows.
     */
    public ArrayList<FirebaseLog> firebaseLogs = new ArrayList<>();
    public ArrayList<GaLog> gaLogs = new ArrayList<>();
    public FirebaseLogAdapter firebaseAdapter;
    public GaLogAdapter gaAdapter;
    public Button clearButton;
    public View rootView;

    /**
     * JsonElement.toString on a string primitive returns the JSON text with its quotes, so
     * "\"click\"" becomes "click"; JSON escapes inside the text are kept. Null passes through as
     * null. The method drops the first and last character whatever they are, so the input needs at
     * least two characters.
     */
    public final String stripQuotes(String text) {
        if (text != null) {
            text = text.substring(1, text.length() - 1);
        }
        return text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must match the one used by whoever builds this fragment's arguments.
        if (getArguments() != null) {
            pageType = getArguments().getInt("argument_page_number_analytic_logs");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // pageType picks both the layout and which stored key ("firebase_logs" or "ga_logs") the
        // page reads and clears.
        switch (pageType) {
            case 0: {
                rootView = inflater.inflate(
                        R.layout.fragment_analytic_logs_firebase, container, false);
                RecyclerView firebaseRecyclerView = rootView.findViewById(R.id.recycler_view_analytic_logs_firebase);

                firebaseRecyclerView.setLayoutManager(
                        new LinearLayoutManager(getActivity()));

                // Mode 0 is Context.MODE_PRIVATE; both pages and the clear handlers share this
                // preferences file.
                prefs = getActivity().getSharedPreferences("shared_prefs_events", 0);
                // The "" default stands for "nothing stored", the same value the clear button
                // writes back.
                String firebaseLogsJson = prefs.getString("firebase_logs", "");
                // a recreated view reads the stored logs afresh
                firebaseLogs.clear();

                // An empty string is skipped before parsing, so a page with no stored logs shows
                // an empty list.
                if (!firebaseLogsJson.equals("")) {
                    JsonParser parser = new JsonParser();
                    // The stored text must be a JSON array of objects; getAsJsonArray and
                    // getAsJsonObject throw on any other shape.
                    JsonArray jsonFirebaseLogs = parser.parse(firebaseLogsJson).getAsJsonArray();

                    for (int i = 0; i < jsonFirebaseLogs.size(); i++) {
                        JsonObject jsonFirebaseLog = jsonFirebaseLogs.get(i).getAsJsonObject();

                        String mTime = null;
                        String mCategory = null;
                        String mParameter = null;
                        String mValue = null;

                        // A missing key leaves its value null, and stripQuotes passes that null on
                        // to the model unchanged.
                        if (jsonFirebaseLog.get("mTime") != null) {
                            mTime = jsonFirebaseLog.get("mTime").toString();
                        }

                        if (jsonFirebaseLog.get("mFirebaseCategory") != null) {
                            mCategory = jsonFirebaseLog.get("mFirebaseCategory").toString();
                        }

                        if (jsonFirebaseLog.get("mFirebaseParameter") != null) {
                            mParameter = jsonFirebaseLog.get("mFirebaseParameter").toString();
                        }

                        if (jsonFirebaseLog.get("mFirebaseValue") != null) {
                            mValue = jsonFirebaseLog.get("mFirebaseValue").toString();
                        }

                        // Entries are added in array order, so the list shows the events in the
                        // order they were stored.
                        firebaseLogs.add(new FirebaseLog(
                                stripQuotes(mTime),
                                stripQuotes(mCategory),
                                stripQuotes(mParameter),
                                stripQuotes(mValue)));
                    }
                }

                // The adapter is built fresh each time the view is created, so it wraps the list
                // just reloaded from storage.
                firebaseAdapter = new FirebaseLogAdapter(firebaseLogs);

                firebaseRecyclerView.setAdapter(firebaseAdapter);

                clearButton = rootView.findViewById(R.id.button_clear_logs);

                // The handler uses the prefs and adapter fields, which were set above before any
                // click can happen.
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // apply() writes asynchronously; the list is cleared in memory at once, so
                        // the screen does not wait for the write.
                        prefs.edit().putString("firebase_logs", "").apply();

                        firebaseLogs.clear();

                        // items is assigned the list it already holds; notifyDataSetChanged then
                        // redraws the now-empty list.
                        firebaseAdapter.items = firebaseLogs;
                        firebaseAdapter.notifyDataSetChanged();
                    }
                });

                break;
            }

            case 1: {
                rootView = inflater.inflate(
                        R.layout.fragment_analytic_logs_google_analytics, container, false);
                RecyclerView gaRecyclerView = rootView.findViewById(R.id.recycler_view_analytic_logs_ga);

                gaRecyclerView.setLayoutManager(
                        new LinearLayoutManager(getActivity()));

                prefs = getActivity().getSharedPreferences("shared_prefs_events", 0);
                String gaLogsJson = prefs.getString("ga_logs", "");
                // Cleared for the same reason as the Firebase list: a recreated view must not add
                // the stored entries a second time.
                gaLogs.clear();

                if (!gaLogsJson.equals("")) {
                    JsonParser parser = new JsonParser();
                    JsonArray jsonGaLogs = parser.parse(gaLogsJson).getAsJsonArray();

                    for (int i = 0; i < jsonGaLogs.size(); i++) {
                        JsonObject jsonGaLog = jsonGaLogs.get(i).getAsJsonObject();

                        String mTime = null;
                        String mGACategory = null;
                        String mGAAction = null;
                        String mGALabel = null;

                        if (jsonGaLog.get("mTime") != null) {
                            mTime = jsonGaLog.get("mTime").toString();
                        }

                        if (jsonGaLog.get("mGACategory") != null) {
                            mGACategory = jsonGaLog.get("mGACategory").toString();
                        }

                        if (jsonGaLog.get("mGAAction") != null) {
                            mGAAction = jsonGaLog.get("mGAAction").toString();
                        }

                        if (jsonGaLog.get("mGALabel") != null) {
                            mGALabel = jsonGaLog.get("mGALabel").toString();
                        }

                        // The four custom dimensions are optional per entry; a missing key leaves
                        // its field null.
                        if (jsonGaLog.get("mGACustomDimen2") != null) {
                            customDimen2 = jsonGaLog.get("mGACustomDimen2").toString();
                        }

                        if (jsonGaLog.get("mGACustomDimen3") != null) {
                            customDimen3 = jsonGaLog.get("mGACustomDimen3").toString();
                        }

                        if (jsonGaLog.get("mGACustomDimen4") != null) {
                            customDimen4 = jsonGaLog.get("mGACustomDimen4").toString();
                        }

                        if (jsonGaLog.get("mGACustomDimen5") != null) {
                            customDimen5 = jsonGaLog.get("mGACustomDimen5").toString();
                        }

                        gaLogs.add(new GaLog(
                                stripQuotes(mTime),
                                stripQuotes(mGACategory),
                                stripQuotes(mGAAction),
                                stripQuotes(mGALabel),
                                stripQuotes(customDimen2),
                                stripQuotes(customDimen3),
                                stripQuotes(customDimen4),
                                stripQuotes(customDimen5)));

                        // Without this reset, an entry that lacks a dimension would pick up the
                        // previous entry's value from these fields.
                        customDimen2 = null;
                        customDimen3 = null;
                        customDimen4 = null;
                        customDimen5 = null;
                    }
                }

                gaAdapter = new GaLogAdapter(gaLogs);

                gaRecyclerView.setAdapter(gaAdapter);

                clearButton = rootView.findViewById(R.id.button_clear_logs);

                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prefs.edit().putString("ga_logs", "").apply();

                        gaLogs.clear();

                        gaAdapter.items = gaLogs;
                        gaAdapter.notifyDataSetChanged();
                    }
                });

                break;
            }
        }

        return rootView;
    }
}
