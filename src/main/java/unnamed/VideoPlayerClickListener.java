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
 * Dispatches one of seven player-screen clicks chosen by action. target must be a
 * VideoPlayerActivity, or each case fails with a ClassCastException.
 */
public final class VideoPlayerClickListener implements View.OnClickListener {
    public final Object target;
    public final int action;
    public VideoPlayerClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                // guideClosed is set before hideGuide, so the timer shows the guide no more.
                VideoPlayerActivity.getViewModel(((VideoPlayerActivity) target)).setGuideClosed(true);
                ((VideoPlayerActivity) target).hideGuide();
                break;
            case 1:
                // Mute toggle. muted and savedVolume change only when audioPlayer exists, but the
                // button image and background change either way.
                FileStoreImpl fileStore = (FileStoreImpl) App.fileStore;
                if (fileStore.muted) {
                    SimpleExoPlayer audioPlayer = fileStore.player;
                    if (audioPlayer != null) {
                        audioPlayer.setVolume(fileStore.savedVolume);
                        fileStore.muted = false;
                    }

                    ((ImageButton) ((VideoPlayerActivity) target).findViewById(R.id.volume)).setImageResource(R.drawable.ic_volume_off);
                    ImageButton button = (ImageButton) ((VideoPlayerActivity) target).findViewById(R.id.volume);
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

                    ((ImageButton) ((VideoPlayerActivity) target).findViewById(R.id.volume)).setImageResource(R.drawable.ic_volume_off_black);
                    ((ImageButton) ((VideoPlayerActivity) target).findViewById(R.id.volume)).setBackgroundResource(R.drawable.volume_off_bg);
                }
                break;
            case 2:
                ((VideoPlayerActivity) target).onBackPressed();
                break;
            case 3:
                Player queue = ((FileStoreImpl) App.fileStore).playbackQueue();
                // At window index 0, neither previous() nor trackPlayEventOf runs, but the
                // previous_play event below is still tracked.
                if (queue == null || queue.getCurrentWindowIndex() != 0) {
                    queue = ((FileStoreImpl) App.fileStore).playbackQueue();
                    if (queue != null)
                        queue.previous();

                    VideoPlayerActivity.Companion.trackPlayEventOf(((VideoPlayerActivity) target));
                }

                ((VideoPlayerActivity) target).analyticHelper.trackEvent(((VideoPlayerActivity) target).tabName(((VideoPlayerActivity) target).getCallingTabIndex()), ((VideoPlayerActivity) target).currentExtension(), "previous_play", ((VideoPlayerActivity) target).tabName(((VideoPlayerActivity) target).getCallingTabIndex()), "previous_play", ((VideoPlayerActivity) target).currentExtension(), null, 0);
                break;
            case 4:
                ((VideoPlayerActivity) target).hideGuide();
                // apply() writes the VIDEO_GUIDE flag asynchronously, so next() is not held up by
                // disk writes.
                SharedPreferences prefs = App.appSettings.preferences;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(PrefKeys.VIDEO_GUIDE.key, true);
                editor.apply();
                queue = ((FileStoreImpl) App.fileStore).playbackQueue();
                if (queue != null)
                    queue.next();

                VideoPlayerActivity.Companion.trackPlayEventOf(((VideoPlayerActivity) target));
                ((VideoPlayerActivity) target).analyticHelper.trackEvent(((VideoPlayerActivity) target).tabName(((VideoPlayerActivity) target).getCallingTabIndex()), ((VideoPlayerActivity) target).currentExtension(), "next_play", ((VideoPlayerActivity) target).tabName(((VideoPlayerActivity) target).getCallingTabIndex()), "next_play", ((VideoPlayerActivity) target).currentExtension(), null, 0);
                break;
            case 5:
                ((VideoPlayerActivity) target).analyticHelper.trackEvent((((VideoPlayerActivity) target).tabName(((VideoPlayerActivity) target).getCallingTabIndex())),
                        (((VideoPlayerActivity) target).currentExtension()),
                        "hide",
                        (((VideoPlayerActivity) target).tabName(((VideoPlayerActivity) target).getCallingTabIndex())),
                        "hide",
                        (((VideoPlayerActivity) target).currentExtension()), null, 0);
                ((VideoPlayerActivity) target).closeWithResult();
                break;
            case 6:
                ((VideoPlayerActivity) target).analyticHelper.trackEvent((((VideoPlayerActivity) target).tabName(((VideoPlayerActivity) target).getCallingTabIndex())), (((VideoPlayerActivity) target).currentExtension()), "edit", (((VideoPlayerActivity) target).tabName(((VideoPlayerActivity) target).getCallingTabIndex())), "edit", (((VideoPlayerActivity) target).currentExtension()), null, 0);
                AlertDialog.Builder builder = new AlertDialog.Builder(((VideoPlayerActivity) target));
                AlertDialog editDialog =
                        builder.setTitle(VideoPlayerActivity.getViewModel((VideoPlayerActivity) target).isVideoMode() ? R.string.video_edit_title : R.string.audio_edit_title)
                                .setPositiveButton(R.string.buy, new PlayerBuyClickListener((VideoPlayerActivity) target)).
                                setNegativeButton(R.string.cancel, null)
                                .setMessage(TemplateKt.applyTemplate(((VideoPlayerActivity) target).getString(VideoPlayerActivity.getViewModel((VideoPlayerActivity) target).isVideoMode() ? R.string.video_edit_desc : R.string.audio_edit_desc), ((VideoPlayerActivity) target))).create();
                AlertDialog dialog = editDialog;
                Window window = dialog.getWindow();
                if (window != null) {
                    // Flag 8 keeps the dialog window from taking focus while it is shown and its
                    // system UI visibility is set. The flag is cleared afterwards so the dialog
                    // buttons can take input again.
                    window.setFlags(8, 8);
                }

                dialog.show();
                // getWindow() is read again after show(), and null is checked at each step.
                window = dialog.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        // 5894 is applied as the system UI visibility of the dialog's own decor
                        // view, not the activity's.
                        decorView.setSystemUiVisibility(5894);
                    }
                }

                window = dialog.getWindow();
                if (window != null) {
                    window.clearFlags(8);
                }
                break;
            default:
                // Any action outside 0 to 6 throws a NullPointerException.
                throw null;
        }

    }
}
