/*
 * Handles a tap on the browser's download button and does nothing unless that button is visible.
 * It logs an analytics event, hides the button, then takes one of two paths. In the tutorial, or
 * once a URL has loaded, it shows a sample-download snackbar a second later and leaves its hiding
 * and dismissal to SnackBarHideRunnable and SnackBarDismissListener. Otherwise it starts the first
 * queued download and hands each other queued item to a UrlResolveTask. All state read and written
 * lives on the BrowserFragment passed in.
 */
package app.browser

import android.app.Activity
import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.savefromNew.R.id as ViewIds
import app.analytics.UrlResolveTask
import app.browser.BrowserFragment.BrowserListener
import app.data.model.DownloadItem
import com.example.savefromNew.R
import com.example.savefromNew.ui.BrowserHome
import com.example.savefromNew.ui.MonitoringEditText

class DownloadClickListener(private val browser: BrowserFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // This is cleared on every tap, before the visibility check, so a tap while the button is
        // hidden still resets it.
        browser.skipReload = false
        if (browser.downloadButtonVisible) {
            // The tutorial path logs a fixed event. The normal path logs the host taken from the
            // URL field, extracted anew for each of its three uses, plus the saved "mode"
            // preference, which falls back to an empty string.
            if (browser.showingTutorial) {
                browser.dismissButtonGuide()
                browser.listener?.trackEvent("browser", "", "tutorial_download", "browser", "tutorial_download", "", "0", "")
            } else {
                val listener: BrowserListener? = browser.listener
                if (listener != null) {
                    listener.trackDetailedEvent(
                        browser.extractDomain((browser.findCachedView(ViewIds.url) as MonitoringEditText).text.toString()).toString(),
                        "host",
                        browser.preferences.getString("mode", "") ?: "",
                        "mode",
                        "browser",
                        "link_insert",
                        browser.extractDomain((browser.findCachedView(ViewIds.url) as MonitoringEditText).text.toString()).toString(),
                        "5",
                        browser.extractDomain((browser.findCachedView(ViewIds.url) as MonitoringEditText).text.toString()).toString()
                    )
                }
            }
            browser.hideDownloadButton()
            if (browser.showingTutorial || browser.urlLoaded) {
                browser.markHasDownloads()
                // Handler() binds to the looper of the thread running onClick. The body runs about
                // 1000 ms after the tap, so the activity is looked up again inside.
                Handler().postDelayed({
                    val activity: Activity? = browser.activity
                    if (activity != null) {
                        activity.runOnUiThread {
                            val activity2: Activity? = browser.activity
                            if (activity2 != null) {
                                val sharedPreferences: SharedPreferences? = activity2.getSharedPreferences("shared_prefs_events", 0)
                                sharedPreferences?.edit()?.putBoolean("dont_open_videodownloaderpro_directory", false)?.apply()
                            }
                            browser.saveSampleVideo(browser)
                            browser.listener?.onRefresh()
                            // Clearing every pending callback drops any earlier
                            // SnackBarHideRunnable, so the new one gets its full 2000 ms. For a
                            // tap at 0 ms the snackbar appears near 1000 ms and hides near 3000
                            // ms.
                            browser.handler.removeCallbacksAndMessages(null)
                            (browser.findCachedView(ViewIds.browserHome) as BrowserHome).setHasDownloads(false)
                            val snackbar: LinearLayout = browser.findCachedView(ViewIds.snakeBar) as LinearLayout
                            snackbar.visibility = View.VISIBLE
                            val snackbarText: TextView = browser.findCachedView(ViewIds.snakeBarText) as TextView
                            snackbarText.text = browser.getString(R.string.downloaded_name, "VDP - Private Office Documents Pro File Manager HD - Sample video to download.mp4")
                            val viewDownloads: TextView = browser.findCachedView(ViewIds.viewDownload) as TextView
                            viewDownloads.setOnClickListener(SnackBarDismissListener(browser))
                            browser.handler.postDelayed(SnackBarHideRunnable(browser), 2000)
                            // While showingTutorial stays true, SnackBarHideRunnable later also
                            // reveals the downloaded guide.
                            if (browser.showingTutorial) {
                                browser.fadeInGuide(ButtonGuide())
                                browser.guideVisible = true
                                browser.preferences.edit().putBoolean("shared_prefs_events", true).apply()
                                browser.listener?.onTutorialShown()
                            }
                        }
                    }
                }, 1000)
            } else {
                var download: DownloadItem?
                val downloadHistory: MutableList<DownloadItem?>? = browser.downloadHistory
                // An existing but empty history starts only the selected download. Otherwise the
                // head of the history starts and is removed before the loop, so it is not resolved
                // twice.
                if (downloadHistory != null && downloadHistory.size == 0) {
                    download = browser.selectedDownload
                    if (download != null) {
                        browser.listener?.onDownloadStarted(download, browser.currentUrl)
                        browser.youtubeUrl = download.url
                    }
                } else {
                    val downloadHistory2: MutableList<DownloadItem?>? = browser.downloadHistory
                    if (downloadHistory2 != null) {
                        download = downloadHistory2.get(0)
                        if (download != null) {
                            browser.listener?.onDownloadStarted(download, browser.currentUrl)
                            browser.youtubeUrl = download.url
                        }
                    }
                    val downloadHistory3: MutableList<DownloadItem?>? = browser.downloadHistory
                    if (downloadHistory3 != null) {
                        downloadHistory3.removeAt(0)
                    }
                    // Example: a history of [A, B, C] starts A and runs one UrlResolveTask each
                    // for B and C, skipping null entries.
                    val normalDownloadHistory: MutableList<DownloadItem?> = browser.downloadHistory!!
                    val it: Iterator<DownloadItem?> = normalDownloadHistory.iterator()
                    while (it.hasNext()) {
                        val item = it.next()
                        if (item != null) {
                            UrlResolveTask(item.url, item, browser).execute()
                        }
                    }
                    // A fresh empty list replaces the drained one.
                    browser.downloadHistory = ArrayList()
                }
            }
        }
    }
}
