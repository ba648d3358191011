// Stand-in for ExoPlayer 2's SimpleExoPlayer (com.google.android.exoplayer2): renders nothing, but keeps the
// playlist, window index, position (running on the clock while playing), duration (read from the file), play state
// and volume, moves to the next item when one ends, and calls its listeners as the real player does.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Uri> playlist = new ArrayList<>();
    private final Map<Uri, Long> durations = new HashMap<>();
    private final Runnable itemEnded = this::onItemEnded;
    private int windowIndex;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long position;
    private long startedAt;
    private float volume = 1f;

    private SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    /**
     * Only ProgressiveMediaSource items, alone or inside a ConcatenatingMediaSource, are handled,
     * and any other source fails the cast. The state goes straight to READY or ENDED, with no
     * BUFFERING step and no onTimelineChanged; ExoPlayer prepares asynchronously.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        playlist.clear();
        if (mediaSource instanceof ConcatenatingMediaSource) {
            ConcatenatingMediaSource sources = (ConcatenatingMediaSource) mediaSource;
            for (int i = 0; i < sources.getSize(); i++) playlist.add(((ProgressiveMediaSource) sources.getMediaSource(i)).uri);
        } else {
            playlist.add(((ProgressiveMediaSource) mediaSource).uri);
        }
        if (resetPosition || windowIndex >= playlist.size()) {
            windowIndex = 0;
            position = 0;
        }
        setState(playlist.isEmpty() ? STATE_ENDED : STATE_READY);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        boolean wasPlaying = isPlaying();
        position = getCurrentPosition();
        startedAt = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        playingChanged(wasPlaying);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /**
     * Any window index is taken as given, whereas ExoPlayer throws IllegalSeekPositionException
     * for one outside the timeline; onSeekProcessed is never called here.
     */
    public void seekTo(int windowIndex, long positionMs) {
        boolean wasPlaying = isPlaying();
        this.windowIndex = windowIndex;
        position = positionMs == C.TIME_UNSET ? 0 : positionMs;
        startedAt = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        if (state == STATE_ENDED && !playlist.isEmpty()) setState(STATE_READY);
        else playingChanged(wasPlaying);
    }

    @Override
    public void next() {
        if (windowIndex < playlist.size() - 1) seekTo(windowIndex + 1, C.TIME_UNSET);
    }

    @Override
    public void previous() {
        if (windowIndex > 0) seekTo(windowIndex - 1, C.TIME_UNSET);
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** The current item's length in ms as its file states it, or 0 when it cannot be read. */
    @Override
    public long getDuration() {
        // With no current item this gives 0, where ExoPlayer gives C.TIME_UNSET for an unknown
        // duration.
        if (windowIndex >= playlist.size()) return 0;
        Uri uri = playlist.get(windowIndex);
        Long duration = durations.get(uri);
        if (duration == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = value == null ? 0 : Long.parseLong(value);
            } catch (RuntimeException e) {
                duration = 0L;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            durations.put(uri, duration);
        }
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        long current = position + (isPlaying() ? SystemClock.elapsedRealtime() - startedAt : 0);
        long duration = getDuration();
        return duration > 0 ? Math.min(current, duration) : current;
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    /**
     * The volume is only stored, since nothing is played; in ExoPlayer it sets the audio level.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void release() {
        handler.removeCallbacks(itemEnded);
        listeners.clear();
        playlist.clear();
        playWhenReady = false;
        state = STATE_IDLE;
    }

    private void setState(int state) {
        boolean wasPlaying = isPlaying();
        position = getCurrentPosition();
        startedAt = SystemClock.elapsedRealtime();
        this.state = state;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        playingChanged(wasPlaying);
    }

    private void playingChanged(boolean wasPlaying) {
        handler.removeCallbacks(itemEnded);
        long duration = getDuration();
        if (isPlaying() && duration > 0) handler.postDelayed(itemEnded, Math.max(0, duration - position));
        if (wasPlaying != isPlaying()) for (EventListener listener : listeners) listener.onIsPlayingChanged(isPlaying());
    }

    private void onItemEnded() {
        if (windowIndex < playlist.size() - 1) {
            windowIndex++;
            position = 0;
            startedAt = SystemClock.elapsedRealtime();
            for (EventListener listener : listeners) listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            playingChanged(true);
        } else {
            position = getDuration();
            setState(STATE_ENDED);
        }
    }
}
