/*
 * Hides the player activity's system UI on its UI thread, so this runnable can be posted from any
 * thread.
 */
package app.player.viewmodel

import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity

class PlayerUiRunnable(private val activity: VideoPlayerActivity) : Runnable {
    override fun run() {
        activity.apply {
            runOnUiThread {
                VideoPlayerActivity.hideSystemUiOf(activity)
            }
        }
    }
}
