/*
 * Passes every WebView download to the system DownloadManager. The file is saved in the public
 * Downloads folder under a name guessed from the URL, Content-Disposition and MIME type. The
 * system notification stays visible after the download completes.
 */
package app.browser

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.DownloadListener
import android.webkit.URLUtil

class BrowserDownloadListener(
    private val browser: BrowserFragment
) : DownloadListener {

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        val filename: String = URLUtil.guessFileName(
            url,
            contentDisposition,
            mimetype
        )

        val request = DownloadManager.Request(Uri.parse(url))
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(
            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
        )
        request.setMimeType(mimetype)
        // When the fragment is detached, context is null, so no manager is found and enqueue is
        // skipped without error.
        val downloadManager = browser.context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            filename
        )
        downloadManager?.enqueue(request)
    }
}
