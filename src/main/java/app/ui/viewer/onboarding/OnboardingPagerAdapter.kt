/*
 * Supplies five onboarding pages to a ViewPager, each inflated from one shared layout and filled
 * by bindStep with a bold heading, body text and image. Only the fifth page shows the last-step
 * margin. The inflated view itself serves as the page key, so isViewFromObject compares against it
 * and destroyItem removes it directly.
 */
package app.ui.viewer.onboarding

import com.example.savefromNew.R.id as ViewIds
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.viewpager.widget.PagerAdapter
import com.example.savefromNew.R

class OnboardingPagerAdapter(private val context: Context) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with attachToRoot false and added below, since the pager expects
        // instantiateItem to add the page to the container itself.
        val view = LayoutInflater.from(context).inflate(R.layout.onboarding_view, container, false) as ViewGroup

        when(position) {
            0 -> bindStep(view, R.string.first_step_bold, R.string.first_step, R.drawable.onboarding_first)
            1 -> bindStep(view, R.string.second_step_bold, R.string.second_step, R.drawable.onboarding_second)
            2 -> bindStep(view, R.string.third_step_bold, R.string.third_step, R.drawable.onboarding_third)
            3 -> bindStep(view, R.string.fourth_step_bold, R.string.fourth_step, R.drawable.onboarding_fourth)
            4 -> bindStep(view, R.string.fifth_step_bold, R.string.fifth_step, R.drawable.onboarding_fifth, View.VISIBLE)
        }

        container.addView(view)
        return view
    }

    /**
     * Must match the branches above: a position outside 0 to 4 would return an unbound page.
     */
    override fun getCount(): Int = 5

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    /**
     * visibility defaults to GONE, so the margin view stays hidden unless a caller passes another
     * value, as the fifth page does.
     */
    fun bindStep(view: View, @StringRes boldRes: Int, @StringRes textRes: Int, @DrawableRes imageRes: Int, visibility: Int = View.GONE) {
        view.findViewById<TextView>(ViewIds.stepTextBold).setText(boldRes)
        view.findViewById<TextView>(ViewIds.stepText).setText(textRes)
        view.findViewById<ImageView>(ViewIds.stepImage).setImageResource(imageRes)
        view.findViewById<View>(ViewIds.lastStepMargin).visibility = visibility
    }
}
