/*
 * WebView whose constructors all pass the context through CompatHelper first. On API 21 and 22 the
 * context is replaced by a configuration context built from an empty Configuration; on any other
 * version the original context is used.
 */
package com.example.savefromNew.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

class LollipopFixedWebView : WebView {
    class CompatHelper {
        fun createCompatContext(context: Context): Context {
            var context = context
            // Both bounds are inclusive: SDK 21 and 22 match, while 20 and 23 do not.
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION_CODES.LOLLIPOP_MR1 >= Build.VERSION.SDK_INT) {
                context = context.createConfigurationContext(Configuration())
            }
            return context
        }
    }

    constructor(context: Context) : super(helper.createCompatContext(context)) {}
    constructor(context: Context, attrs: AttributeSet) : super(helper.createCompatContext(context),
        attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        helper.createCompatContext(context),
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        helper.createCompatContext(context),
        attrs,
        defStyleAttr,
        defStyleRes
    )

    companion object {
        // A single helper shared by all four constructors, held in the companion so it is
        // available before the super call runs.
        val helper = CompatHelper()
    }
}
