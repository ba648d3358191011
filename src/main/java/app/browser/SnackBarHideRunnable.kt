/*
 * DownloadClickListener posts this on the fragment's handler to hide the download snackbar after
 * its delay. It checks the activity again and does its work on the UI thread. While the tutorial
 * is still showing, it also reveals the downloaded guide.
 */
package app.browser

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.example.savefromNew.R.id as ViewIds

class SnackBarHideRunnable(private val browser: BrowserFragment) : Runnable {

    override fun run() {
        val activity: Activity? = browser.activity
        if (activity != null) {
            activity.runOnUiThread {
                // The nullable casts let a missing view be skipped instead of failing.
                val snackbar: LinearLayout? = browser.findCachedView(ViewIds.snakeBar) as LinearLayout?
                if (snackbar != null) {
                    snackbar.visibility = View.GONE
                }
                if (browser.showingTutorial) {
                    val guide: RelativeLayout? = browser.findCachedView(ViewIds.downloadedGuide) as RelativeLayout?
                    if (guide != null) {
                        guide.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
