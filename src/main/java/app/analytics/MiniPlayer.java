/*
 * Drives the collapsed player bar. bindPlayer fills the bar from App.fileStore, starts the
 * one-second ElapsedTimeUpdater chain if it is not already running, and swaps in a new player
 * listener. setupControls wires tap, swipe, close, play and pause. Shared state lives in App
 * static fields and in the collapsed_players_timer_is_running preference, which bindPlayer sets
 * and the close button clears. openVideoPlayer hands the file list and selected index to the
 * full-screen player.
 */
package app.analytics;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import app.data.model.FileItem;
import app.player.viewmodel.store.FileStoreImpl;
import app.util.FileUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;

import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.google.android.exoplayer2.ExoPlaybackException;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MiniPlayer {

    /**
     * Y of the last ACTION_DOWN on the bar, compared with the ACTION_UP position to tell a tap
     * from a downward swipe.
     */
    public float touchStartY;

    /**
     * Counter advanced by 1000 on each ElapsedTimeUpdater tick; the timer text itself is read from
     * the player, not from this field.
     */
    public long positionMillis;

    /** The bar's player listener from the last bind, replaced by the next one. */
    public static Player.EventListener boundListener;

    public MiniPlayer() {
    }

    /**
     * Обернуть миллисекунды в минуты и секунды.
     * @param milliSeconds Длительность (в миллисекундах).
     * @return Время (минуты, секунды).
     */
    public String formatTime(Long milliSeconds) {
        // Minutes are not wrapped into hours: 125,000 ms gives "2:05" and 3,725,000 ms gives
        // "62:05". A null argument fails on unboxing with NullPointerException.
        return String.format("%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(milliSeconds)
                        )
        );
    }

    /**
     * Does nothing without a playback queue. Shows the selected file's name and duration and picks
     * the play or pause button from App.isPlaybackPaused. Name and duration are refreshed on later
     * state 0 callbacks.
     */
    public void bindPlayer(Context context, TextView positionView, ImageView pauseButton, ImageView playButton,
                           TextView mediaName, TextView durationView, ConstraintLayout player, int currentFragment) {
        Player playbackQueue = App.fileStore.playbackQueue();
        if (playbackQueue != null) {
            // The timer chain gets its own MiniPlayer, seeded with the player's current position.
            MiniPlayer miniPlayer = new MiniPlayer();
            miniPlayer.positionMillis = playbackQueue.getCurrentPosition();
            final SharedPreferences prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
            // The flag makes repeated binds start at most one timer chain. It stays true until the
            // close button clears it, and ElapsedTimeUpdater keeps rescheduling while it is true.
            if (!prefs.getBoolean("collapsed_players_timer_is_running", false)) {
                new Handler().postDelayed(new ElapsedTimeUpdater(miniPlayer, positionView, context), 1000);
                FileUtils.putBoolean(prefs, "collapsed_players_timer_is_running", true);
            }

            // With this flag true, the loop takes the item whose name equals the selected name.
            // When several match, the last one wins; with no match or no selection, the empty
            // FileItem is shown.
            Boolean isLastTrackPlaying = true;
            ArrayList<FileItem> fileItems = App.fileStore.files;
            FileItem mediaData = new FileItem("");

            LiveData<String> selectedFileName = App.fileStore.selectedFileName;
            if (selectedFileName != null) {
                String currentFileName = selectedFileName.getValue();
                if (fileItems != null) {
                    for (int i = 0; i < fileItems.size(); i++) {
                        if (fileItems.get(i).name.equals(currentFileName)) {
                            if (isLastTrackPlaying)
                                mediaData = fileItems.get(i);
                            else {
                                mediaData = fileItems.get(i + 1);
                            }
                        }
                    }
                }
            }

            // Button visibility mirrors App.isPlaybackPaused: paused shows play, playing shows
            // pause.
            if (App.isPlaybackPaused) {
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }

            Long currentFilePosition = playbackQueue.getCurrentPosition();
            // Same minutes:seconds format as formatTime; for example, 65,000 ms shows 1:05.
            positionView.setText(String.format("%d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(currentFilePosition),
                    TimeUnit.MILLISECONDS.toSeconds(currentFilePosition) -
                            TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(currentFilePosition)
                            )
            ));

            mediaName.setText(mediaData.name);
            Long durationResult = mediaData.duration;
            durationView.setText(String.format("%d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(durationResult),
                    TimeUnit.MILLISECONDS.toSeconds(durationResult) -
                            TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(durationResult)
                            )
            ));
            player.setVisibility(View.VISIBLE);

            // Removing the previous bind's listener first keeps repeated binds from stacking
            // listeners on the same player; the static field then points at the new one.
            playbackQueue.removeListener(boundListener);
            playbackQueue.addListener(boundListener = new Player.EventListener() {
                @Override
                public void onPositionDiscontinuity(int state) {
                    // Only reason value 0 refreshes the name and duration. Other discontinuities,
                    // and every other callback below, leave the bar unchanged.
                    if (state == 0) {

                        // Here the flag is false, so the bar shows the item after the selected
                        // one: with files a, b, c and b selected, it shows c. With c selected, the
                        // bounds check leaves the empty FileItem in place.
                        Boolean isLastTrackPlaying = false;
                        ArrayList<FileItem> fileItems = App.fileStore.files;
                        FileItem mediaData = new FileItem("");

                        LiveData<String> selectedFileName = App.fileStore.selectedFileName;
                        String currentFileName;
                        if (selectedFileName != null) {
                            currentFileName = selectedFileName.getValue();
                            if (fileItems != null) {
                                for (int i = 0; i < fileItems.size(); i++) {
                                    if (fileItems.get(i).name.equals(currentFileName)) {
                                        if (isLastTrackPlaying)
                                            mediaData = fileItems.get(i);
                                        else if (i + 1 < fileItems.size()) {
                                            mediaData = fileItems.get(i + 1);
                                        }
                                    }
                                }
                            }
                        }

                        // Writes through the views captured from the bind that created this
                        // listener.
                        mediaName.setText(mediaData.name);
                        Long durationResult = mediaData.duration;
                        durationView.setText(String.format("%d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(durationResult),
                                TimeUnit.MILLISECONDS.toSeconds(durationResult) -
                                        TimeUnit.MINUTES.toSeconds(
                                                TimeUnit.MILLISECONDS.toMinutes(durationResult)
                                        )
                        ));
                        player.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    // Each remaining override only calls the interface's default method.
                    Player.EventListener.super.onLoadingChanged(isLoading);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int repeatMode) {
                    Player.EventListener.super.onPlaybackSuppressionReasonChanged(repeatMode);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Player.EventListener.super.onRepeatModeChanged(repeatMode);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Player.EventListener.super.onPlayerError(error);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.EventListener.super.onIsPlayingChanged(isPlaying);
                }

                @Override
                public void onSeekProcessed() {
                    Player.EventListener.super.onSeekProcessed();
                }
            });
        }
    }

    /**
     * Installs the bar's listeners. They read App.fileStore when triggered, so the same controls
     * act on whichever player is current.
     */
    public void setupControls(Activity activity, ImageView close, ImageView pause,
                              ImageView play, ConstraintLayout player, int currentFragment) {
        // Opens the player for click events that do not come through the touch listener below,
        // since that listener consumes ACTION_UP.
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoPlayer(MiniPlayer.this, activity);
            }
        });
        player.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float touchEndY;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Falls through to return false, so the view still handles the down event
                        // and keeps receiving the rest of the gesture.
                        touchStartY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchEndY = event.getY();
                        // Opens unless the finger moved down by more than 20 pixels: a start of
                        // 100 and an end of 115 opens, an end of 125 does not. Returning true
                        // keeps the view's own click handling from opening the player a second
                        // time for the same tap, or at all after such a swipe.
                        if (touchStartY + 20 > touchEndY) {
                            openVideoPlayer(MiniPlayer.this, activity);
                            return true;
                        }
                        return true;
                    }
                }
                // Moves and other actions are not handled here and go on to the view.
                return false;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The queue and flags are dropped before the player is released. Clearing the
                // timer preference below lets the running ElapsedTimeUpdater chain end on its next
                // tick.
                App.fileStore.playbackQueue = null;
                App.isPlayerRetained = false;
                App.isPlayerActive = false;
                player.setVisibility(View.GONE);
                SharedPreferences prefs = activity.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("collapsed_players_timer_is_running", false).apply();
                App.fileStore.releasePlayer();
            }
        });
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pause.getVisibility() == View.VISIBLE) {
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    FileStoreImpl fileStore = App.fileStore;
                    if (fileStore.player != null) {
                        // setPlayWhenReady(false) pauses without releasing; playback continues
                        // from the same position when play sets it back to true.
                        fileStore.player.setPlayWhenReady(false);
                    }
                    if (fileStore.player != null) {
                        fileStore.player.getPlaybackState();
                    }
                }
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike pause, this has no visibility check: each tap shows pause and asks the
                // player to play.
                play.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
                FileStoreImpl fileStore = App.fileStore;
                if (fileStore.player != null) {
                    fileStore.player.setPlayWhenReady(true);
                }
                if (fileStore.player != null) {
                    fileStore.player.getPlaybackState();
                }
            }
        });
    }

    /**
     * Opens the full-screen player on the selected file. The index is the last entry whose name
     * equals the selected name, or 0 when nothing matches or no name is selected. Files with
     * extension flac, ape, wv, mid, midi, tta or tak do not launch it: with x.mp4 and y.flac and
     * y.flac selected, index 1 is found and nothing opens.
     */
    public static void openVideoPlayer(MiniPlayer miniPlayer, Activity activity) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("calling_tab_index", 5);
        FileStoreImpl fileStore = App.fileStore;
        ArrayList<FileItem> fileItems = fileStore.files;
        int positionOfSelectedFile = 0;
        ArrayList<FileItem> models = fileStore.files;
        LiveData<String> filename = fileStore.selectedFileName;
        if (filename != null) {
            String currentFileName = filename.getValue();
            if (models != null) {
                for (int i = 0; i < models.size(); i++) {
                    if (models.get(i).name.equals(currentFileName)) {
                        positionOfSelectedFile = i;
                    }
                }
            }
        }
        intent.putParcelableArrayListExtra("files", fileItems);
        intent.putExtra("videoPosition", positionOfSelectedFile);
        // Requires a non-empty file list: because the index defaults to 0, a null list throws
        // NullPointerException here and an empty one throws IndexOutOfBoundsException.
        String extension = fileItems.get(positionOfSelectedFile).extension;
        if (!extension.equals("flac") && !extension.equals("ape") && !extension.equals("wv") &&
                !extension.equals("mid") && !extension.equals("tta") && !extension.equals("tak") &&
                !extension.equals("midi")) {
            activity.startActivityForResult(intent, 7848);
            // The enter and exit animations replace the default transition for this launch only.
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_to_top);
        }
    }
}
