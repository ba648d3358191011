/*
 * Switches the browser home screen between two layouts as the soft keyboard opens and closes. With
 * the keyboard open, the top section and link icon are hidden, the URL container gets the browser
 * background and the cursor shows. On close each change is undone. Nothing happens when
 * browserHome is not in the view cache.
 */
package app.browser

import com.example.savefromNew.R.id as ViewIds
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.example.savefromNew.R
import com.example.savefromNew.ui.BrowserHome
import com.example.savefromNew.ui.MonitoringEditText
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

class BrowserHomeVisibilityListener(
    private val browser: BrowserFragment
) : KeyboardVisibilityEventListener {

    override fun onVisibilityChanged(isOpen: Boolean) {
        val homeLayout = browser.findCachedView(ViewIds.browserHome) as BrowserHome?
        if (homeLayout != null) {
            if (isOpen) {
                val topContent = homeLayout.view.findViewById(ViewIds.topSection) as RelativeLayout
                topContent.visibility = View.GONE
                val linkIcon = homeLayout.view.findViewById(ViewIds.linkIcon) as ImageView
                linkIcon.visibility = View.GONE
                val urlContainer = homeLayout.view.findViewById(ViewIds.urlContainer) as LinearLayout
                urlContainer.setBackgroundResource(R.color.browserBg)
                // Showing the cursor only while the keyboard is open keeps the idle home screen
                // free of a blinking caret.
                val url = homeLayout.view.findViewById(ViewIds.url) as MonitoringEditText
                url.isCursorVisible = true
            } else {
                val topContent = homeLayout.view.findViewById(ViewIds.topSection) as RelativeLayout
                topContent.visibility = View.VISIBLE
                val linkIcon = homeLayout.view.findViewById(ViewIds.linkIcon) as ImageView
                linkIcon.visibility = View.VISIBLE
                val url = homeLayout.view.findViewById(ViewIds.url) as MonitoringEditText
                // Closing the keyboard discards any URL text that was not submitted and drops
                // focus from the field.
                url.setText("")
                url.clearFocus()
                url.isCursorVisible = false
                val urlContainer = homeLayout.view.findViewById(ViewIds.urlContainer) as LinearLayout
                urlContainer.background = null
            }
        }
    }
}
