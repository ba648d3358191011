/*
 * Navigates the browser to the typed text when the editor reports action id 6 or a key event with
 * code 66, clearing the URL field's focus first.
 */
package app.browser

import android.view.KeyEvent
import android.widget.TextView
import com.example.savefromNew.R.id as ViewIds
import com.example.savefromNew.ui.MonitoringEditText

class UrlEditorActionListener(private val browser: BrowserFragment) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if ((event != null && event.keyCode == 66) || actionId == 6) {
            val urlField: MonitoringEditText = browser.findCachedView(ViewIds.url) as MonitoringEditText
            urlField.clearFocus()
            browser.navigateTo(v.text.toString())
        }
        // Returning false leaves the event unconsumed, so the default editor handling still runs.
        return false
    }
}
