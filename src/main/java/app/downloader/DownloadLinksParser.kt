package app.downloader

import app.data.model.DownloadItem
import com.google.gson.JsonElement
import com.google.gson.JsonParser

/**
 * Turns the JSON the result page hands to the JS bridge into groups of download links, one group per
 * media item: a root object or an array of them, each with a "url" list, "meta" (title, duration) and "thumb".
 */
class DownloadLinksParser(val listener: Listener) {
    var host: String = ""
    var result: ArrayList<ArrayList<DownloadItem>>? = null
    val groups = ArrayList<ArrayList<DownloadItem>>()
    var currentGroup = ArrayList<DownloadItem>()
    var thumbnail: String = ""
    var noAudio: Boolean = false
    var fileSize: Long = 0L
    var subName: String = ""
    var duration: String = ""

    fun parseResponse(data: String): ArrayList<ArrayList<DownloadItem>>? {
        val root = try {
            JsonParser().parse(data)
        } catch (e: RuntimeException) {
            return null
        }
        val items = if (root.isJsonArray) root.asJsonArray.toList() else listOf(root)
        for (item in items.filter { it.isJsonObject }.map { it.asJsonObject }) {
            val links = item.get("url")
            if (links == null || !links.isJsonArray) continue
            currentGroup = ArrayList()
            val meta = item.get("meta")?.takeIf { it.isJsonObject }?.asJsonObject
            val title = meta?.get("title")?.toString() ?: ""
            thumbnail = item.get("thumb")?.toString() ?: ""
            duration = meta?.get("duration")?.toString() ?: ""
            for (link in links.asJsonArray.filter { it.isJsonObject }.map { it.asJsonObject }) {
                subName = link.get("subname")?.toString() ?: ""
                fileSize = link.get("filesize")?.let { stripQuotes(it.toString()).toLongOrNull() } ?: 0L
                noAudio = link.toString().contains("no_audio")
                currentGroup.add(DownloadItem(stripQuotes(link.get("url").toString()), host,
                        stripQuotes(link.get("name")?.toString() ?: ""), stripQuotes(subName), noAudio, stripQuotes(title),
                        stripQuotes(thumbnail), fileSize, stripQuotes(duration), false))
            }
            if (currentGroup.isNotEmpty()) groups.add(currentGroup)
        }
        return groups
    }

    /** A JSON value's text without the quotes around a string. */
    fun stripQuotes(value: String): String =
            if (value.length >= 2 && value.startsWith("\"") && value.endsWith("\"")) value.substring(1, value.length - 1) else value

    interface Listener {
        fun onDownloadsLoaded(models: ArrayList<ArrayList<DownloadItem>>?)
    }
}
