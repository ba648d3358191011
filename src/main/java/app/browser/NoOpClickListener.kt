/*
 * Click listener that does nothing on any click.
 */
package app.browser

import android.view.View

object NoOpClickListener: View.OnClickListener {

    override fun onClick(v: View?) {
    }
}
