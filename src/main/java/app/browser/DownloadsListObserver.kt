/*
 * Observes the download list and either hides the browser's download section or shows it with a
 * quantity label. Nothing changes while browser home is visible, and the !! check on the
 * browserHome view throws when that view is missing.
 */
package app.browser

import com.example.savefromNew.R.id as ViewIds
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.data.model.DownloadItem
import com.example.savefromNew.R
import com.example.savefromNew.ui.BrowserHome

class DownloadsListObserver<T>(
    private val browser: BrowserFragment
) : Observer<T> {

    override fun onChanged(value: T) {
        val downloads = value as ArrayList<DownloadItem>?
        if ((browser.findCachedView(ViewIds.browserHome) as BrowserHome?)!!.visibility != View.VISIBLE) {
            // A null list hides the section.
            if (downloads == null) {
                browser.hideDownloadSection()
            } else {
                // Counts the items marked canceled. When every item is canceled the section hides.
                // An empty list also hides it, because the count 0 equals size 0.
                val completedDownloads = downloads.fold(0,  { count, item -> if (item.isCanceled) count + 1 else count })
                if (completedDownloads == downloads.size) {
                    browser.hideDownloadSection()
                } else if (downloads.size != 0) {
                    (browser.findCachedView(ViewIds.downloadSection) as ConstraintLayout).visibility = View.VISIBLE
                    (browser.findCachedView(ViewIds.downloadsQuantity) as TextView).visibility = View.VISIBLE
                    (browser.findCachedView(ViewIds.downloadsQuantity) as TextView).text = browser.getString(R.string.downloads_quantity, downloads.size + 1)
                } else {
                    browser.hideDownloadSection()
                }
            }
        }
    }
}
