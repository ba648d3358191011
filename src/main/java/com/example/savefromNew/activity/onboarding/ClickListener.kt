/*
 * Routes a view click to an onboarding companion handler chosen by the integer kind fixed at
 * construction; kinds other than 0, 1 and 2 do nothing.
 */
package com.example.savefromNew.activity.onboarding

import android.view.View

class ClickListener(
    private val kind: Int,
    private val activity: OnboardingActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // 0 and 1 advance the pager, 2 closes onboarding
        when (kind) {
            0, 1 -> OnboardingActivity.onNextClicked(activity)
            2 -> OnboardingActivity.onCloseClicked(activity)
        }
    }
}
