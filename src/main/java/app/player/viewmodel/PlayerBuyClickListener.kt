package app.player.viewmodel

import a.a.a.ViewIds
import android.content.DialogInterface
import androidx.core.view.ViewCompat
import com.example.savefromNew.R
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.google.android.material.snackbar.Snackbar

class PlayerBuyClickListener(private val activity: VideoPlayerActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Snackbar.make(activity.findCachedViewById(ViewIds.edit), R.string.coming_soon, Snackbar.LENGTH_LONG).apply {
            ViewCompat.setFitsSystemWindows(view, false)
            ViewCompat.setOnApplyWindowInsetsListener(view, null)
            g()
        }

        VideoPlayerActivity.getAnalyticHelper(activity).trackEvent(
            activity.getSender(activity.sourceKey), VideoPlayerActivity.getMediaType(activity), "buy",
            activity.getSender(activity.sourceKey), "buy", VideoPlayerActivity.getMediaType(activity), null, 0)
    }
}
