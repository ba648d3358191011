package app.analytics

import android.os.AsyncTask
import app.browser.BrowserFragment
import app.data.model.DownloadItem
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Follows the link's redirects off the UI thread (a HEAD request), takes the final URL and, when the item has
 * none, its size; then hands the item to the browser, which queues it.
 */
class UrlResolveTask(private val url: String, private val item: DownloadItem, private val browser: BrowserFragment) :
        AsyncTask<Void, Void, String?>() {

    override fun doInBackground(vararg params: Void?): String? = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "HEAD"
        connection.instanceFollowRedirects = true
        connection.responseCode
        if (item.fileSize == 0L && connection.contentLength > 0) item.fileSize = connection.contentLength.toLong()
        connection.url.toString().also { connection.disconnect() }
    } catch (e: IOException) {
        null
    }

    override fun onPostExecute(result: String?) {
        if (result != null) item.url = result
        browser.onDownloadSelected(item)
    }
}
