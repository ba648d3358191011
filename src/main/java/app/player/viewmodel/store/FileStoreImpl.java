package app.player.viewmodel.store;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;

import app.data.model.FileItem;

/**
 * Holds the one player, the list it plays and the current item's name (selectedFileName, set on every item
 * change), and tells the player screen when playback starts, stops or moves on by itself.
 */
public class FileStoreImpl implements Player.EventListener {
    public interface Listener {
        void onPlaybackStarted();

        void onAutoNext();

        void onPlaybackStopped();
    }

    public Context context;
    public SimpleExoPlayer player;
    /** The player while a session is open; the mini player clears it on close. */
    public Player playbackQueue;
    public ArrayList<FileItem> files;
    public MutableLiveData<String> selectedFileName;
    public Listener listener;
    public boolean muted;
    public float savedVolume = 1f;

    public void initPlayer() {
        player = new SimpleExoPlayer.Builder(context).build();
        playbackQueue = player;
    }

    public Player playbackQueue() {
        return playbackQueue;
    }

    public void releasePlayer() {
        if (player != null) player.release();
        player = null;
        playbackQueue = null;
        files = null;
        muted = false;
    }

    public void setTitles(MutableLiveData<String> titles) {
        selectedFileName = titles;
        postTitle();
    }

    private void postTitle() {
        if (player == null || files == null || selectedFileName == null) return;
        int index = player.getCurrentWindowIndex();
        if (index < files.size()) selectedFileName.postValue(files.get(index).name);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        postTitle();
        if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION && listener != null) listener.onAutoNext();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (listener == null) return;
        if (isPlaying) listener.onPlaybackStarted();
        else listener.onPlaybackStopped();
    }
}
