/*
 * Maps each click on the video player screen to one of seven actions picked by the action value:
 * closing the guide, toggling mute, going back, skipping to the previous or next track, hiding the
 * player, or offering the paid edit dialog. Playback state comes from the shared App.fileStore,
 * whose player and playbackQueue() may be null and are checked before use. Most branches also
 * report an event through target.analyticHelper, labelled with tabName(getCallingTabIndex()) and
 * currentExtension().
 */
package unnamed;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import app.player.viewmodel.PlayerBuyClickListener;
import app.player.viewmodel.store.FileStoreImpl;
import app.data.settings.PrefKeys;

import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;

import common.text.TemplateKt;

/**
 * Dispatches one of seven player-screen clicks chosen by action.
 */
public final class VideoPlayerClickListener implements View.OnClickListener {
    public final VideoPlayerActivity target;
    /**
     * Values 0 to 6 pick a branch; any other value makes onClick throw NullPointerException.
     */
    public final int action;
    public VideoPlayerClickListener(int action, VideoPlayerActivity target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                // guideClosed is set before hideGuide, so the timer shows the guide no more.
                VideoPlayerActivity.getViewModel(target).setGuideClosed(true);
                target.hideGuide();
                break;
            case 1:
                FileStoreImpl fileStore = App.fileStore;
                // The muted flag changes only when a player exists, while the button icon and
                // background are updated either way.
                if (fileStore.muted) {
                    SimpleExoPlayer audioPlayer = fileStore.player;
                    if (audioPlayer != null) {
                        // Restores the level saved when muting: a volume of 0.7 muted to 0 comes
                        // back as 0.7.
                        audioPlayer.setVolume(fileStore.savedVolume);
                        fileStore.muted = false;
                    }

                    ((ImageButton) target.findViewById(R.id.volume)).setImageResource(R.drawable.ic_volume_off);
                    ImageButton button = (ImageButton) target.findViewById(R.id.volume);
                    button.setBackground(null);
                } else {
                    SimpleExoPlayer audioPlayer = fileStore.player;
                    if (audioPlayer != null) {
                        // The volume is kept in savedVolume before setVolume(0.0F) runs, so the
                        // other branch can pass it back to setVolume().
                        fileStore.savedVolume = audioPlayer.getVolume();
                        audioPlayer.setVolume(0.0F);
                        fileStore.muted = true;
                    }

                    ((ImageButton) target.findViewById(R.id.volume)).setImageResource(R.drawable.ic_volume_off_black);
                    ((ImageButton) target.findViewById(R.id.volume)).setBackgroundResource(R.drawable.volume_off_bg);
                }
                break;
            case 2:
                target.onBackPressed();
                break;
            case 3:
                // playbackQueue() is fetched again inside the branch; if it is null, previous() is
                // skipped but trackPlayEventOf still runs.
                Player queue = App.fileStore.playbackQueue();
                // At window index 0, neither previous() nor trackPlayEventOf runs, but the
                // previous_play event below is still tracked.
                if (queue == null || queue.getCurrentWindowIndex() != 0) {
                    queue = App.fileStore.playbackQueue();
                    if (queue != null)
                        queue.previous();

                    VideoPlayerActivity.Companion.trackPlayEventOf(target);
                }

                // The previous_play event is sent on every click of this button, with a null label
                // and a value of 0.
                target.analyticHelper.trackEvent(target.tabName(target.getCallingTabIndex()), target.currentExtension(), "previous_play", target.tabName(target.getCallingTabIndex()), "previous_play", target.currentExtension(), null, 0);
                break;
            case 4:
                target.hideGuide();
                // Records in the app preferences that the video guide has been seen; apply()
                // updates the in-memory preferences at once and writes to storage in the
                // background.
                SharedPreferences prefs = App.appSettings.preferences;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(PrefKeys.VIDEO_GUIDE.key, true);
                editor.apply();
                // queue is the variable declared in case 3, assigned afresh here.
                queue = App.fileStore.playbackQueue();
                if (queue != null)
                    queue.next();

                // The play event is tracked even when no queue exists and next() did not run.
                VideoPlayerActivity.Companion.trackPlayEventOf(target);
                target.analyticHelper.trackEvent(target.tabName(target.getCallingTabIndex()), target.currentExtension(), "next_play", target.tabName(target.getCallingTabIndex()), "next_play", target.currentExtension(), null, 0);
                break;
            case 5:
                target.analyticHelper.trackEvent(target.tabName(target.getCallingTabIndex()),
                        target.currentExtension(),
                        "hide",
                        target.tabName(target.getCallingTabIndex()),
                        "hide",
                        target.currentExtension(), null, 0);
                target.closeWithResult();
                break;
            case 6:
                target.analyticHelper.trackEvent(target.tabName(target.getCallingTabIndex()), target.currentExtension(), "edit", target.tabName(target.getCallingTabIndex()), "edit", target.currentExtension(), null, 0);
                AlertDialog.Builder builder = new AlertDialog.Builder(target);
                // Title and message both switch on isVideoMode(), and the message text is passed
                // through applyTemplate with the activity. Buy hands off to
                // PlayerBuyClickListener, while Cancel has no listener and only closes the dialog.
                AlertDialog dialog =
                        builder.setTitle(VideoPlayerActivity.getViewModel(target).isVideoMode() ? R.string.video_edit_title : R.string.audio_edit_title)
                                .setPositiveButton(R.string.buy, new PlayerBuyClickListener(target)).
                                setNegativeButton(R.string.cancel, null)
                                .setMessage(TemplateKt.applyTemplate(target.getString(VideoPlayerActivity.getViewModel(target).isVideoMode() ? R.string.video_edit_desc : R.string.audio_edit_desc), target)).create();
                // The window flag is set before show() and cleared after it, with the decor view's
                // system UI visibility set in between. getWindow() is read afresh at each step,
                // and each step is skipped if it returns null.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setFlags(8, 8);
                }

                dialog.show();
                window = dialog.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }

                window = dialog.getWindow();
                if (window != null) {
                    window.clearFlags(8);
                }
                break;
            default:
                throw null;
        }

    }
}
