/*
 * Runs the onboarding pager and ends it by saving a shown flag, opening MainActivity and finishing
 * itself. The pager starts with disableLeftSwipe set and the swipeText view visible. Selecting any
 * page after index 0 clears the flag and replaces swipeText with a four-dot indicator. The swipe,
 * swipeText and close views get ClickListener instances that call the companion methods to move
 * forward or close. finishOnboarding is reached from the next action on index 4, the close action,
 * or onSwipeLeft while on index 4.
 */
package com.example.savefromNew.activity.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.ui.viewer.onboarding.OnboardingPagerAdapter
import app.data.settings.PrefKeys
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.example.savefromNew.activity.MainActivity
import com.example.savefromNew.ui.CustomViewPager
import com.rd.PageIndicatorView

class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        // The flag is set again whenever position 0 is selected, so it follows the current page.
        findViewById<CustomViewPager>(R.id.onboardingPager).disableLeftSwipe = true
        findViewById<CustomViewPager>(R.id.onboardingPager).adapter =
            OnboardingPagerAdapter(this)
        findViewById<CustomViewPager>(R.id.onboardingPager).listener = object : CustomViewPager.SwipeListener {
            override fun onSwipeLeft() {
                // Swiping past the last page (index 4) ends onboarding
                if (findViewById<CustomViewPager>(R.id.onboardingPager).currentItem == 4) {
                    // Clearing the listener before finishing stops further swipe callbacks from
                    // calling finishOnboarding a second time.
                    findViewById<CustomViewPager>(R.id.onboardingPager).listener = null
                    finishOnboarding()
                }
            }
        }

        findViewById<CustomViewPager>(R.id.onboardingPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    findViewById<CustomViewPager>(R.id.onboardingPager).disableLeftSwipe = true
                    findViewById<TextView>(R.id.swipeText).visibility = View.VISIBLE
                    findViewById<PageIndicatorView>(R.id.pageIndicatorView).visibility = View.GONE
                } else {
                    findViewById<CustomViewPager>(R.id.onboardingPager).disableLeftSwipe = false
                    showPageIndicator()
                    // The dots cover only pages 1 to 4, so position 3 selects dot 2, and page 0
                    // has no dot.
                    findViewById<PageIndicatorView>(R.id.pageIndicatorView).setCount(4)
                    findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(position - 1)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        findViewById<ImageView>(R.id.swipe).setOnClickListener(ClickListener(0, this))
        findViewById<TextView>(R.id.swipeText).setOnClickListener(ClickListener(1, this))
        findViewById<TextView>(R.id.close).setOnClickListener(ClickListener(2, this))
    }

    fun finishOnboarding() {
        // The flag is written to the "prefs" file. apply() saves it asynchronously.
        val editor = App.appSettings.context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
        editor.putBoolean(PrefKeys.ONBOARDING_IS_SHOWN.key, true)
        editor.apply()

        // finish() removes onboarding from the back stack, so Back from MainActivity does not
        // return here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    fun showPageIndicator() {
        // Only the first call while swipeText is visible swaps the views; later calls change
        // nothing.
        if (findViewById<TextView>(R.id.swipeText).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.swipeText).visibility = View.GONE
            findViewById<PageIndicatorView>(R.id.pageIndicatorView).visibility = View.VISIBLE
        }
    }

    companion object {
        fun onNextClicked(activity: OnboardingActivity) {
            // Advance until the last page (index 4), then finish
            if (activity.findViewById<CustomViewPager>(R.id.onboardingPager).currentItem < 4) {
                activity.showPageIndicator()
                activity.findViewById<CustomViewPager>(R.id.onboardingPager)
                    .setCurrentItem(activity.findViewById<CustomViewPager>(R.id.onboardingPager).currentItem + 1, true)
            } else {
                activity.finishOnboarding()
            }
        }

        fun onCloseClicked(activity: OnboardingActivity) {
            activity.finishOnboarding()
        }
    }
}
