package app.downloader

import android.net.Uri
import app.data.model.DownloadItem

/**
 * The file extension of a download link (".jpg", ".mp4"), from its name, else its URL path, else its format.
 */
class ExtensionResolver {
    fun getExtension(item: DownloadItem): String {
        val source = listOf(item.name, Uri.parse(item.url ?: "").lastPathSegment)
                .firstOrNull { it != null && it.substringAfterLast('/').contains('.') }
        val extension = source?.substringAfterLast('.') ?: item.subname ?: ""
        return if (extension.isEmpty()) "" else "." + extension.lowercase()
    }
}
