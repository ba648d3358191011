/*
 * Custom home page for the in-app browser. It inflates its layout, attaches a
 * BrowserHomeClickListener with its own integer code to each bookmark tile and toolbar icon, and
 * hides bookmark tiles whose resolved URL is empty. Text submitted in the URL field goes out
 * through Listener, which the host should set before the posted onReady call runs. The view also
 * loads a native ad into the page and, each time it becomes visible, schedules a shine animation
 * one second later. findCachedView memoizes view lookups, and the companion helpers handle
 * bookmark opening, the shine animation and keyboard hiding.
 */
package com.example.savefromNew.ui

import android.animation.LayoutTransition
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.savefromNew.R.id as ViewIds
import app.data.settings.AppConfig
import app.core.main.helpers.UrlParser
import app.data.model.SocialNetwork
import app.data.model.UrlResolver
import app.ui.listeners.GuideAnimationListener
import app.ui.listeners.UrlTextWatcher
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import unnamed.BrowserHomeClickListener

class BrowserHome(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * True whenever visibility is anything but VISIBLE; startShineAnimation checks it, so a
     * delayed animation does nothing if the view was hidden in the meantime.
     */
    var hidden: Boolean = false
    lateinit var bookmarkUrlsHelper: UrlResolver
    lateinit var view: View
    /**
     * Null until the host assigns it; every callback made from this class is skipped while it is
     * null.
     */
    var listener: Listener? = null
    var currentUrlLength = 0
    /**
     * Created lazily on the first findCachedView call.
     */
    private var viewCache: HashMap<Int, View>? = null

    init {
        view =
            LayoutInflater.from(getContext()).inflate(R.layout.browser_home_page, this, true)

        // Each clickable element gets its own listener instance holding this view and a distinct
        // integer code.
        view.findViewById<TextView>(ViewIds.soundcloud).setOnClickListener(
            BrowserHomeClickListener(6, this)
        )
        view.findViewById<TextView>(ViewIds.soundcloudSecond).setOnClickListener(
            BrowserHomeClickListener(7, this)
        )

        view.findViewById<TextView>(ViewIds.youtube).setOnClickListener(
            BrowserHomeClickListener(8, this)
        )
        view.findViewById<TextView>(ViewIds.instagram).setOnClickListener(
            BrowserHomeClickListener(9, this)
        )
        view.findViewById<TextView>(ViewIds.odnoklassniki).setOnClickListener(
            BrowserHomeClickListener(10, this)
        )
        view.findViewById<TextView>(ViewIds.facebook).setOnClickListener(
            BrowserHomeClickListener(11, this)
        )
        view.findViewById<TextView>(ViewIds.twitter).setOnClickListener(
            BrowserHomeClickListener(12, this)
        )
        view.findViewById<TextView>(ViewIds.vk).setOnClickListener(
            BrowserHomeClickListener(13, this)
        )
        view.findViewById<TextView>(ViewIds.vkSecond).setOnClickListener(
            BrowserHomeClickListener(14, this)
        )
        view.findViewById<TextView>(ViewIds.vimeo).setOnClickListener(
            BrowserHomeClickListener(0, this)
        )

        view.findViewById<TextView>(ViewIds.tikTok).setOnClickListener(
            BrowserHomeClickListener(1, this)
        )

        view.findViewById<RelativeLayout>(ViewIds.showGuide).setOnClickListener(
            BrowserHomeClickListener(2, this)
        )

        view.findViewById<ImageView>(ViewIds.settings).setOnClickListener(
            BrowserHomeClickListener(3, this)
        )

        view.findViewById<ImageView>(ViewIds.downloads).setOnClickListener(
            BrowserHomeClickListener(4, this)
        )

        view.findViewById<ImageView>(ViewIds.linkIcon).setOnClickListener(
            BrowserHomeClickListener(5, this)
        )

        // Enabling CHANGING transitions animates size changes of the mid section, for example when
        // tiles below are set to GONE.
        val layout: LinearLayout = view.findViewById(ViewIds.midSection)
        val transition = LayoutTransition()
        transition.enableTransitionType(LayoutTransition.CHANGING)
        layout.layoutTransition = transition
        (view.findViewById<MonitoringEditText>(ViewIds.url)).setOnEditorActionListener { view, actionId, event ->
            if ((event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) || actionId == 6) {
                (findCachedView(ViewIds.url) as MonitoringEditText).clearFocus()
                // Focus is cleared and the keyboard hidden before the text is handed to the
                // listener.
                hideKeyboard(this)
                listener?.onUrlSubmitted(view.text.toString())
            }
            // Returning false leaves the event unconsumed, so the editor's default action handling
            // still runs.
            return@setOnEditorActionListener false
        }
        // Outside the RU locale, these four tiles use a smaller 13sp text size.
        if (!AppConfig.isRuLocale) {
            view.findViewById<TextView>(ViewIds.instagram)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            view.findViewById<TextView>(ViewIds.facebook)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            view.findViewById<TextView>(ViewIds.vimeo)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            view.findViewById<TextView>(ViewIds.soundcloud)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }
        // Builds the native ad loader and requests an ad for the home page
        AdLoader.Builder(context, "YOUR_AD_UNIT_ID")
            .forUnifiedNativeAd { nativeAd -> view.findViewById<UnifiedNativeAdView>(ViewIds.adView).setNativeAd(nativeAd) }
            .withAdListener(object : AdListener() {
                // When the ad fails to load, the ad view is set to GONE so it takes no space.
                override fun onAdFailedToLoad(errorCode: Int) {
                    view.findViewById<UnifiedNativeAdView>(ViewIds.adView).visibility = View.GONE
                }
            })
            .build().loadAd(AdRequest.Builder().build())
        // Each tile below is shown only when this resolver returns a non-empty URL for its
        // network.
        this.bookmarkUrlsHelper = UrlResolver(App.appSettings)
        // VK tile visibility is decided only in the RU locale; otherwise the tile keeps its layout
        // default.
        if (AppConfig.isRuLocale) {
            if (this.bookmarkUrlsHelper.resolveUrl(SocialNetwork.VK) == "")
                view.findViewById<TextView>(ViewIds.vk).visibility = View.GONE
            else
                view.findViewById<TextView>(ViewIds.vk).visibility = View.VISIBLE
        }

        if (this.bookmarkUrlsHelper.resolveUrl(SocialNetwork.INSTAGRAM) == "")
            view.findViewById<TextView>(ViewIds.instagram).visibility = View.GONE
        else
            view.findViewById<TextView>(ViewIds.instagram).visibility = View.VISIBLE

        if (this.bookmarkUrlsHelper.resolveUrl(SocialNetwork.VIMEO) == "")
            view.findViewById<TextView>(ViewIds.vimeo).visibility = View.GONE
        else
            view.findViewById<TextView>(ViewIds.vimeo).visibility = View.VISIBLE

        if (this.bookmarkUrlsHelper.resolveUrl(SocialNetwork.FB) == "")
            view.findViewById<TextView>(ViewIds.facebook).visibility = View.GONE
        else
            view.findViewById<TextView>(ViewIds.facebook).visibility = View.VISIBLE

        if (this.bookmarkUrlsHelper.resolveUrl(SocialNetwork.SOUNDCLOUD) == "")
            view.findViewById<TextView>(ViewIds.soundcloud).visibility = View.GONE
        else
            view.findViewById<TextView>(ViewIds.soundcloud).visibility = View.VISIBLE

        if (this.bookmarkUrlsHelper.resolveUrl(SocialNetwork.YOUTUBE) == "")
            view.findViewById<TextView>(ViewIds.youtube).visibility = View.GONE
        else
            view.findViewById<TextView>(ViewIds.youtube).visibility = View.VISIBLE
        // The watcher receives this view so it can react to typing in the URL field.
        view.findViewById<MonitoringEditText>(ViewIds.url)
            .addTextChangedListener(UrlTextWatcher(this))
        // run once attached, after the host has set itself as the listener
        post { this.listener?.onReady() }
    }

    /**
     * Returns the view for an id, looking it up only once. A lookup that finds nothing stores
     * null, which reads back as a miss, so missing ids are searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        if (this.viewCache == null) {
            this.viewCache = hashMapOf()
        }
        var findViewById: View? = this.viewCache?.get(id)
        if (findViewById == null) {
            findViewById = findViewById(id)
            this.viewCache?.put(id, findViewById)
        }
        return findViewById
    }

    /**
     * Callbacks through which the host receives clicks, URL submissions, readiness and analytics
     * events.
     */
    interface Listener {
        fun onAnalyticsEvent(
            event: String,
            value: String,
            parameter: String,
            category: String,
            action: String,
            label: String,
            dimen: String,
            dimenValue: String
        )

        fun onSettingsClick()
        fun onReady()
        fun onShowGuideClick()
        fun onDownloadsClick()
        fun onUrlSubmitted(url: String)
    }

    /**
     * Visibility 0 is View.VISIBLE. Every change to visible posts another delayed shine through a
     * Handler on the calling thread's looper, so rapid toggling can queue several of them.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        this.hidden = (visibility != 0)
        if (!this.hidden) {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    BrowserHome.startShineAnimation(this@BrowserHome)
                }
            }, 1000)
        }
    }

    /**
     * Swaps the downloads icon between its has-downloads and empty drawables.
     */
    fun setHasDownloads(hasDownloads: Boolean) {
        (view.findViewById<ImageView>(ViewIds.downloads)).setImageResource(if (hasDownloads) R.drawable.ic_has_downloads else R.drawable.ic_downloads)
    }

    companion object {
        /**
         * The URL is submitted first and the analytics event sent afterwards. If UrlParser returns
         * null, toString() sends the literal text "null" as the host.
         */
        fun openBookmark(home: BrowserHome, url: String) {
            if (home.listener != null) {
                home.listener!!.onUrlSubmitted(url)
            }
            val host: String? = UrlParser().parse(url)
            if (home.listener != null) {
                home.listener!!.onAnalyticsEvent(
                    "browser",
                    host.toString(),
                    "bookmarks_click",
                    "browser",
                    "bookmarks_click",
                    host.toString(),
                    "0",
                    ""
                )
            }
        }

        /**
         * Slides the shine image horizontally by the button background width plus its own width,
         * for example 300 + 40 = 340 px, so it fully crosses the button. With fillAfter false, the
         * image returns to its start position when the animation ends.
         */
        fun startShineAnimation(home: BrowserHome) {
            if (!home.hidden) {
                val animation = TranslateAnimation(
                    0f,
                    home.view.findViewById<View>(ViewIds.buttonBg).width.toFloat() + (home.findCachedView(
                        ViewIds.shine
                    ) as ImageView).width.toFloat(), 0f, 0f
                )
                animation.duration = 1000
                animation.fillAfter = false
                animation.interpolator = AccelerateDecelerateInterpolator()
                animation.setAnimationListener(GuideAnimationListener(home))
                (home.findCachedView(ViewIds.shine) as ImageView).startAnimation(animation)
            }
        }

        /**
         * "input_method" is the Context.INPUT_METHOD_SERVICE name; flag 0 hides the keyboard
         * without extra conditions.
         */
        fun hideKeyboard(browserHome: BrowserHome) {
            (browserHome.context.getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(
                browserHome.view.windowToken,
                0
            )
        }
    }
}
