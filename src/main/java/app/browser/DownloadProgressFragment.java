/*
 * Shows the download that is running and the queue waiting behind it. On view creation the current
 * block is restored from preferences and the queue from the fragment arguments. After that,
 * updateProgress and updateQueue keep the view current. The kebab menu (KebabMenuListener) and the
 * queue adapter send cancel, delete and resume actions back here, and from here they go to the
 * hosting activity, which must implement the matching callback interfaces. currentItem ties these
 * paths together, because cancel and delete act on it. The visible flag is true while the fragment
 * is created or resumed and false after onPause.
 */
package app.browser;

import app.downloader.queue.TaskRegistry;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.AnalyticsActivity;
import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.model.CustomProgressBar;
import com.bumptech.glide.Glide;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import app.files.ui.DownloadQueueAdapter;
import app.analytics.AnalyticsLogger;
import app.downloader.core.callback.CancelListener;
import app.downloader.core.callback.DownloadBlockHolder;
import app.downloader.core.callback.QueueItemListener;
import app.downloader.core.callback.ResumeListener;
import app.data.model.DownloadItem;

public class DownloadProgressFragment extends Fragment implements CustomProgressBar.OnProgressChangedListener, MainActivity.QueueHolder, MainActivity.QueueSink, MainActivity.PlayerSink, QueueItemListener, CancelListener, ResumeListener, DownloadBlockHolder {

    /**
     * Taken from the arguments in onCreateView and replaced by updateQueue; null until either.
     */
    public ArrayList<DownloadItem> queueItems;

    public CustomProgressBar progressBar;
    public TextView timeText;
    public ImageView typeIcon;
    public ImageView noSoundIcon;
    public TextView titleText;
    public TextView sizeText;
    public TextView formatText;
    public TextView queueText;
    public RecyclerView queueRecycler;
    public ImageView menuButton;
    public ConstraintLayout currentBlock;
    public LinearLayout emptyState;
    /**
     * Set from the arguments, and by updateProgress while progress is below 100; it is cleared
     * when a download finishes with an empty queue. Cancel and delete act only on this item.
     */
    public DownloadItem currentItem;
    public boolean visible = false;
    /**
     * Forces the first updateProgress call to load the icon and thumbnail even when the title
     * already matches the text shown.
     */
    public boolean thumbnailLoaded = false;
    public DownloadQueueAdapter queueAdapter;
    /**
     * Set by setBlockHidden(true); while set, updateProgress won't make the current block visible
     * again.
     */
    public boolean blockHidden = false;
    public SharedPreferences prefs;
    public AnalyticsLogger analytics;
    public Button analyticButton;
    public Button intercomButton;

    public DownloadProgressFragment() {}

    /**
     * items must not be null because its size is read. Before the view exists, only the stored
     * list changes; the adapter picks it up when onCreateView builds it.
     */
    public void updateQueue(ArrayList<DownloadItem> items) {
        queueItems = items;
        if (queueAdapter != null) {
            queueAdapter.items = items;
            queueAdapter.notifyDataSetChanged();
        }

        // emptyState is used only to check that the view has been created; this method never
        // changes emptyState's own visibility.
        if (items.size() == 0) {
            if (emptyState != null) {
                queueRecycler.setVisibility(View.GONE);
                queueText.setVisibility(View.GONE);
            }
            return;
        }

        if (emptyState != null) {
            queueRecycler.setVisibility(View.VISIBLE);
            queueText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the type label in two steps, first to an index and then to a MIME string. Matching is
     * case-sensitive, so "mp4" or any unknown label gives "". A null label throws
     * NullPointerException at the string switch.
     */
    public final String mimeTypeFor(String fileType) {
        // 65535 is the char value that no branch below tests, so an unmatched label goes on to the
        // "" return.
        char typeIndex = 65535;
        switch (fileType) {
            case "3GP":
                typeIndex = 0;
                break;
            case "MP3":
                typeIndex = 2;
                break;
            case "MP4":
                typeIndex = 1;
                break;
            case "WEBM":
                typeIndex = 3;
                break;
            case "JPG":
                typeIndex = 4;
                break;
        }
        if (typeIndex == 0) {
            return "video/3gp";
        }
        if (typeIndex == 1) {
            return "video/mp4";
        }
        if (typeIndex == 2) {
            return "audio/mpeg";
        }
        if (typeIndex == 3) {
            return "video/webm";
        }
        if (typeIndex != 4) {
            return "";
        }
        return "document/jpg";
    }

    /**
     * Only "MP3" gets the audio icon and only "JPG" the image icon; every other label, unknown
     * ones included, gets the video icon.
     */
    public final int iconFor(String fileType) {
        char typeIndex = 65535;
        switch (fileType) {
            case "3GP":
                typeIndex = 0;
                break;
            case "MP3":
                typeIndex = 2;
                break;
            case "MP4":
                typeIndex = 1;
                break;
            case "WEBM":
                typeIndex = 3;
                break;
            case "JPG":
                typeIndex = 4;
                break;
        }
        if (typeIndex == 2) {
            return R.drawable.ic_noun_audio_folder_1;
        }
        if (typeIndex != 4) {
            return R.drawable.ic_noun_video_folder_1;
        }
        return R.drawable.ic_noun_image_folder_1;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Set here as well as in onResume, so the flag is true from creation, before the first
        // resume.
        visible = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_processing_files, viewGroup, false);

        if (getActivity() != null) {
            prefs = getActivity().getSharedPreferences("shared_prefs_events", 0);
        }

        analytics = new AnalyticsLogger(getActivity());

        // A click listener makes the container clickable, so it consumes touches that would
        // otherwise reach the views beneath it.
        rootView.findViewById(R.id.mainContainer).setOnClickListener(v -> {});

        rootView.findViewById(R.id.back).setOnClickListener(v -> getActivity().onBackPressed());

        titleText = rootView.findViewById(R.id.text_view_title);
        formatText = rootView.findViewById(R.id.text_view_format);
        queueText = rootView.findViewById(R.id.text_view_queue);
        sizeText = rootView.findViewById(R.id.text_view_size);
        emptyState = rootView.findViewById(R.id.empty_state);
        timeText = rootView.findViewById(R.id.text_view_time);
        noSoundIcon = rootView.findViewById(R.id.image_view_no_sound);
        typeIcon = rootView.findViewById(R.id.image_view_type_icon);
        menuButton = rootView.findViewById(R.id.image_view_menu);
        currentBlock = rootView.findViewById(R.id.constraint_layout_current_download_block);

        // The new-download action leaves this screen through the activity's back handling, then
        // logs the event.
        rootView.findViewById(R.id.download_video).setOnClickListener(v -> {
            getActivity().onBackPressed();
            analytics.trackEvent("browser", "", "new_download", "browser", "new_download", "", null, 0);
        });

        intercomButton = rootView.findViewById(R.id.button_intercom_test);

        intercomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intercom.client().displayMessenger();
            }
        });

        analyticButton = rootView.findViewById(R.id.button_analytic);

        analyticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AnalyticsActivity.class));
            }
        });

        progressBar = rootView.findViewById(R.id.progress_bar_download);
        progressBar.setOnProgressChangedListener(this);
        queueRecycler = rootView.findViewById(R.id.recycler_view_download_queue);

        // Restores the running download's block from the values saved in preferences, so it is
        // shown before the next progress update arrives.
        if (prefs.getBoolean("shared_prefs_is_download_in_progress", false)) {
            emptyState.setVisibility(View.GONE);
            titleText.setText(prefs.getString("shared_prefs_current_download_file_title", ""));
            formatText.setText(mimeTypeFor(Objects.requireNonNull(prefs.getString("shared_prefs_current_download_file_type",""))));
            if (prefs.getBoolean("shared_prefs_current_download_file_is_no_audio", false)) noSoundIcon.setVisibility(View.VISIBLE);
            else noSoundIcon.setVisibility(View.GONE);
            // Bytes are shown in MB with one decimal: 12,345,678 → 12.345678 → ×10 = 123.45678 →
            // round = 123 → 12.3. The default of 10000 gives 0.0.
            this.sizeText.setText(String.valueOf(Math.round((prefs.getLong("shared_prefs_current_download_file_size", 10000) / 1000000d) * 10) / 10d));
            // Glide.with(this) needs the fragment to be attached, so the icon load is skipped
            // otherwise.
            if (isAdded())
                Glide.with(this).load(iconFor(Objects.requireNonNull(prefs.getString("shared_prefs_current_download_file_type", "")))).into(typeIcon);
            currentBlock.setVisibility(View.VISIBLE);
        }

        // The running item and the queue come from the arguments; the queue sets the initial
        // visibility, and a non-empty queue also hides the empty state.
        if (getArguments() != null) {
            currentItem = getArguments().getParcelable("current_download_object");
            queueItems = getArguments().getParcelableArrayList("array_list_download_queue");
            if (queueItems != null) {
                if (queueItems.size() == 0) {
                    queueRecycler.setVisibility(View.GONE);
                    queueText.setVisibility(View.GONE);
                }
                else {
                    queueRecycler.setVisibility(View.VISIBLE);
                    emptyState.setVisibility(View.GONE);
                    queueText.setVisibility(View.VISIBLE);
                }
            }
        }

        //  Show the kebab menu on click or long click
        menuButton.setOnClickListener(v -> showKebabMenu(this, v));
        currentBlock.setOnLongClickListener(v -> {
            showKebabMenu(this, v);
            return true;
        });

        queueRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // queueItems can still be null here when the fragment has no arguments; it is set later
        // through updateQueue.
        queueAdapter = new DownloadQueueAdapter(queueItems, this, this, this);

        queueRecycler.setAdapter(queueAdapter);

        // The analytics log screen button stays in its layout state unless this preferences flag
        // is on.
        if (prefs.getBoolean("shared_prefs_show_analytic_logs", false)) {
            analyticButton.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    //  Delete temporary download file
    public final void deleteTempFile()
    {
        // The path is external storage + "/VideoDownloaderPro/" + App.currentFileName + ".temp",
        // for example ".../VideoDownloaderPro/clip.temp" for "clip", so the right file is hit only
        // while App.currentFileName names the current download. The boolean result of delete() is
        // ignored.
        File videoDirTemp = new File(new StringBuilder().append(Environment.getExternalStorageDirectory())
                .append("/VideoDownloaderPro").append("/").append(App.currentFileName).append(".temp").toString());

        if (videoDirTemp.exists()) {
            videoDirTemp.delete();
        }
    }

    /**
     * Static helper that builds a new popup on each call; it does nothing once the fragment is
     * detached from its activity.
     */
    public static void showKebabMenu(DownloadProgressFragment downloadProgressFragment, View view) {
        if (downloadProgressFragment.getActivity() != null) {
            PopupMenu popup = new PopupMenu(downloadProgressFragment.getActivity(), view);
            popup.setOnMenuItemClickListener(new KebabMenuListener(downloadProgressFragment));
            popup.getMenuInflater().inflate(R.menu.download_file_kebab_menu, popup.getMenu());
            popup.show();
        }
    }

    /**
     * Does nothing until onCreateView has set progressBar. downloadItem must not be null when a
     * thumbnail load is triggered, because its url is read.
     */
    public void updateProgress(int progress, String title, boolean isNoAudio, String fileType, long fileSize, long timeLeft, DownloadItem downloadItem) {
        if (progressBar != null) {
            // Shows the block again on an update unless setBlockHidden(true) asked to keep it
            // hidden.
            if (currentBlock.getVisibility() != View.VISIBLE && !blockHidden) {
                currentBlock.setVisibility(View.VISIBLE);
            }
            emptyState.setVisibility(View.GONE);
            // The icon and thumbnail reload only when the title changes or on the first call. The
            // type icon shows first, then ThumbnailThread replaces it with a video frame.
            if (isAdded() && (!title.equals(titleText.getText().toString()) || !thumbnailLoaded)) {
                thumbnailLoaded = true;
                Glide.with(this).load(iconFor(fileType)).into(typeIcon);
                new ThumbnailThread(this, downloadItem.url, typeIcon).start();
            }

            progressBar.setProgress(progress);
            titleText.setText(title);
            if (isNoAudio) noSoundIcon.setVisibility(View.VISIBLE);
            else noSoundIcon.setVisibility(View.GONE);
            formatText.setText(mimeTypeFor(fileType));
            this.sizeText.setText(String.valueOf(Math.round((fileSize / 1000000d) * 10) / 10d));

            if (getActivity() != null) {
                // This exact value selects the "calculating" text instead of a countdown.
                if (timeLeft == -456804802) {
                    timeText.setText(getResources().getString(R.string.calculate_the_time));
                }
                else if (timeLeft <= 60000) {
                    long seconds = timeLeft / 1000;
                    if (seconds < 0) {
                        timeText.setText(getResources().getString(R.string.time_in_seconds, String.valueOf(0)));
                    }
                    else {
                        timeText.setText(getResources().getString(R.string.time_in_seconds, String.valueOf(seconds)));
                    }
                }
                else if (timeLeft > 60000){
                    // 125,000 ms gives minutes = 2 and seconds = (125,000 − 120,000) / 1000 = 5.
                    int minutes = (int) (timeLeft / 60000);
                    long seconds = (timeLeft - (minutes * 60000)) / 1000;

                    timeText.setText(getResources().getString(R.string.time_in_minutes, String.valueOf(minutes), String.valueOf(seconds)));
                }
            }
            // A finished update (100) doesn't replace currentItem, so the finished item stays
            // current while more work is queued.
            if (progress != 100) currentItem = downloadItem;
            // queueItems must be non-null here. The empty state appears only when the download
            // finishes and nothing is queued.
            if (progress == 100 && queueItems.size() == 0) {
                emptyState.setVisibility(View.VISIBLE);
                currentItem = null;
            }
        }
    }

    /**
     * Unhiding only clears the flag; the block becomes visible again on the next updateProgress
     * call.
     */
    public void setBlockHidden(boolean hidden) {
        if (hidden) {
            blockHidden = true;
            if (currentBlock != null) {
                currentBlock.setVisibility(View.GONE);
            }
        }
        else {
            blockHidden = false;
        }
    }

    @Override
    public void onDownloadCancelled(DownloadItem downloadItem) {
        // Compares references, so the temp file is removed only when the cancelled object is the
        // exact one being shown.
        if (downloadItem == currentItem) deleteTempFile();

        // The cast throws ClassCastException unless the hosting activity implements
        // CancelListener.
        if (getActivity() != null) {
            ((CancelListener) getActivity()).onDownloadCancelled(downloadItem);
        }
    }

    //  Cancel download
    public final boolean cancelDownload(Context context) {
        // Returns true whether or not anything was running. With no context, only the registered
        // task is cancelled: the item is not flagged, no listener is told and no event is logged.
        if (currentItem == null) return true;

        TaskRegistry.cancel(currentItem.id);

        // context must implement CancelListener; the item is flagged cancelled before the listener
        // sees it.
        if (context != null) {
            CancelListener handler = (CancelListener) context;
            currentItem.isCanceled = true;
            handler.onDownloadCancelled(currentItem);

            // Re-posting the same value object, now pointing at the cancelled item, makes LiveData
            // observers run again.
            if (App.downloadProgressLiveData.getValue() != null) {
                App.downloadProgressLiveData.getValue().currentDownloadObject = currentItem;
                App.downloadProgressLiveData.postValue(App.downloadProgressLiveData.getValue());

            }
            analytics.trackEvent("browser", "", "cancel_download", "browser", "cancel_download", "", null, 0);
        }

        return true;
    }

    @Override
    public void resumeDownload(DownloadItem downloadItem, int position) {
        // The hosting activity must implement ResumeListener; the analytics event is logged even
        // when there is no activity.
        if (getActivity() != null) {
            ((ResumeListener) getActivity()).resumeDownload(downloadItem, position);
        }

        analytics.trackEvent("browser", "", "resume_download", "browser", "resume_download", "", null, 0);
    }
}
