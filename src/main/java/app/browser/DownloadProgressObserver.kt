/*
 * Observes download progress values and fills the browser's download section with title, remaining
 * time, size and progress bar. Updates happen only while browser home is not visible. The !! check
 * on the browserHome view throws when that view is missing.
 */
package app.browser

import com.example.savefromNew.R.id as ViewIds
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.data.model.DownloadedLiveDataObject as DownloadProgress
import com.example.savefromNew.R
import com.example.savefromNew.model.CustomProgressBar
import com.example.savefromNew.ui.BrowserHome
import kotlin.math.roundToInt

class DownloadProgressObserver<T> (
    private val browser: BrowserFragment
): Observer<T> {

    override fun onChanged(value: T) {
        val download = value as DownloadProgress
        if ((browser.findCachedView(ViewIds.browserHome) as BrowserHome?)!!.visibility != View.VISIBLE) {
            if ((browser.findCachedView(ViewIds.downloadSection) as ConstraintLayout).visibility == View.GONE) {
                (browser.findCachedView(ViewIds.downloadSection) as ConstraintLayout).visibility = View.VISIBLE
            }
            (browser.findCachedView(ViewIds.downloadName) as TextView).text = download.title
            // This exact count shows the calculate_the_time text instead of a time.
            if (download.count != -456804802L) {
                // count is read as milliseconds. Up to 60000 it shows whole seconds, so 45000
                // gives 45.
                if (download.count <= 60000) {
                    // A negative count divides to a negative value and is shown as 0 seconds.
                    if (download.count / 1000 < 0) {
                        (browser.findCachedView(ViewIds.time) as TextView).text = browser.resources.getString(R.string.time_in_seconds, 0.toString())
                    } else {
                        (browser.findCachedView(ViewIds.time) as TextView).text = browser.resources.getString(R.string.time_in_seconds, (download.count / 1000).toString())
                    }
                } else if (download.count > 60000) {
                    // Above 60000, a count of 125000 gives 2 minutes and 5 seconds.
                    val minutes = (download.count / 60000).toInt()
                    // The seconds are the remainder after whole minutes are taken out of the
                    // count.
                    val seconds = (download.count - minutes * 60000) / 1000
                    (browser.findCachedView(ViewIds.time) as TextView).text = browser.resources.getString(R.string.time_in_minutes, minutes.toString(), seconds.toString())
                }
            } else {
                (browser.findCachedView(ViewIds.time) as TextView).text = browser.resources.getString(R.string.calculate_the_time)
            }
            // size in megabytes, rounded to one decimal place
            (browser.findCachedView(ViewIds.size) as TextView).text = ((download.size.toDouble() / 1024 / 1024 * 10.0).roundToInt() / 10.0).toString() + " Mb"
            (browser.findCachedView(ViewIds.downloadProgress) as CustomProgressBar).progress = download.progress
        }
    }
}
