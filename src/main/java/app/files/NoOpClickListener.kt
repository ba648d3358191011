/*
 * A click listener that does nothing, so that a view takes taps without acting on them.
 */
package app.files

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
