package app.core.main.helpers

import android.net.Uri

/** The host of a URL, with or without its scheme; null when there is none. */
class UrlParser {
    fun parse(url: String): String? = Uri.parse(if (url.contains("://")) url else "http://$url").host
}
