/*
 * Runs the file search screen. Text typed into the search field becomes background search requests
 * through SearchTextWatcher, and results come back as a broadcast that FoundFilesReceiver writes
 * into foundFiles and the adapter. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so those two steps must stay paired. openItem, part of the adapter callback,
 * opens a result either in the in-app player or in an external viewer, and cancels any scheduled
 * notification stored for that file. renameItem and returnSelectedFile update an item and send a
 * chosen folder path to fileSelectionListener.
 */
package app.browser;

import app.data.model.FileItem;
import app.data.model.MediaFilter;
import app.data.model.ScheduledNotification;
import app.db.DownloadRecordDao;
import app.files.ui.SearchResultsAdapter;
import app.downloader.core.callback.FileMover;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Fragment for searching files.
public class SearchFragment extends Fragment implements
        View.OnClickListener,
        SearchResultsAdapter.FolderNavigator,
        SearchResultsAdapter.SearchCallback {

    /**
     * These views are public because FoundFilesReceiver and SearchTextWatcher read and change them
     * directly.
     */
    public EditText searchEdit;
    public ImageView backButton;
    public ImageView clearButton;

    public RecyclerView foundFilesList;
    public SearchResultsAdapter adapter;

    // Type of files for which searching will be executed.
    public MediaFilter fileType;

    /**
     * Set from outside; while it is null, returnSelectedFile does nothing.
     */
    public FileMover fileSelectionListener;

    public FrameLayout loadingView;

    /**
     * Starts empty and is the list the adapter is built over; FoundFilesReceiver later replaces it
     * with the list from the broadcast.
     */
    public ArrayList<FileItem> foundFiles = new ArrayList<>();

    public BroadcastReceiver receiver;

    /**
     * Stores the filter by its enum name so that onCreate can rebuild it with valueOf, also after
     * the framework recreates the fragment.
     */
    public static SearchFragment newInstance(MediaFilter fileType) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("file_name", fileType.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fileType is set only when arguments exist, and SearchTextWatcher reads it on every
        // non-empty query.
        if (getArguments() != null) {
            fileType = MediaFilter.valueOf(getArguments().getString("file_name"));
        }
    }

    // Initializing views.
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);

        searchEdit = root.findViewById(R.id.edit_text_search);

        backButton = root.findViewById(R.id.image_view_search_back);
        backButton.setOnClickListener(this);

        clearButton = root.findViewById(R.id.image_view_search_clear);
        loadingView = root.findViewById(R.id.loading);

        clearButton.setOnClickListener(this);

        View container_search = root.findViewById(R.id.container);
        // An empty click listener makes the container clickable, so taps on it are consumed
        // instead of reaching the views beneath.
        container_search.setOnClickListener(view -> {
        });

        // Tracking text changes to start searching.
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        // The search key only hides the keyboard and consumes the action, because searching
        // already runs on each text change. Other actions return false so their default handling
        // applies.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (getActivity() != null) {
                    Activity activity = getActivity();
                    InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (activity.getCurrentFocus() != null){
                        input.hideSoftInputFromWindow(activity.getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return true;
            }
            return false;
        });

        foundFilesList = root.findViewById(R.id.recycler_view_found_files);
        // recycler view
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        foundFilesList.setLayoutManager(layoutManager);
        // adapter
        adapter = new SearchResultsAdapter(foundFiles, getActivity(), this,
                getFragmentManager(), this);
        // setting adapter
        foundFilesList.setAdapter(adapter);

        // Getting founded files.
        receiver = new FoundFilesReceiver(SearchFragment.this);
        // Results arrive on this action, and RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app. The receiver is registered on the activity, and onDestroyView unregisters
        // it from that same activity.
        IntentFilter filter = new IntentFilter("intent_filter_broadcast_founded_files");
        if (getActivity() != null) {
            ContextCompat.registerReceiver(getActivity(), receiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        return root;
    }

    // Handling back and clear buttons.
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_search_back:
                if (getActivity() != null) {
                    // Hiding keyboard.
                    Activity activity = getActivity();
                    InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The focused view supplies the window token for hiding the keyboard; when
                    // nothing has focus, a new View is used instead.
                    View view1;
                    if (activity.getCurrentFocus() != null){
                        view1 = activity.getCurrentFocus();
                    } else view1 = new View(activity);

                    input.hideSoftInputFromWindow(view1.getWindowToken(), 0);

                    getActivity().onBackPressed();
                }
                break;

            case R.id.image_view_search_clear:
                // Clearing the text goes through SearchTextWatcher, which empties the adapter,
                // hides the list and hides this button.
                searchEdit.setText("");
                break;
        }
    }

    /**
     * Cuts the external storage root and its slash off pathKey by length, passes the rest with the
     * tab to fileSelectionListener, then goes back. For example, with root /sdcard,
     * /sdcard/Music/a.mp3 becomes Music/a.mp3, while a path no longer than /sdcard/ becomes the
     * empty string. Only the length of the prefix is used; its characters are never compared.
     */
    public void returnSelectedFile(String pathKey, String tab) {
        if (fileSelectionListener != null) {
            if (getActivity() != null) {
                String absolutePath = Environment.getExternalStorageDirectory() + "/";
                if (pathKey.length() > absolutePath.length()) {
                    pathKey = pathKey.substring(absolutePath.length());
                }
                else pathKey = "";  // returning to home folder
                fileSelectionListener.onTabSearch(pathKey, tab);
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void openItem(List<FileItem> items, int position) {

        // The match is exact and case-sensitive, so an extension such as FLAC counts as playable
        // in the app.
        String suffix = items.get(position).extension;

        boolean playsInApp = !suffix.equals("flac") && !suffix.equals("ape")
                && !suffix.equals("wv") && !suffix.equals("mid")
                && !suffix.equals("tta") && !suffix.equals("tak") && !suffix.equals("midi");

        // Playable items go to VideoPlayerActivity together with the whole result list and the
        // tapped index, tagged with the search sender.
        if (playsInApp) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            intent.putParcelableArrayListExtra("files", (ArrayList) items);
            intent.putExtra("videoPosition", position);
            intent.putExtra("senderTab", "search");

            // Cancelling the scheduled notification for the opened file.
            Context activity = getActivity();
            // The notification record is looked up by the item's name. Its request code rebuilds a
            // PendingIntent that matches the scheduled one, which AlarmManager needs in order to
            // cancel the alarm, and the record is then deleted.
            AppDatabase database = App.instance.database;
            String name = items.get(position).name;
            DownloadRecordDao dao = database.downloadRecordDao();
            ScheduledNotification notification = dao.findByName(name);
            if (notification != null) {
                int requestCode = notification.requestCode;
                ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                        .cancel(PendingIntent.getBroadcast(activity, requestCode,
                                new Intent(activity, LocalNotificationBroadcastReceiver.class),
                                PendingIntent.FLAG_UPDATE_CURRENT));
                dao.delete(notification);
            }
            App.isPlayerActive = false;
            startActivity(intent);
            if (getActivity() != null){
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_to_top);
            }
        } else {
            FileItem file = items.get(position);
            if (getActivity() != null) {
                File videoFile = new File(file.path);

                Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(getActivity(),
                        "com.example.savefromNew.provider", videoFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.example.savefromNew.provider", videoFile), "audio/*");

                // Cancelling the scheduled notification for the opened file.
                Context activity = getActivity();
                AppDatabase database = App.instance.database;
                // In this branch the lookup key is the file name taken from the path, not
                // FileItem.name.
                String name = videoFile.getName();
                DownloadRecordDao dao = database.downloadRecordDao();
                ScheduledNotification notification = dao.findByName(name);
                if (notification != null) {
                    int requestCode = notification.requestCode;
                    ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                            .cancel(PendingIntent.getBroadcast(activity, requestCode,
                                    new Intent(activity, LocalNotificationBroadcastReceiver.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                    dao.delete(notification);
                }
                startActivity(intent);
            }
        }
    }

    // Updating the adapter item and scanning the given paths.
    public void renameItem(String newName, FileItem fileItem, int fileItemPosition,
                                 List folderKeys) {
        // The adapter updates the entry first, then each given path is passed to scanMediaFile.
        adapter.renameItem(newName, fileItem, fileItemPosition);
        scanFolders((List<String>) folderKeys);
    }

    /**
     * Does nothing while the adapter has not been created.
     */
    private void scanFolders(List<String> pathFiles) {
        if (adapter != null) {
            for (String path : pathFiles) {
                adapter.scanMediaFile(path);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver that onCreateView registered; both steps are skipped when no
        // activity is attached.
        super.onDestroyView();
        if (getActivity() != null){
            getActivity().unregisterReceiver(receiver);
        }
    }
}
