/*
 * Logs a paste-like change in the URL field to SharedPreferences. beforeTextChanged stores the old
 * length on the fragment, and onTextChanged compares it with the new length.
 */
package app.browser

import android.text.Editable
import android.text.TextWatcher

class InsertModeTextWatcher(
    private val browser: BrowserFragment
): TextWatcher {

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // The !! throws if the platform passes null.
        browser.lengthBeforeChange = s!!.length
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A change of exactly one character in either direction is skipped. Going from 10 to 30
        // characters logs, and so does a same-length replacement.
        if (s != null && browser.lengthBeforeChange - s.length != 1) {
            if (s.length - browser.lengthBeforeChange != 1) {
                val prefs = browser.activity!!.getSharedPreferences("shared_prefs_events", 0)
                // The write is limited to once per 1000 ms. With no stored time the default 0 lets
                // the first write through.
                if (System.currentTimeMillis() - prefs.getLong("insert_mode_time_label", 0) > 1000) {
                    val editor = prefs.edit()
                    editor.putLong("insert_mode_time_label", System.currentTimeMillis())
                    editor.putString("mode", "inapp_browser").apply()
                }
            }
        }
    }
}
