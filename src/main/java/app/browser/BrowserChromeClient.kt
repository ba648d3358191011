/*
 * Feeds WebView events back into BrowserFragment. onReceivedTitle stores the page title.
 * onProgressChanged fills an empty URL field, drives the progress bar and writes browser history
 * when loading reaches 100. The class shares currentUrl, pageTitle, lastPageTitle and lastPageUrl
 * with the fragment, so the title must arrive before the 100 callback for history to get the right
 * name.
 */
package app.browser

import com.example.savefromNew.R.id as ViewIds
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import app.data.model.BrowserHistoryItem
import com.example.savefromNew.App
import com.example.savefromNew.ui.LollipopFixedWebView
import com.example.savefromNew.ui.MonitoringEditText

class BrowserChromeClient(
    private val browser: BrowserFragment
) : WebChromeClient()  {

    /**
     * Uses App.bitmap when the platform supplies no default poster.
     */
    override fun getDefaultVideoPoster(): Bitmap {
        return if (super.getDefaultVideoPoster() == null) {
            App.bitmap
        } else {
            super.getDefaultVideoPoster()!!
        }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // The field is filled only when it is empty, so text the user is typing is not
        // overwritten. If the cached URL view is missing, null.toString() gives "null", which is
        // not empty, so the block is skipped.
        val url = browser.findCachedView(ViewIds.url) as MonitoringEditText?
        if ((url?.text).toString().isEmpty()) {
            val webView = browser.findCachedView(ViewIds.webView) as LollipopFixedWebView
            browser.currentUrl = if (webView.url == null) "" else webView.url!!
            (browser.findCachedView(ViewIds.url) as MonitoringEditText).setText(browser.currentUrl)
        }
        val progressBar = browser.findCachedView(ViewIds.progressBar) as ProgressBar?
        if (progressBar != null) {
            if (progressBar.visibility == View.GONE) {
                progressBar.visibility = View.VISIBLE
            }
            progressBar.progress = newProgress
            if (newProgress == 100) {
                progressBar.visibility = View.GONE
                // History is written only when title and URL match those saved at the previous 100
                // callback. The first completion of a page only records it in lastPageTitle and
                // lastPageUrl; a later 100 for the same page writes it.
                if (browser.lastPageTitle == browser.pageTitle && browser.lastPageUrl == browser.currentUrl) {
                    val url = browser.currentUrl
                    val name = browser.pageTitle
                    val dao = browser.database.browserHistoryDao()
                    val lastVisitedWebpage = dao.lastVisitedWebpage(url)
                    // An existing record for the URL is deleted before adding, so the URL keeps
                    // one record, recreated with the current title.
                    if (lastVisitedWebpage == null) {
                        dao.addRecord(BrowserHistoryItem(name, url))
                    } else {
                        dao.deleteRecord(lastVisitedWebpage)
                        dao.addRecord(BrowserHistoryItem(name, url))
                    }
                }
                // These update on every completion, whether or not history was written.
                browser.lastPageTitle = browser.pageTitle
                browser.lastPageUrl = browser.currentUrl
            }
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // The page title becomes the history entry's name.
        browser.pageTitle = title
    }

}
