/*
 * Sets a view to GONE once its animation ends; the adapter uses it to remove the new-file
 * highlight after the fade.
 */
package app.files.adapter

import android.view.View
import android.view.animation.Animation

class HideViewAnimationListener(private val view: View) : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation?) {
        // do nothing
    }

    override fun onAnimationEnd(animation: Animation?) {
        view.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {
        // do nothing
    }
}
