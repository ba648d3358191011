/*
 * Reveals the button guide when its animation ends. Start and repeat events are ignored.
 */
package app.browser

import com.example.savefromNew.R.id as ViewIds
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout

class ButtonGuideAnimationListener(
   private val browser: BrowserFragment
) : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation?) {
        return
    }

    override fun onAnimationEnd(animation: Animation?) {
        // The !! throws if the buttonGuide view is not cached.
        val guide = browser.findCachedView(ViewIds.buttonGuide) as RelativeLayout?
        guide!!.visibility = View.VISIBLE
    }

    override fun onAnimationStart(animation: Animation?) {
        return
    }
}
