/*
 * Routes a video-tab click by act: 0 asks the fragment's listener for a download, 1 hides the
 * guide and records the close in App.appSettings.
 */
package app.files

import android.view.View
import com.example.savefromNew.App

// act 0: download button, act 1: close guide button
class VideoClickListener(
    private val act: Int,
    private val fragment: VideoFragment): View.OnClickListener {

    override fun onClick(v: View?) {
        when(act) {
            0 -> fragment.listener?.onDownloadRequested()
            1 -> {
                fragment.hideGuide()
                App.appSettings.onGuideClosed()
            }
        }
    }
}
