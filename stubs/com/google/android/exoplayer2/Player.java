// Stand-in for ExoPlayer 2's Player interface (com.google.android.exoplayer2.Player), the members the app calls.
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
    int DISCONTINUITY_REASON_SEEK = 1;

    interface EventListener {
        default void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {}

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

        default void onLoadingChanged(boolean isLoading) {}

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {}

        default void onIsPlayingChanged(boolean isPlaying) {}

        default void onRepeatModeChanged(int repeatMode) {}

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

        default void onPlayerError(ExoPlaybackException error) {}

        default void onPositionDiscontinuity(int reason) {}

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

        default void onSeekProcessed() {}
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    int getPlaybackState();

    boolean isPlaying();

    void next();

    void previous();

    int getCurrentWindowIndex();

    long getDuration();

    long getCurrentPosition();

    long getContentPosition();
}
