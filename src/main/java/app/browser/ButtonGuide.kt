package app.browser

import android.view.animation.Animation

/** Fade-in of the guide background after the tutorial download: the downloaded guide follows the snackbar. */
class ButtonGuide : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}
}
