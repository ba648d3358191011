package app.browser;

import app.files.ui.FirebaseLogAdapter;
import app.files.ui.GaLogAdapter;
import app.data.model.FirebaseLog;
import app.data.model.GaLog;

import a.h.e.m;
import a.h.e.r_2;
import a.h.e.s_2;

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

/**
 * Lists stored analytics events. Page 0 shows the Firebase log and page 1 the GA log. Both are
 * read from JSON strings in the shared_prefs_events preferences.
 */
public class AnalyticsLogsFragment extends Fragment {
    public int pageType;
    public SharedPreferences prefs;
    public String customDimen2;
    public String customDimen3;
    public String customDimen4;
    public String customDimen5;
    public ArrayList<FirebaseLog> firebaseLogs = new ArrayList<>();
    public ArrayList<GaLog> gaLogs = new ArrayList<>();
    public FirebaseLogAdapter firebaseAdapter;
    public GaLogAdapter gaAdapter;
    public Button clearButton;
    public View rootView;

    /**
     * Drops the first and last character, so "\"open\"" becomes open. null passes through. text
     * must be at least two characters long, because "" throws StringIndexOutOfBoundsException.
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

        if (getArguments() != null) {
            // Without arguments pageType stays 0, the Firebase page. onCreateView relies on it
            // being read here.
            pageType = getArguments().getInt("argument_page_number_analytic_logs");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Any other page number inflates nothing and returns whatever rootView already holds.
        switch (pageType) {
            case 0: {
                rootView = inflater.inflate(
                        R.layout.fragment_analytic_logs_firebase, container, false);
                RecyclerView firebaseRecyclerView = rootView.findViewById(R.id.recycler_view_analytic_logs_firebase);

                firebaseRecyclerView.setLayoutManager(
                        new LinearLayoutManager(getActivity()));

                prefs = getActivity().getSharedPreferences("shared_prefs_events", 0);
                String firebaseLogsJson = prefs.getString("firebase_logs", "");

                // An empty string means no logs, and the clear button writes exactly that.
                if (!firebaseLogsJson.equals("")) {
                    s_2 parser = new s_2();
                    m jsonFirebaseLogs = parser.a(firebaseLogsJson).f();

                    // Every array element must be an object. A missing key leaves its value null,
                    // and stripQuotes passes null through.
                    for (int i = 0; i < jsonFirebaseLogs.size(); i++) {
                        r_2 jsonFirebaseLog = jsonFirebaseLogs.get(i).i();

                        String mTime = null;
                        String mCategory = null;
                        String mParameter = null;
                        String mValue = null;

                        // The raw text is kept as is; stripQuotes then drops its first and last
                        // character.
                        if (jsonFirebaseLog.a("mTime") != null) {
                            mTime = jsonFirebaseLog.a("mTime").toString();
                        }

                        if (jsonFirebaseLog.a("mFirebaseCategory") != null) {
                            mCategory = jsonFirebaseLog.a("mFirebaseCategory").toString();
                        }

                        if (jsonFirebaseLog.a("mFirebaseParameter") != null) {
                            mParameter = jsonFirebaseLog.a("mFirebaseParameter").toString();
                        }

                        if (jsonFirebaseLog.a("mFirebaseValue") != null) {
                            mValue = jsonFirebaseLog.a("mFirebaseValue").toString();
                        }

                        firebaseLogs.add(new FirebaseLog(
                                stripQuotes(mTime),
                                stripQuotes(mCategory),
                                stripQuotes(mParameter),
                                stripQuotes(mValue)));
                    }
                }

                firebaseAdapter = new FirebaseLogAdapter(firebaseLogs);

                firebaseRecyclerView.setAdapter(firebaseAdapter);

                clearButton = rootView.findViewById(R.id.button_clear_logs);

                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the stored log first, then the shown list in place. The adapter
                        // gets the same list back and redraws.
                        prefs.edit().putString("firebase_logs", "").apply();

                        firebaseLogs.clear();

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

                if (!gaLogsJson.equals("")) {
                    s_2 parser = new s_2();
                    m jsonGaLogs = parser.a(gaLogsJson).f();

                    for (int i = 0; i < jsonGaLogs.size(); i++) {
                        r_2 jsonGaLog = jsonGaLogs.get(i).i();

                        String mTime = null;
                        String mGACategory = null;
                        String mGAAction = null;
                        String mGALabel = null;

                        if (jsonGaLog.a("mTime") != null) {
                            mTime = jsonGaLog.a("mTime").toString();
                        }

                        if (jsonGaLog.a("mGACategory") != null) {
                            mGACategory = jsonGaLog.a("mGACategory").toString();
                        }

                        if (jsonGaLog.a("mGAAction") != null) {
                            mGAAction = jsonGaLog.a("mGAAction").toString();
                        }

                        if (jsonGaLog.a("mGALabel") != null) {
                            mGALabel = jsonGaLog.a("mGALabel").toString();
                        }

                        // The customDimen fields are shared across entries. An absent key stays
                        // null only because the fields are reset after each entry.
                        if (jsonGaLog.a("mGACustomDimen2") != null) {
                            customDimen2 = jsonGaLog.a("mGACustomDimen2").toString();
                        }

                        if (jsonGaLog.a("mGACustomDimen3") != null) {
                            customDimen3 = jsonGaLog.a("mGACustomDimen3").toString();
                        }

                        if (jsonGaLog.a("mGACustomDimen4") != null) {
                            customDimen4 = jsonGaLog.a("mGACustomDimen4").toString();
                        }

                        if (jsonGaLog.a("mGACustomDimen5") != null) {
                            customDimen5 = jsonGaLog.a("mGACustomDimen5").toString();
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

                        // Without this reset, an entry missing a dimension would show the previous
                        // entry's value.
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
                        // Same order as the Firebase page: stored string, then list, then adapter.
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
