/*
 * Schedules the guide's shine animation to start again three seconds after an animation ends, but
 * only if the guide view is visible when the animation ends.
 */
package app.ui.listeners

import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import com.example.savefromNew.R.id as ViewIds
import com.example.savefromNew.ui.BrowserHome

class GuideAnimationListener(private val browserHome: BrowserHome) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation?) {
        if(browserHome.findViewById<RelativeLayout>(ViewIds.showGuide).visibility == View.VISIBLE){
            // Handler() binds to the calling thread's looper, and visibility is not checked again
            // when the delayed call runs.
            Handler().postDelayed(object : Runnable{
                override fun run() {
                    BrowserHome.startShineAnimation(browserHome)
                }
            }, 3000)
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {}
}
