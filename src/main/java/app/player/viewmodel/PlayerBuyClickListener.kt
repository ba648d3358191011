/*
 * Answers the buy button of a player dialog with a long coming-soon snackbar, then records a buy
 * analytics event tagged with the calling tab's name and the current item's extension.
 */
package app.player.viewmodel

import com.example.savefromNew.R.id as ViewIds
import android.content.DialogInterface
import androidx.core.view.ViewCompat
import com.example.savefromNew.R
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.google.android.material.snackbar.Snackbar

class PlayerBuyClickListener(private val activity: VideoPlayerActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Snackbar.make(activity.findViewById(ViewIds.edit), R.string.coming_soon, Snackbar.LENGTH_LONG).apply {
            // Clearing system-window fitting and the insets listener stops the snackbar view from
            // padding itself for window insets.
            ViewCompat.setFitsSystemWindows(view, false)
            ViewCompat.setOnApplyWindowInsetsListener(view, null)
            show()
        }

        activity.analyticHelper.trackEvent(
            activity.tabName(activity.callingTabIndex), VideoPlayerActivity.findExtensionByTitle(activity), "buy",
            activity.tabName(activity.callingTabIndex), "buy", VideoPlayerActivity.findExtensionByTitle(activity), null, 0)
    }
}
