/*
 * Runs one of several actions on a BrowserHome when a view is clicked, chosen by the actionId
 * fixed at construction. Most ids resolve a social network URL through bookmarkUrlsHelper and hand
 * it to the listener's onUrlSubmitted. Others call the listener's guide, settings or downloads
 * callbacks, or go through BrowserHome.openBookmark. One id submits the clipboard text and records
 * the paste in shared preferences.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import app.data.model.SocialNetwork
import com.example.savefromNew.ui.BrowserHome

/**
 * browserHome is typed Any and cast on every click, so any value other than a BrowserHome makes
 * each valid id throw ClassCastException; for example, actionId 8 opens the YouTube bookmark.
 */
class BrowserHomeClickListener(val actionId: Int, val browserHome: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        // Ids outside 0 to 14 throw NullPointerException, and because listener is nullable,
        // branches that use it do nothing when no listener is set.
        when (actionId) {
            0 -> {
                (browserHome as BrowserHome).listener?.onUrlSubmitted(browserHome.bookmarkUrlsHelper.resolveUrl(SocialNetwork.VIMEO))
            }
            1 -> {
                (browserHome as BrowserHome).listener?.onUrlSubmitted(browserHome.bookmarkUrlsHelper.resolveUrl(SocialNetwork.TIKTOK))
            }
            2 -> {
                (browserHome as BrowserHome).listener?.onShowGuideClick()
            }
            3 -> {
                (browserHome as BrowserHome).listener?.onSettingsClick()
            }
            4 -> {
                (browserHome as BrowserHome).listener?.onDownloadsClick()
            }
            5 -> {
                val cm =
                    (browserHome as BrowserHome).context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // primaryClip is null when the clipboard holds nothing, and then the click has no
                // effect.
                val clipData = cm.primaryClip
                if (clipData != null) {
                    // Only the most recent clip item is used
                    val stringBuffer =
                        clipData.getItemAt(clipData.itemCount - 1)?.text
                    // A clip item without text yields null, so non-text or empty clips submit
                    // nothing and record no event.
                    if (!stringBuffer.isNullOrEmpty()) {
                        browserHome.listener?.onUrlSubmitted(stringBuffer.toString())

                        // The event is written only after the text is submitted, storing the
                        // current time in milliseconds and the copy_paste mode in the
                        // shared_prefs_events file.
                        browserHome.context.getSharedPreferences(
                            "shared_prefs_events",
                            Context.MODE_PRIVATE
                        ).edit().apply {
                            putLong("insert_mode_time_label", System.currentTimeMillis())
                            putString("mode", "copy_paste")
                            // apply() updates the preferences in memory at once and writes them to
                            // disk asynchronously.
                            apply()
                        }
                    }
                }
            }
            // These branches call BrowserHome.openBookmark directly rather than going
            // through listener.
            6 -> {
                BrowserHome.openBookmark(browserHome as BrowserHome, browserHome.bookmarkUrlsHelper.resolveUrl(SocialNetwork.SOUNDCLOUD))
            }
            7 -> {
                BrowserHome.openBookmark(browserHome as BrowserHome, browserHome.bookmarkUrlsHelper.resolveUrl(SocialNetwork.SOUNDCLOUD))
            }
            8 -> {
                BrowserHome.openBookmark(browserHome as BrowserHome, browserHome.bookmarkUrlsHelper.resolveUrl(SocialNetwork.YOUTUBE))
            }
            9 -> {
                (browserHome as BrowserHome).listener?.onUrlSubmitted(browserHome.bookmarkUrlsHelper.resolveUrl(SocialNetwork.INSTAGRAM))
            }
            10 -> {
                (browserHome as BrowserHome).listener?.onUrlSubmitted(browserHome.bookmarkUrlsHelper.resolveUrl(SocialNetwork.OK))
            }
            11 -> {
                (browserHome as BrowserHome).listener?.onUrlSubmitted(browserHome.bookmarkUrlsHelper.resolveUrl(SocialNetwork.FB))
            }
            12 -> {
                (browserHome as BrowserHome).listener?.onUrlSubmitted(browserHome.bookmarkUrlsHelper.resolveUrl(SocialNetwork.TWITTER))
            }
            13 -> {
                (browserHome as BrowserHome).listener?.onUrlSubmitted(browserHome.bookmarkUrlsHelper.resolveUrl(SocialNetwork.VK))
            }
            14 -> {
                (browserHome as BrowserHome).listener?.onUrlSubmitted(browserHome.bookmarkUrlsHelper.resolveUrl(SocialNetwork.VK))
            }
            else -> throw NullPointerException()
        }
    }
}
