/*
 * Closes the download snackbar on tap: it calls onButtonGuideHidden on the fragment, then sets the
 * snackbar to GONE.
 */
package app.browser

import android.view.View
import android.widget.LinearLayout
import com.example.savefromNew.R.id as ViewIds

class SnackBarDismissListener(private val browser: BrowserFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        browser.onButtonGuideHidden()
        val snackbar: LinearLayout = browser.findCachedView(ViewIds.snakeBar) as LinearLayout
        snackbar.visibility = View.GONE
    }
}
