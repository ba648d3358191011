package app.browser

import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class BrowserWebViewClient(
    private val browser: BrowserFragment
) : WebViewClient() {

    override fun onLoadResource(view: WebView?, url: String?) {
        // A page URL differing from currentUrl goes to onUrlChanged; when they match, super is not
        // called.
        view?.url?.let {
            if (browser.currentUrl != it) {
                browser.onUrlChanged(it)
            } else {
                return
            }
        }
        super.onLoadResource(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above net::ERR_FAILED and a failed part of the page (an image, a script)
            // are ignored; any other error of the page itself, or any error below 23, shows home.
            if (error != null && error.description != "net::ERR_FAILED" && request?.isForMainFrame != false) {
                browser.showHome()
            }
        } else {
            browser.showHome()
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        browser.onUrlChanged(url)
        // Returning false lets WebView load the URL itself after onUrlChanged runs.
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        browser.onUrlChanged(request.url.toString())
        return false
    }
}
