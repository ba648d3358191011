/*
 * ViewPager that can veto touch handling. Both onInterceptTouchEvent and onTouchEvent ask
 * shouldHandleTouch first and return false without calling the base class when it declines.
 * disable blocks moves and every action other than down, disableLeftSwipe blocks moves with
 * positive dx, and moves with negative dx notify the SwipeListener.
 */
package com.example.savefromNew.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    var disableLeftSwipe = false
    var disable = false
    private var startX = 0f
    var listener: SwipeListener? = null

    interface SwipeListener {
        fun onSwipeLeft()
    }

    /**
     * ACTION_DOWN always passes and records startX, even while disable is set. Example: a down at
     * x=200 and a move to x=150 give dx=-50, so onSwipeLeft fires, and it fires again on every
     * such move event. A move to x=260 gives dx=60, which is rejected when disableLeftSwipe is
     * true.
     */
    fun shouldHandleTouch(event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                true
            }
            MotionEvent.ACTION_MOVE -> {
                if (disable) {
                    false
                } else {
                    try {
                        val dx = (event.x - startX)
                        // allow right swipe only if disableLeftSwipe is false
                        if (dx > 0 && disableLeftSwipe) {
                            false
                        }
                        else {
                            if (dx < 0) {
                                listener?.onSwipeLeft()
                            }
                            true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        true
                    }
                }
            }
            else -> !disable
        }
    }

    /**
     * Declining here also keeps the base pager from starting a drag.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (shouldHandleTouch(event)) super.onInterceptTouchEvent(event) else false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (shouldHandleTouch(event)) super.onTouchEvent(event) else false
    }
}
