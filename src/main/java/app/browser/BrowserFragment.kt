/*
 * Runs an in-app web browser that looks up downloadable media for each page the user opens and
 * offers a download button for it. Navigation flows navigateTo → onUrlChanged →
 * fetchDownloadLinks, which sends the page URL to a remote download-info API. The response body is
 * stored on the shared Server, and a hidden second WebView loads a local page whose answer returns
 * through ScriptBridge.getInfo under the JavaScript name android. getInfo parses that answer by
 * host into groups of DownloadObject, and onDownloadsLoaded picks one entry per group by the saved
 * quality preference, labels the button and, when a download is pending, starts it through the
 * host's BrowserListener. Around this the fragment runs a home screen with history and a
 * collapsible bookmarks bar, a tutorial guide overlay and WebView state saving, and reaches every
 * view through the findCachedView id cache, which only works while the fragment has a view.
 */
package app.browser

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.HistoryAdapter
import app.api.SaveFromApi
import app.downloader.DownloadHelper
import app.downloader.DownloadLinksParser
import app.downloader.ExtensionResolver
import app.listener.DownloadObjectListener
import app.listener.EventTrackingListener
import app.data.model.UrlResolver
import app.data.model.BrowserHistoryItem as BrowserHistoryModel
import app.data.model.DownloadItem as DownloadObject
import app.downloader.core.callback.BrowserController
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.example.savefromNew.room.AppDatabase
import com.example.savefromNew.service.Server
import com.example.savefromNew.ui.BrowserHome
import com.example.savefromNew.ui.LollipopFixedWebView
import com.example.savefromNew.ui.MonitoringEditText
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.JsonParser
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.MalformedURLException
import java.net.URL
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import unnamed.BrowserClickListener

class BrowserFragment : Fragment(), Server.ReadyListener, DownloadLinksParser.Listener,
    MonitoringEditText.Listener, BrowserHome.Listener, QualityDialogFragment.OnQualitySelectedListener,
    EventTrackingListener, DownloadObjectListener, DownloadHelper.Listener, HistoryAdapter.Listener, BrowserController {
    /**
     * Holds the url of the last download started from onDownloadsLoaded.
     */
    var youtubeUrl: String? = null
    /**
     * Read from the bundle_share_youtube argument in onCreate and consumed once in onViewCreated:
     * navigateTo opens it, then it is set to null so a later view rebuild does not open it again.
     */
    var sharedUrl: String? = null
    /**
     * The entry chosen by the quality rule in onDownloadsLoaded. With several groups it ends up
     * holding the pick from the last group, and a pending download request starts this entry.
     */
    var selectedDownload: DownloadObject? = null
    @JvmField var listener: BrowserListener? = null
    /**
     * Argument passed on to BrowserHome.setHasDownloads when the view is built.
     */
    var hasDownloads: Boolean = false
    /**
     * Target height for re-expanding the bookmarks bar. Before each expand animation, onReady
     * reloads it from the bookmark_height preference, where -1 means no height has been recorded.
     */
    var bookmarkHeight: Int = 0
    val handler = Handler()

    val urlPattern: Pattern = Pattern.compile(
            "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
            Pattern.DOTALL or Pattern.MULTILINE or Pattern.CASE_INSENSITIVE)

    var lastPageTitle: String? = null
    /**
     * The page the browser is on. navigateTo compares against it to skip reloading the same URL,
     * onUrlChanged updates it, and getInfo derives the host used for parsing from it.
     */
    @JvmField var currentUrl = ""

    var lastPageUrl: String? = null
    var downloadButtonVisible: Boolean = false
    var bookmarksGuideEnabled: Boolean = true
    /**
     * When true, onPause reloads and pauses the main WebView. onDownloadsLoaded sets it false when
     * it starts a download, so the next onPause leaves the page alone once and then sets it back
     * to true.
     */
    var skipReload: Boolean = true
    /**
     * Last response body from the download-info request; the not-supported message check runs on
     * it.
     */
    var pageHtml: String? = null
    /**
     * The shared Server.instance. fetchDownloadLinks clears its ready flag and stores each
     * response body on it for the local script page.
     */
    var server: Server? = null
    /**
     * True while the tutorial page is open. fetchDownloadLinks returns at once in this mode, and
     * hideDownloadedGuide clears it.
     */
    @JvmField var showingTutorial = false
    /**
     * Set when the tutorial reveals the download button. While it is true, hideDownloadButton
     * returns early, so page changes cannot hide the button under the guide. dismissButtonGuide
     * clears it.
     */
    @JvmField var downloadGuideShown: Boolean = false
    /**
     * Checked in onPause so an open downloaded guide is closed before pausing; hideDownloadedGuide
     * resets it.
     */
    @JvmField var guideVisible: Boolean = false
    /**
     * Emits one Unit per downloads click. onViewCreated debounces it by 300 ms before
     * BrowserStopConsumer receives it.
     */
    val downloadSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
    /**
     * The previous non-zero dy seen by the history list scroll listener, kept so a scroll that
     * exactly reverses it can be ignored.
     */
    var lastScrollDy: Int = 0

    /**
     * The download-info request in flight. It is cancelled on every URL change and when the
     * browser closes. Retrofit reports a cancelled call to onFailure, which does nothing, so the
     * older page's response is not applied.
     */
    @JvmField var pendingCall: Call<String>? = null
    /**
     * When this is true at the moment links arrive, onDownloadsLoaded clears it and starts the
     * selected download right away.
     */
    var isDownloadRequested: Boolean = false
    var lengthBeforeChange: Int = 0
    var pageTitle: String? = ""
    @JvmField var urlLoaded: Boolean = false
    /**
     * Map from view id to view, created on first use by findCachedView and emptied in
     * onDestroyView.
     */
    var viewCache: HashMap<Int, View?>? = null
    /**
     * Reset to false at the end of each onDownloadsLoaded pass that receives links.
     */
    var downloadsLoading: Boolean = false

    /**
     * The page onShowGuideClick opens in tutorial mode. Because it is a var, it can be replaced
     * before the guide starts.
     */
    var tutorialUrl =
            "https://m.facebook.com/story.php?story_fbid=1000000000000000&id=100000000000000"

    /**
     * The shared_prefs_events preferences, assigned in onViewCreated. Every method that reads it
     * needs onViewCreated to have run first.
     */
    lateinit var preferences: SharedPreferences

    /**
     * Created in onViewCreated and disposed in onDestroy; it holds the debounced download-click
     * subscription.
     */
    lateinit var disposables: CompositeDisposable

    lateinit var database: AppDatabase
    /**
     * WebView state passed in under the argument key true. When it is present, onViewCreated
     * restores the page from it instead of showing home.
     */
    var savedState: Bundle? = null

    /**
     * Cleared on every onDownloadsLoaded call. When several groups arrive, it is filled with the
     * entry picked from each group, in group order; a single group leaves it empty.
     */
    var downloadHistory: MutableList<DownloadObject?>? = ArrayList()

    /**
     * Hides the downloads summary bar and its counter. The as? casts make this do nothing when the
     * fragment has no view.
     */
    fun hideDownloadSection() {
        (findCachedView(R.id.downloadSection) as? ConstraintLayout)?.visibility = View.GONE
        (findCachedView(R.id.downloadsQuantity) as? TextView)?.visibility = View.GONE
    }

    /**
     * Makes the download button visible with a short pulse. In tutorial mode it first pins the
     * button through downloadGuideShown, fades in the guide background with
     * ButtonGuideAnimationListener handling the animation events, and notifies the host.
     */
    fun showDownloadButton() {
        if (showingTutorial) {
            downloadGuideShown = true
            fadeInGuide(ButtonGuideAnimationListener(this))
            listener?.onTutorialShown()
        }
        downloadButtonVisible = true
        (findCachedView(R.id.download) as? Button)?.visibility = View.VISIBLE
        (findCachedView(R.id.download) as? Button)?.let {
            // A 500 ms pulse with repeat(1) draws the eye to the newly shown button.
            YoYo.with(Techniques.Pulse)
                    .duration(500)
                    .repeat(1)
                    .playOn(it)
        }
        // The download_tooltip preference lets the tooltip appear only the first time the button
        // is shown; later calls skip it.
        if (!preferences.getBoolean("download_tooltip", false)) {
            (findCachedView(R.id.buttonGuide) as? RelativeLayout)?.visibility = View.VISIBLE
            preferences.edit().putBoolean("download_tooltip", true).apply()
        }
    }

    /**
     * Opens a tapped history entry and tracks a history_click event labelled with its domain.
     * navigateTo runs first, so the page starts loading before the domain is worked out for the
     * event.
     */
    override fun onHistoryItemClick(browserHistoryModel: BrowserHistoryModel?) {
        navigateTo(browserHistoryModel?.url)
        val domain = extractDomain(browserHistoryModel!!.url).toString()
        listener?.trackEvent("browser", domain,
                "history_click", "browser", "history_click", domain, "0", "")
    }


    fun extractDomain(url: String): String? {
        val matcher = Patterns.WEB_URL.matcher(url)
        if (matcher.matches()) {
            return if (url.contains("://")) {
                val urlSplitted = url.split("//")
                if (urlSplitted.isNotEmpty() && urlSplitted.size > 1) {
                    extractDomain(urlSplitted[1])
                } else {
                    null
                }
            } else {
                if (url.contains("/")) {
                    val splittedUrl = url.split("/")
                    splittedUrl[0]
                } else {
                    url
                }
            }
        }
        return null
    }

    /**
     * Starts the asynchronous request for a page's download information; the reply continues in
     * onResponse. In tutorial mode nothing is sent. server.ready is cleared here and set again
     * only when the script page answers through ScriptBridge.getInfo.
     */
    fun fetchDownloadLinks(url_params: String) {
        var url_params = url_params
        if (showingTutorial) {
            return
        }
        server?.ready = false
        // The base URL comes from a preference: URLs containing the keyword tested here use
        // api_base_url_facebook, and all others use api_base_url, each with a built-in default.
        // The scalars converter hands the body back as a plain String.
        val retrofit: Retrofit =
                if (url_params.contains("facebook")) {
                    Retrofit.Builder()
                            .baseUrl(preferences.getString("api_base_url_facebook", "https://ds12.savefrom.net/")!!)
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build()
                } else {
                    Retrofit.Builder()
                            .baseUrl(preferences.getString("api_base_url", "https://en.savefrom.net/")!!)
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build()
                }
        val service: SaveFromApi = retrofit.create(SaveFromApi::class.java)
        // Replaces the first m.vk with vk, dropping the two-character m. prefix from that host
        // before the request; later occurrences are left as they are.
        if (url_params.indexOf("m.vk") >= 0) {
            val sb = StringBuilder(url_params)
            sb.replace(url_params.indexOf("m.vk"), url_params.indexOf("m.vk") + 4, "vk")
            url_params = sb.toString()
        }
        pendingCall = service.getDownloadInfo(ensureHttpPrefix(url_params), "", 1, "en", "savefrom-android")
        pendingCall!!.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // The host receives the raw body first, even when the fragment has since been
                // detached.
                listener?.onPageResponse(response.body())
                // A null activity means the fragment is detached, so the Toast and resources below
                // cannot be used and nothing more is done.
                if (activity == null) {
                    return
                }
                pageHtml = response.body()
                // When the service reports the site as unsupported, a toast is shown and the
                // script page is not loaded. getInfo therefore never runs, and the button stays
                // hidden as onUrlChanged left it.
                if (pageHtml != null && (pageHtml as String).contains("VideoDownloaderPro does not support downloading from this website")) {
                    Toast.makeText(activity, resources.getString(R.string.savefrom_does_not_support), Toast.LENGTH_SHORT).show()
                    return
                }
                // The body is stored on the Server, and the hidden WebView then loads the script
                // page from the local port. Its answer can come back through the android interface
                // registered in onViewCreated.
                server?.responseHtml = response.body()
                server?.listener = this@BrowserFragment
                (findCachedView(R.id.webViewForDownloading) as LollipopFixedWebView).loadUrl("http://localhost:8080/android_asset/mobile_script.html")
            }

            // Failures, including cancellation from onUrlChanged, are ignored: server.ready stays
            // false and the button keeps its state.
            override fun onFailure(call: Call<String>, t: Throwable) = Unit
        })
    }

    inner class ScriptBridge {
        @JavascriptInterface
        fun getInfo(data: String) {
            // Set before the content checks, so any answer, even an error message, marks the
            // server ready again.
            server?.ready = true
            // Answers that contain either error message are dropped. All other answers are parsed
            // in a task posted to a Handler.
            if (!data.contains("VideoDownloaderPro does not support downloading from this website") && !data.contains("The download link not found")) {
                Handler().post {
                    val parser = DownloadLinksParser(this@BrowserFragment)
                    var xDomain = currentUrl
                    try {
                        xDomain = URL(ensureHttpPrefix(xDomain)).host
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    }

                    parser.host = xDomain
                    // The branches test the host for substrings in the order written, and the
                    // first match wins, so a host containing several keywords takes the earliest
                    // branch. Some branches pass the text to parser.parseResponse; the others
                    // build groups from JSON here, one ArrayList of DownloadObject per media item.
                    if (xDomain.contains("youtu")) {
                        parser.result = parser.parseResponse(data)
                    } else if (xDomain.contains("vimeo")) {
                        parser.result = parser.parseResponse(data)
                    } else if (xDomain.contains("soundcloud")) {
                        // A reply starting with [ is read as a JSON array with one element per
                        // item, and each element becomes its own group. Only object entries of an
                        // element's url array become DownloadObjects, with an empty thumbnail and
                        // sub-name and size 0. Any other reply goes to parseResponse.
                        if (data.substring(0, 1) == "[") {
                            val jsonArray = JsonParser().parse(data)
                            if (jsonArray.toString() != "") {
                                val responseRootArray = jsonArray.asJsonArray
                                for (i in 0..responseRootArray.size() - 1) {
                                    parser.currentGroup = ArrayList()
                                    val responseRoot = responseRootArray.get(i).asJsonObject
                                    val responseUrlA = responseRoot.get("url").asJsonArray
                                    val responseMeta = responseRoot.get("meta").asJsonObject
                                    for (j in 0..responseUrlA.size() - 1) {
                                        if (responseUrlA.get(j).isJsonObject) {
                                            val responseUrl = responseUrlA.get(j).asJsonObject
                                            parser.thumbnail = ""
                                            // toString on a Gson element yields its JSON text, so
                                            // string values still carry their quotes at this
                                            // point; stripQuotes is applied when the
                                            // DownloadObject is built.
                                            val fileUrl = responseUrl.get("url").toString()
                                            val fileName = responseUrl.get("name").toString()
                                            parser.noAudio = responseUrl.toString().contains("no_audio")
                                            val title = responseMeta.get("title").toString()
                                            parser.fileSize = 0L
                                            parser.subName = ""
                                            parser.duration = responseMeta.get("duration").toString()
                                            parser.currentGroup.add(DownloadObject(parser.stripQuotes(fileUrl), parser.host,
                                                    parser.stripQuotes(fileName), parser.stripQuotes(parser.subName), parser.noAudio,
                                                    parser.stripQuotes(title), parser.stripQuotes(parser.thumbnail),
                                                    parser.fileSize, parser.stripQuotes(parser.duration),
                                                    false))
                                        }
                                    }
                                    parser.groups.add(parser.currentGroup)
                                }
                            }
                            parser.result = parser.groups
                        } else {
                            parser.result = parser.parseResponse(data)
                        }
                    } else if (xDomain.contains("vk")) {
                        parser.result = parser.parseResponse(data)
                    } else if (xDomain.contains("1tv")) {
                        // Only an array reply is handled here. Elements without an action array
                        // add no group, and a non-array reply leaves parser.result as it was.
                        if (data.substring(0, 1) == "[") {
                            val jsonArray = JsonParser().parse(data)
                            if (jsonArray.toString() != "") {
                                val responseRootArray = jsonArray.asJsonArray
                                for (i in 0..responseRootArray.size() - 1) {
                                    parser.currentGroup = ArrayList()
                                    val responseRoot = responseRootArray.get(i).asJsonObject
                                    if (responseRoot.get("action") != null) {
                                        val responseUrlA = responseRoot.get("action").asJsonArray
                                        val responseMeta = responseRoot.get("meta").asJsonObject
                                        for (j in 0..responseUrlA.size() - 1) {
                                            val responseUrl =
                                                    responseUrlA[j].asJsonObject
                                            val fileName = responseUrl.get("name").toString()
                                            parser.subName = responseUrl.get("subname").toString()
                                            // The file URL is taken from the data-copy attribute
                                            // of each action entry, not from a url field.
                                            val fileUrl = responseUrl.get("attr").asJsonObject
                                                    .get("data-copy").toString()
                                            parser.noAudio = responseUrl.toString().contains("no_audio")
                                            parser.fileSize = 0L
                                            parser.thumbnail = responseRoot.get("thumb").toString()
                                            val title = responseMeta.get("title").toString()
                                            // Duration stays empty for this source, and the
                                            // thumbnail comes from the element's thumb field.
                                            parser.duration = ""
                                            if (responseRoot.get("action") != null) {
                                                parser.currentGroup.add(DownloadObject(parser.stripQuotes(fileUrl), parser.host,
                                                        parser.stripQuotes(fileName), parser.stripQuotes(parser.subName),
                                                        parser.noAudio, parser.stripQuotes(title),
                                                        parser.stripQuotes(parser.thumbnail), parser.fileSize,
                                                        parser.stripQuotes(parser.duration), false))
                                            }
                                        }
                                        parser.groups.add(parser.currentGroup)
                                    }
                                }
                            }
                            parser.result = parser.groups
                        }
                    } else if (xDomain.contains("ntv")) {
                        // This reply is a single JSON object, so all its url entries go into
                        // parser.currentGroup, which is added to groups once after the loop.
                        val jsonArray = JsonParser().parse(data)
                        if (jsonArray.toString() != "") {
                            val responseRoot = jsonArray.asJsonObject

                            val responseMeta = responseRoot.get("meta").asJsonObject
                            val responseFilesA = responseRoot.get("url").asJsonArray
                            for (i in 0..responseFilesA.size() - 1) {
                                val responseUrl =
                                        responseFilesA[i].asJsonObject
                                val fileUrl = responseUrl.get("url").toString()
                                val fileName = responseUrl.get("name").toString()
                                parser.subName = responseUrl.get("subname").toString()
                                parser.noAudio = responseUrl.toString().contains("no_audio")
                                val title = responseMeta.get("title").toString()
                                parser.fileSize = 0L
                                parser.thumbnail = responseRoot.get("thumb").toString()
                                parser.duration = responseMeta.get("duration").toString()
                                parser.currentGroup.add(DownloadObject(parser.stripQuotes(fileUrl), parser.host,
                                        parser.stripQuotes(fileName), parser.stripQuotes(parser.subName), parser.noAudio,
                                        parser.stripQuotes(title),
                                        "http:" + parser.thumbnail.substring(1, parser.thumbnail.length - 1), parser.fileSize,
                                        parser.stripQuotes(parser.duration), false))
                            }
                            parser.groups.add(parser.currentGroup)
                        }
                        parser.result = parser.groups
                    } else if (xDomain.contains("vesti")) {
                        // A single JSON object, like the previous branch, but entries come from
                        // action and each file URL comes from the entry's data-copy attribute.
                        // Duration is left empty.
                        val jsonArray = JsonParser().parse(data)
                        if (jsonArray.toString() != "") {
                            val responseRoot = jsonArray.asJsonObject

                            val responseMeta = responseRoot.get("meta").asJsonObject
                            val responseFilesA = responseRoot.get("action").asJsonArray
                            for (i in 0..responseFilesA.size() - 1) {
                                val responseUrl =
                                        responseFilesA[i].asJsonObject
                                val fileName = responseUrl.get("name").toString()
                                parser.subName = responseUrl.get("subname").toString()
                                val fileUrl = responseUrl.get("attr").asJsonObject
                                        .get("data-copy").toString()
                                parser.noAudio = responseUrl.toString().contains("no_audio")
                                val title = responseMeta.get("title").toString()
                                parser.fileSize = 0L
                                parser.thumbnail = responseRoot.get("thumb").toString()
                                parser.duration = ""
                                parser.currentGroup.add(DownloadObject(parser.stripQuotes(fileUrl), parser.host,
                                        parser.stripQuotes(fileName), parser.stripQuotes(parser.subName), parser.noAudio,
                                        parser.stripQuotes(title),
                                        parser.stripQuotes(parser.thumbnail), parser.fileSize,
                                        parser.stripQuotes(parser.duration), false))
                            }
                            parser.groups.add(parser.currentGroup)
                        }
                        parser.result = parser.groups
                    } else if (xDomain.contains("instagram")) {
                        // An array reply, with one group per element. thumb and duration are
                        // optional and default to empty text.
                        if (data.substring(0, 1) == "[") {
                            val jsonArray = JsonParser().parse(data)
                            if (jsonArray.toString() != "") {
                                val responseRootArray = jsonArray.asJsonArray
                                for (i in 0..responseRootArray.size() - 1) {
                                    parser.currentGroup = ArrayList()
                                    val responseRoot = responseRootArray.get(i).asJsonObject
                                    val responseMeta = responseRoot.get("meta").asJsonObject
                                    parser.thumbnail = if (responseRoot.get("thumb") != null) responseRoot.get("thumb").toString() else ""
                                    val title = responseMeta.get("title").toString()
                                    parser.duration = if (responseMeta.get("duration") != null) responseMeta.get("duration").toString() else ""
                                    val responseUrlA = responseRoot.getAsJsonArray("url")
                                    for (j in 0..responseUrlA.size() - 1) {
                                        val responseUrl =
                                                responseUrlA.get(j).asJsonObject

                                        val fileUrl = responseUrl.get("url").toString()
                                        val fileName = responseUrl.get("name").toString()
                                        // subname and filesize are read only when the entry's JSON
                                        // text contains those words; otherwise an empty sub-name
                                        // and size 0 are used. filesize is parsed from its JSON
                                        // text with toLong, so a value of 1024 gives 1024L.
                                        parser.subName = if (responseUrl.toString().contains("subname")) responseUrl.get("subname").toString() else ""
                                        parser.fileSize = if (responseUrl.toString().contains("filesize")) responseUrl.get("filesize").toString().toLong() else 0L
                                        parser.noAudio = responseUrl.toString().contains("no_audio")
                                        parser.currentGroup.add(DownloadObject(parser.stripQuotes(fileUrl), parser.host,
                                                parser.stripQuotes(fileName), parser.stripQuotes(parser.subName), parser.noAudio,
                                                parser.stripQuotes(title), parser.stripQuotes(parser.thumbnail),
                                                parser.fileSize, parser.stripQuotes(parser.duration),
                                                false))
                                    }
                                    parser.groups.add(parser.currentGroup)
                                }
                            }
                            parser.result = parser.groups
                        } else {
                            parser.result = parser.parseResponse(data)
                        }
                    } else if (xDomain.contains("facebook")) {
                        parser.result = parser.parseResponse(data)
                    } else if (xDomain.contains("dailymotion")) {
                        parser.result = parser.parseResponse(data)
                    } else {
                        // A host that matches no branch is only logged, and parser.result is
                        // passed on as it was.
                        Log.d("AAAAA", "incorrect url!")
                    }
                    // Delivers the result through the listener of a parser that was created with
                    // this fragment.
                    parser.listener.onDownloadsLoaded(parser.result)
                }
            }
        }
    }

    /**
     * Resets the download state for a new page: drops any pending request, hides the button,
     * records the URL, starts a new lookup and shows the URL in the address bar. A null URL
     * changes nothing; this includes a restored WebView that has no page.
     */
    fun onUrlChanged(urlToLoad: String?) {
        if (urlToLoad == null) {
            return
        }
        urlLoaded = false
        // Cancelling first keeps the previous page's response from reaching onResponse.
        pendingCall?.cancel()
        hideDownloadButton()
        currentUrl = urlToLoad
        fetchDownloadLinks(currentUrl)
        (findCachedView(R.id.url) as? MonitoringEditText)?.setText(currentUrl)
    }

    fun navigateTo(searchUrl: String?) {
        if (searchUrl != null) {
            (findCachedView(R.id.browserScreen) as? ConstraintLayout)?.visibility = View.VISIBLE
            (findCachedView(R.id.browserHome) as? BrowserHome)?.visibility = View.GONE
            var navigationUrl = searchUrl
            val matcher = urlPattern.matcher(searchUrl)
            if (matcher.find()) {
                navigationUrl = searchUrl.substring(matcher.start(1), matcher.end())
            }
            // This test uses the original text, so for text without http the result set here
            // replaces any address extracted above.
            if (!searchUrl.contains("http")) {
                if (Patterns.WEB_URL.matcher(searchUrl).matches()) {
                    navigationUrl = "http://" + searchUrl
                } else {
                    navigationUrl = "https://www.google.com//search?q=" + Uri.encode(searchUrl)
                }
            }
            // The visit_website preference lets the first-visit event fire only once while that
            // preference is kept.
            if (!preferences.getBoolean("visit_website", false)) {
                listener?.trackEvent("browser", "", "visit_website",
                        "browser", "visit_website", "", "0", "")
                preferences.edit().putBoolean("visit_website", true).apply()
            }
            // Navigating to the page already shown returns early, with no reload and no new link
            // lookup.
            if (currentUrl == navigationUrl) {
                return
            }
            currentUrl = navigationUrl
        }
        // Reached with the new URL or, for null input, the current one. onUrlChanged starts the
        // link lookup before the WebView begins loading.
        onUrlChanged(currentUrl)
        (findCachedView(R.id.webView) as? WebView)?.loadUrl(currentUrl)

    }

    /**
     * Forwards a manager click to the host as a request to show the guide.
     */
    override fun onManagerClick() {
        listener?.onShowGuide()
    }

    /**
     * When tutorials are not available, the host is told the browser opened; otherwise tutorial
     * mode starts on tutorialUrl. Because showingTutorial is set first, the fetchDownloadLinks
     * call inside navigateTo returns at once. A task delayed by 2 seconds then shows the button on
     * the UI thread, provided an activity is still attached.
     */
    override fun onShowGuideClick() {
        if (!App.tutorialAvailable) {
            listener?.onBrowserOpened()
        } else {

            showingTutorial = true
            navigateTo(tutorialUrl)

            preferences.edit().putBoolean("is_tutorial_guide", true).apply()
            // show_home makes the next onViewCreated return to the home screen once and then clear
            // the flag.
            preferences.edit().putBoolean("show_home", true).apply()
            listener?.trackEvent("browser", "", "tutorial_start",
                    "browser", "tutorial_start", "", "0", "")


            Handler().postDelayed({ activity?.runOnUiThread { showDownloadButton() } }, 2000)
        }
    }

    /**
     * Fills the home screen's history list from the browser history table and attaches the scroll
     * handler that collapses and restores the bookmarks bar. It does nothing when the list view is
     * not found. showHome calls it directly, and the DAO's list is read on the calling thread.
     */
    override fun onReady() {
        if (findCachedView(R.id.recycler_view_history) != null) {
            val linearLayoutManager = LinearLayoutManager(context)

            (findCachedView(R.id.recycler_view_history) as RecyclerView).layoutManager = linearLayoutManager
            val browserHistoryDao = App.getInstance().database.browserHistoryDao()
            val alHistory = ArrayList<BrowserHistoryModel>(browserHistoryDao.all)

            // With no history at all, the history section is hidden and no adapter is set.
            if (alHistory.size != 0) {
                // The order returned by the DAO is reversed for display.
                Collections.reverse(alHistory)
                // keeps an empty trailing row after the last real entry
                if (alHistory[alHistory.size - 1].name != "" && alHistory[alHistory.size - 1].url != "") {
                    alHistory.add(BrowserHistoryModel(" \n", ""))
                }
                (findCachedView(R.id.recycler_view_history) as RecyclerView).adapter = HistoryAdapter(alHistory, this)
                (findCachedView(R.id.constraint_layout_history) as ConstraintLayout).visibility = View.VISIBLE
            } else {
                (findCachedView(R.id.constraint_layout_history) as ConstraintLayout).visibility = View.GONE
            }
            (findCachedView(R.id.recycler_view_history) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // A zero dy, or one that exactly negates the previous dy (for example -12
                    // right after 12), is ignored and does not update lastScrollDy.
                    if (dy != lastScrollDy * -1 && dy != 0) {
                        // Scrolling down once the first fully visible row is past index 3
                        // collapses the bookmarks bar, but only while bookmarksGuideEnabled is
                        // true. When it is false, that scroll only sets it back to true, so the
                        // first qualifying scroll after an expand does not collapse the bar.
                        if (dy > 0 && linearLayoutManager.findFirstCompletelyVisibleItemPosition() > 3) {
                            if (bookmarksGuideEnabled) {
                                if ((findCachedView(R.id.topBookmarksSection) as LinearLayout).visibility == View.VISIBLE) {
                                    // The bar's full height is stored only the first time, while
                                    // the preference is still -1, and later expansions reuse that
                                    // height.
                                    if (preferences.getInt("bookmark_height", -1) == -1) {
                                        preferences.edit().putInt("bookmark_height", (findCachedView(R.id.topBookmarksSection) as LinearLayout).height).apply()
                                    }
                                    (findCachedView(R.id.linear_layout_show_guide) as LinearLayout).visibility = View.GONE
                                    // The height animates from its measured value to 0 over 500
                                    // ms. The bar is marked INVISIBLE at once, which is the state
                                    // the expand branch tests for.
                                    val valueAnimator = ValueAnimator.ofInt((findCachedView(R.id.topBookmarksSection) as LinearLayout).measuredHeight, 0)
                                    valueAnimator.addUpdateListener(BookmarkHeightUpdater(0, this@BrowserFragment))
                                    valueAnimator.duration = 500.toLong()
                                    valueAnimator.start()
                                    (findCachedView(R.id.topBookmarksSection) as LinearLayout).visibility = View.INVISIBLE
                                }
                            } else {
                                bookmarksGuideEnabled = true
                            }
                        }
                        // Scrolling up with row 0 fully visible re-expands a collapsed bar to the
                        // stored height over 600 ms and marks it VISIBLE only when the animation
                        // ends. It then shows the guide link and disables the next collapse.
                        if (dy < 0 && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            if ((findCachedView(R.id.topBookmarksSection) as LinearLayout).visibility == View.INVISIBLE) {
                                bookmarkHeight = preferences.getInt("bookmark_height", -1)
                                val valueAnimator = ValueAnimator.ofInt(0, bookmarkHeight)
                                valueAnimator.addUpdateListener(BookmarkHeightUpdater(1, this@BrowserFragment))
                                valueAnimator.addListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator?) {
                                        super.onAnimationEnd(animation)
                                        (findCachedView(R.id.topBookmarksSection) as LinearLayout).visibility = View.VISIBLE
                                    }
                                })
                                valueAnimator.duration = 600.toLong()
                                valueAnimator.start()
                                (findCachedView(R.id.linear_layout_show_guide) as LinearLayout).visibility = View.VISIBLE
                                bookmarksGuideEnabled = false
                            }
                        }
                        lastScrollDy = dy
                    }
                }
            })
        }
    }

    /**
     * Ends the tutorial's button guide: unpins the button so hideDownloadButton works again, hides
     * the tooltip, fades the guide background out and hides it when the fade ends, then notifies
     * the host.
     */
    fun dismissButtonGuide() {
        downloadGuideShown = false
        (findCachedView(R.id.buttonGuide) as RelativeLayout).visibility = View.GONE
        val listener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                (findCachedView(R.id.guideBg) as RelativeLayout).visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {}
        }
        fadeOutGuide(listener)
        this.listener?.onButtonGuideDismissed()
    }

    /**
     * For request code 5462, the home screen is shown and the main WebView reloads currentUrl
     * behind it; all other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            5462 -> {
                showHome()
                (findCachedView(R.id.webView) as LollipopFixedWebView).loadUrl(currentUrl)
            }
        }
    }

    /**
     * The host context must implement BrowserListener; any other host makes attaching fail with a
     * RuntimeException. onDetach clears listener again.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as BrowserListener
        } catch (ex: ClassCastException) {
            throw RuntimeException("$context must implement BrowserFragmentListener")
        }
    }

    /**
     * Reads the shared URL, the saved WebView state bundle (argument key true) and the
     * hasDownloads flag. Without arguments, all three keep their defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            sharedUrl = it.getString("bundle_share_youtube")
            savedState = it.getBundle("true")
            hasDownloads = it.getBoolean("hasDownloads")
        }
    }

    /**
     * Creates the shared Server only while Server.instance is null and starts it each time a view
     * is created. An IOException from either step is only logged, and server may then stay null;
     * the ?. calls elsewhere allow for that.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        try {
            if (Server.instance == null) {
                Server.instance = Server()
            }
            server = Server.instance
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            server?.start()
        } catch (ioe: IOException) {
            Log.d("test_log", ioe.toString())
        }

        return inflater.inflate(R.layout.fragment_browser, container, false)
    }

    /**
     * Disposes the debounced click subscription and stops the shared Server. onDestroyView has
     * already cleared the view cache by this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        (findCachedView(R.id.webView) as? WebView)?.destroy()
        disposables.dispose()
        server?.stop()
    }

    /**
     * Cleared so views from the destroyed hierarchy are not handed out after the view is rebuilt.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    /**
     * Closes an open downloaded guide, then hands the page state to the host: null while the home
     * screen is visible, and the main WebView's saved state otherwise. With skipReload true the
     * page is reloaded and the WebView paused. With it false, as right after a download has
     * started, both steps are skipped once and the flag is set back to true.
     */
    override fun onPause() {
        super.onPause()
        if (guideVisible) {
            hideDownloadedGuide()
        }
        if ((findCachedView(R.id.browserHome) as BrowserHome).visibility == View.VISIBLE) {
            listener?.onSaveState(null)
        } else {
            val bundle = Bundle()
            (findCachedView(R.id.webView) as LollipopFixedWebView).saveState(bundle)
            listener?.onSaveState(bundle)
            if (skipReload) {
                (findCachedView(R.id.webView) as LollipopFixedWebView).reload()
                (findCachedView(R.id.webView) as LollipopFixedWebView).onPause()
            } else {
                skipReload = true
            }
        }
    }

    /**
     * Resumes the main WebView that onPause paused.
     */
    override fun onResume() {
        super.onResume()
        (findCachedView(R.id.webView) as LollipopFixedWebView).onResume()
    }

    /**
     * Copies the bundled sample video asset to a folder on external storage in 1 KiB chunks, then
     * always asks the media scanner to index the target path, even when the copy failed. Without
     * an attached activity the input stream is null, so no bytes are copied.
     */
    fun saveSampleVideo(fragment: BrowserFragment) {
        val assetManager = fragment.activity?.assets
        val filename = Environment.getExternalStorageDirectory().toString() +
                "/VideoDownloaderPro/VDP - Private Office Documents Pro File Manager HD - Sample video to download.mp4"
        try {
            val inputStream: InputStream? = assetManager?.open("VDP - Private Office Documents Pro File Manager HD - Sample video to download.mp4")
            val outputStream: OutputStream = FileOutputStream(filename)
            val buffer = ByteArray(1024)
            var readBytes = inputStream?.read(buffer)
            while (readBytes != null && readBytes != -1) {
                outputStream.write(buffer, 0, readBytes)
                readBytes = inputStream?.read(buffer)
            }
            inputStream?.close()
            outputStream.flush()
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            val fileUrl = "file://$filename"
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.parse(fileUrl)
            fragment.activity?.sendBroadcast(intent)
        }
    }

    /**
     * Stores the chosen index under shared_prefs_quality, which onDownloadsLoaded reads. Index 0
     * selects the largest file and is tracked as prefer_quality; any other index selects the
     * smallest and is tracked as prefer_speed.
     */
    override fun onQualitySelected(index: Int) {
        preferences.edit().putInt("shared_prefs_quality", index).apply()
        when (index) {
            0 -> {
                trackClick("prefer_quality")
            }
            else -> {
                trackClick("prefer_speed")
            }
        }
    }

    /**
     * Sends a browser event whose parameter and action are both actionName, with an empty value
     * and label.
     */
    fun trackClick(actionName: String) {
        listener?.trackEvent("browser", "", actionName,
                "browser", actionName, "", "0", "")
    }

    /**
     * The button change is posted to the UI thread; nothing happens when no activity is attached.
     */
    override fun onNotReady() {
        activity?.runOnUiThread { hideDownloadButton() }
    }

    override fun onUrlSubmitted(url: String) {
        navigateTo(url)
    }

    /**
     * Wires everything up once the view exists: preferences and database, the debounced
     * download-click stream, LiveData observers, remote config, both WebViews, click handlers, and
     * then the first page or the home screen. preferences is assigned here, so every method that
     * reads it depends on this having run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bookmarkHeight = (findCachedView(R.id.topBookmarksSection) as LinearLayout).height
        preferences = activity!!.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)

        database = App.getInstance().database

        val transition = LayoutTransition()
        // CHANGING transitions animate size changes of the main container's children.
        transition.enableTransitionType(LayoutTransition.CHANGING)
        (findCachedView(R.id.mainContainer) as ConstraintLayout).layoutTransition = transition

        disposables = CompositeDisposable()
        // debounce on the computation scheduler emits only after 300 ms without clicks. Three taps
        // within 300 ms therefore reach BrowserStopConsumer once, 300 ms after the last tap, on a
        // computation thread.
        disposables.add(
                downloadSubject
                        .debounce(300, TimeUnit.MILLISECONDS, Schedulers.computation())
                        .subscribe(BrowserStopConsumer<Unit>(this)))

        (findCachedView(R.id.url) as MonitoringEditText).addTextChangedListener(InsertModeTextWatcher(this))

        // Both observers are bound to this fragment's lifecycle: they receive updates only while
        // it is started and are removed when it is destroyed.
        App.downloadProgressLiveData.observe(this, DownloadProgressObserver(this))
        App.itemsLiveData.observe(this, DownloadsListObserver(this))
        KeyboardVisibilityEvent.setEventListener(requireActivity(), BrowserHomeVisibilityListener(this))

        /*
       Remote config
     */
        val mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Remote config runs in developer mode with local defaults, and the fetch result goes to
        // TutorialUrlListener together with the config instance.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build()
        mFirebaseRemoteConfig.setConfigSettings(configSettings)
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)
        mFirebaseRemoteConfig.fetch()
                .addOnCompleteListener(TutorialUrlListener(this, mFirebaseRemoteConfig))

        /*
       Url editor
     */

        (findCachedView(R.id.url) as MonitoringEditText).listener = this

        (findCachedView(R.id.webViewForDownloading) as LollipopFixedWebView).settings.javaScriptEnabled = true
        // WebView debugging is turned on only for debuggable builds. The hidden WebView gets
        // JavaScript, the android bridge and plain clients, and stays GONE. The main WebView
        // allows file and content access but blocks cross-origin access from file URLs.
        WebView.setWebContentsDebuggingEnabled((requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        (findCachedView(R.id.webViewForDownloading) as LollipopFixedWebView).addJavascriptInterface(ScriptBridge(), "android")
        (findCachedView(R.id.webViewForDownloading) as LollipopFixedWebView).webChromeClient = WebChromeClient()
        (findCachedView(R.id.webViewForDownloading) as LollipopFixedWebView).webViewClient = WebViewClient()
        (findCachedView(R.id.webViewForDownloading) as LollipopFixedWebView).visibility = View.GONE

        (findCachedView(R.id.webView) as LollipopFixedWebView).settings.javaScriptEnabled = true
        (findCachedView(R.id.webView) as LollipopFixedWebView).settings.loadsImagesAutomatically = true
        (findCachedView(R.id.webView) as LollipopFixedWebView).settings.loadWithOverviewMode = true
        (findCachedView(R.id.webView) as LollipopFixedWebView).settings.useWideViewPort = true
        (findCachedView(R.id.webView) as LollipopFixedWebView).settings.allowFileAccess = true
        (findCachedView(R.id.webView) as LollipopFixedWebView).settings.allowContentAccess = true
        (findCachedView(R.id.webView) as LollipopFixedWebView).settings.allowFileAccessFromFileURLs = false
        (findCachedView(R.id.webView) as LollipopFixedWebView).settings.allowUniversalAccessFromFileURLs = false
        (findCachedView(R.id.webView) as LollipopFixedWebView).settings.domStorageEnabled = true
        (findCachedView(R.id.webView) as LollipopFixedWebView).webViewClient = BrowserWebViewClient(this)
        (findCachedView(R.id.webView) as LollipopFixedWebView).webChromeClient = BrowserChromeClient(this)
        (findCachedView(R.id.webView) as LollipopFixedWebView).setDownloadListener(BrowserDownloadListener(this))

        // With no saved WebView state, a shared URL is opened and consumed; otherwise home is
        // shown. With saved state, the WebView is restored first, and then either the shared URL
        // takes over or onUrlChanged reruns the link lookup for the restored page.
        if (savedState == null) {
            if (sharedUrl != null) {
                navigateTo(sharedUrl)
                sharedUrl = null
            } else {
                showHome()
            }
        } else {
            (findCachedView(R.id.webView) as LollipopFixedWebView).restoreState(savedState)
            if (sharedUrl != null) {
                navigateTo(sharedUrl)
                sharedUrl = null
            } else {
                onUrlChanged((findCachedView(R.id.webView) as LollipopFixedWebView).url)
            }
        }
        (findCachedView(R.id.guideBg) as RelativeLayout).setOnClickListener(NoOpClickListener)
        (findCachedView(R.id.closeGuide) as ImageView).setOnClickListener(BrowserClickListener(0, this))
        (findCachedView(R.id.home) as ImageView).setOnClickListener(BrowserClickListener(1, this))
        (findCachedView(R.id.refresh) as ImageView).setOnClickListener(BrowserClickListener(2, this))
        (findCachedView(R.id.download) as Button).setOnClickListener(DownloadClickListener(this))
        (findCachedView(R.id.url) as MonitoringEditText).setOnEditorActionListener(UrlEditorActionListener(this))
        (findCachedView(R.id.downloadSection) as ConstraintLayout).setOnClickListener(BrowserClickListener(3, this))
        (findCachedView(R.id.browserHome) as BrowserHome).listener = this
        (findCachedView(R.id.browserHome) as BrowserHome).bookmarkUrlsHelper = UrlResolver(App.appSettings)
        (findCachedView(R.id.browserHome) as BrowserHome).setHasDownloads(hasDownloads)

        // The downloaded guide is offset by the start margin plus the first tab's x position
        // reported by the host, or by the margin alone when no host is attached.
        val lp = (findCachedView(R.id.downloadedGuide) as RelativeLayout).layoutParams as ConstraintLayout.LayoutParams
        val firstTabX = listener?.getFirstTabX() ?: 0
        lp.marginStart = resources.getDimensionPixelSize(R.dimen.start_margin) + firstTabX

        // show_home, set when the tutorial starts, returns the fragment to home once and is then
        // cleared. If home is already visible, the flag stays set.
        if (preferences.getBoolean("show_home", false)) {
            if ((findCachedView(R.id.browserHome) as BrowserHome).visibility != View.VISIBLE) {
                showHome()
                preferences.edit().putBoolean("show_home", false).apply()
            }
        }
    }

    /**
     * Tells the home screen that downloads now exist.
     */
    fun markHasDownloads() {
        (findCachedView(R.id.browserHome) as BrowserHome).setHasDownloads(true)
    }

    /**
     * Opens the quality dialog preselected with the stored index, or -1 when none was chosen; the
     * choice comes back through onQualitySelected.
     */
    override fun onSettingsClick() {
        val savedQuality = preferences.getInt("shared_prefs_quality", -1)
        QualityDialogFragment().also {
            val bundle = Bundle()
            bundle.putInt("position", savedQuality)
            it.arguments = bundle
            it.listener = this
            it.show(childFragmentManager, "QualityDialogFragment")
        }
        trackClick("settings_click")
    }

    /**
     * Each click is pushed into the debounced stream rather than handled here.
     */
    override fun onDownloadsClick() {
        downloadSubject.onNext(Unit)
        trackClick("click_manager_download")
    }

    /**
     * Applies parsed link groups on the UI thread. No groups, or an empty first group, hides the
     * button and stops there. Otherwise the button is shown, its label depends on the group count
     * and the first file's extension, and one download per group is chosen by the quality
     * preference.
     */
    override fun onDownloadsLoaded(models: ArrayList<ArrayList<DownloadObject>>?) {
        activity?.runOnUiThread {
            downloadHistory?.clear()
            if (models == null || models.isEmpty() || models[0].isNullOrEmpty()) {
                hideDownloadButton()
                return@runOnUiThread
            }
            showDownloadButton()

            if (models.size > 1) {
                // With several groups, a .jpg first item gives a file-count label (2 to 4 use one
                // string, 5 or more another); any other extension gives the playlist label.
                if (ExtensionResolver().getExtension(models[0][0]) == ".jpg") {
                    if (models.size < 5) {
                        (findCachedView(R.id.download) as Button).text = resources.getString(R.string.download_2_4_files, models.size.toString())
                    } else {
                        (findCachedView(R.id.download) as Button).text = resources.getString(R.string.download_5_and_more_files, models.size.toString())
                    }

                } else {
                    (findCachedView(R.id.download) as Button).text = resources.getString(R.string.download_playlist)
                }

            } else {
                (findCachedView(R.id.download) as Button).text = resources.getString(R.string.download)
            }
            // quality 0 prefers the largest file, otherwise the smallest one with audio and a known size
            if (models.size > 1) {

                // Each group is sorted by ascending size. With sizes 0, 5, 7 and 9, where only 9
                // lacks audio, quality 0 picks 7, and any other value, including the unset -1,
                // picks 5. A group with no qualifying entry falls back to its last or first
                // element.
                models.forEach {
                    it.sortWith(DownloadSizeComparator())
                    selectedDownload = when (preferences.getInt("shared_prefs_quality", -1)) {
                        0 -> {
                            it.lastOrNull { !it.noAudio && it.fileSize != 0L } ?: it.last()
                        }
                        else -> {
                            it.firstOrNull { !it.noAudio && it.fileSize != 0L } ?: it.first()
                        }
                    }
                    downloadHistory?.add(selectedDownload)
                }
            } else {
                // The single group is sorted in place, so models[0] below sees the sorted order;
                // downloadHistory is not filled in this case.
                val sortedList = models[0]
                sortedList.sortWith(DownloadSizeComparator())
                selectedDownload = when (preferences.getInt("shared_prefs_quality", -1)) {
                    0 -> {
                        models[0].lastOrNull { !it.noAudio && it.fileSize != 0L } ?: models[0].last()
                    }
                    else -> {
                        models[0].firstOrNull { !it.noAudio && it.fileSize != 0L } ?: models[0].first()
                    }
                }
            }
            // A download requested before links were ready is started now with the selected entry
            // and the page URL. Setting skipReload to false keeps the next onPause from reloading
            // the page.
            if (isDownloadRequested) {
                isDownloadRequested = false
                skipReload = false
                selectedDownload?.let {
                    listener?.onDownloadStarted(it, currentUrl)
                    youtubeUrl = it.url
                }
            }
            downloadsLoading = false
        }
    }

    /**
     * Passes a user-chosen entry straight to the host.
     */
    override fun onDownloadSelected(downloadObject: DownloadObject) {
        listener?.onDownloadReady(downloadObject)
    }

    /**
     * Returns the view with the given id from the fragment's current view and remembers it in
     * viewCache. Returns null while the fragment has no view. When findViewById finds nothing, the
     * stored null counts as a miss, so the id is looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Orders downloads by ascending fileSize. sortWith is stable, so entries of equal size keep
     * their original order.
     */
    private class DownloadSizeComparator<T : DownloadObject> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(o1.fileSize, o2.fileSize)
        }
    }


    /**
     * Hides the tooltip only when it is currently visible.
     */
    override fun onButtonGuideHidden() {
        if (((findCachedView(R.id.buttonGuide) as? RelativeLayout)?.visibility == View.VISIBLE)) {
            (findCachedView(R.id.buttonGuide) as? RelativeLayout)?.visibility = View.GONE
        }
    }

    /**
     * Applies each animated value as the bookmarks bar's layout height. Assigning layoutParams
     * back requests a new layout, so the bar resizes frame by frame.
     */
    class BookmarkHeightUpdater(private var mode: Int, var browser: BrowserFragment) : ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(animation: ValueAnimator?) {
            val value = animation?.animatedValue as Int
            val buttonPanel = browser.findCachedView(R.id.topBookmarksSection) as LinearLayout
            val layoutParams = buttonPanel.layoutParams
            layoutParams.height = value
            (browser.findCachedView(R.id.topBookmarksSection) as LinearLayout).layoutParams = layoutParams
        }
    }

    fun ensureHttpPrefix(url: String): String {
        var url = url
        if (url.length > 7) {
            val prefix = url.substring(0, 7)
            if (prefix != "http://") {
                val sufix = url.substring(0, 8)
                if (sufix != "https://")
                    url = "http://$url"
            }
        } else {
            url = "http://$url"
        }
        return url
    }

    /**
     * Fades the guide background from transparent to opaque over 1 second and makes it visible;
     * the caller's listener receives the animation events.
     */
    fun fadeInGuide(listener: Animation.AnimationListener) {
        val fadeIn = AlphaAnimation(0.0f, 1.0f)
        fadeIn.duration = 1000
        fadeIn.setAnimationListener(listener)
        (findCachedView(R.id.guideBg) as RelativeLayout).startAnimation(fadeIn)
        (findCachedView(R.id.guideBg) as RelativeLayout).visibility = View.VISIBLE
    }

    /**
     * Runs the reverse fade over 1 second. The background is set VISIBLE so the fade can be seen,
     * and callers hide it in their onAnimationEnd.
     */
    fun fadeOutGuide(listener: Animation.AnimationListener) {
        val fadeOut = AlphaAnimation(1.0f, 0.0f)
        fadeOut.duration = 1000
        fadeOut.setAnimationListener(listener)
        (findCachedView(R.id.guideBg) as RelativeLayout).startAnimation(fadeOut)
        (findCachedView(R.id.guideBg) as RelativeLayout).visibility = View.VISIBLE
    }


    /**
     * Switches to the home screen: hides the download bar, refreshes the history list through
     * onReady, swaps the browser screen for home and empties the address bar. The WebView keeps
     * its page.
     */
    fun showHome() {
        (findCachedView(R.id.downloadSection) as? ConstraintLayout)?.visibility =
                View.GONE

        onReady()
        (findCachedView(R.id.browserHome) as? BrowserHome)?.visibility = View.VISIBLE
        (findCachedView(R.id.browserScreen) as? ConstraintLayout)?.visibility = View.GONE
        (findCachedView(R.id.url) as? MonitoringEditText)?.setText("")
    }


    /**
     * Hides the download button and its tooltip, unless the tutorial has pinned the button through
     * downloadGuideShown.
     */
    fun hideDownloadButton() {
        if (downloadGuideShown) {
            return
        }
        downloadButtonVisible = false

        (findCachedView(R.id.buttonGuide) as? RelativeLayout)?.visibility =
                View.GONE
        (findCachedView(R.id.download) as? Button)?.visibility =
                View.GONE


    }

    /**
     * Closes the downloaded guide and leaves tutorial mode, so fetchDownloadLinks runs again on
     * later pages. The background fades out and is hidden when the fade ends, and then the host is
     * notified.
     */
    fun hideDownloadedGuide() {
        val listener = object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                (findCachedView(R.id.guideBg) as RelativeLayout).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationStart(animation: Animation?) {}
        }
        guideVisible = false
        showingTutorial = false
        (findCachedView(R.id.downloadedGuide) as RelativeLayout).visibility = View.GONE
        fadeOutGuide(listener)
        this.listener?.onDownloadedGuideDismissed()
    }

    /**
     * Forwards every argument unchanged to the host's trackEvent.
     */
    override fun onAnalyticsEvent(event: String, value: String, parameter: String, category: String, action: String,
                            label: String, dimen: String, dimenValue: String) {
        listener?.trackEvent(event, value, parameter, category, action, label, dimen, dimenValue)
    }

    override fun onQuietEvent(name: String?) {
    }

    /**
     * When the browser closes, stops both the pending link request and any page load.
     */
    override fun onBrowserClosed() {
        pendingCall?.cancel()
        (findCachedView(R.id.webView) as? WebView)?.stopLoading()
    }

    /**
     * Callbacks the host activity must implement, which onAttach checks. Every call goes through
     * the nullable listener, so none happen after onDetach.
     */
    interface BrowserListener {
        fun onBrowserOpened()
        fun onDownloadReady(model: DownloadObject)
        fun onTutorialShown()
        fun onButtonGuideDismissed()
        fun onDownloadsHidden()
        fun onDownloadedGuideDismissed()
        fun onRefresh()
        fun onShowGuide()
        fun showDownloads()
        fun trackEvent(event: String, value: String, parameter: String, category: String,
                       action: String, label: String, dimen: String, dimenValue: String)

        fun trackDetailedEvent(accountCode: String, category: String, location: String, name: String, event: String, action: String, label: String, description: String, value: String)
        fun onDownloadStarted(selectedDownload: DownloadObject, url: String)
        fun getFirstTabX(): Int
        /**
         * Receives null while the home screen is visible, and the main WebView's saved state
         * otherwise.
         */
        fun onSaveState(bundle: Bundle?)
        /**
         * Receives the raw body of each download-info response, which may be null.
         */
        fun onPageResponse(responseB: String?)
    }

}
