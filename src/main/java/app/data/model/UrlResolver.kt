package app.data.model

import app.data.settings.AppConfig
import app.data.settings.AppSettings
import app.data.settings.PrefKeys

/**
 * Resolves a network's base URL, letting a stored preference override the enum default.
 */
class UrlResolver(val authentication: AppSettings) {

    // Для части сетей при AppConfig.isCis берется отдельный ключ *_CIS
    fun resolveUrl(url: SocialNetwork): String {
        // The when is exhaustive, so a new SocialNetwork constant needs a branch here.
        return when (url) {
            SocialNetwork.INSTAGRAM -> {
                // getString falls back to the enum URL, and the ?: keeps the result non-null.
                if (AppConfig.isCis) authentication.preferences.getString(PrefKeys.INSTAGRAM_CIS.key, url.url) ?: url.url
                else authentication.preferences.getString(PrefKeys.INSTAGRAM.key, url.url) ?: url.url
            }
            SocialNetwork.FB -> {
                if (AppConfig.isCis) authentication.preferences.getString(PrefKeys.FB_CIS.key, url.url) ?: url.url
                else authentication.preferences.getString(PrefKeys.FB.key, url.url) ?: url.url
            }
            // OK, VK, YOUTUBE, TIKTOK and TWITTER read one key whatever AppConfig.isCis says.
            SocialNetwork.OK -> {
                authentication.preferences.getString(PrefKeys.OK.key, url.url) ?: url.url
            }
            SocialNetwork.VK -> {
                authentication.preferences.getString(PrefKeys.VK.key, url.url) ?: url.url
            }
            SocialNetwork.SOUNDCLOUD -> {
                if (AppConfig.isCis) authentication.preferences.getString(PrefKeys.SOUNDCLOUD_CIS.key, url.url) ?: url.url
                else authentication.preferences.getString(PrefKeys.SOUNDCLOUD.key, url.url) ?: url.url
            }
            SocialNetwork.YOUTUBE -> {
                authentication.preferences.getString(PrefKeys.YOUTUBE.key, url.url) ?: url.url
            }
            SocialNetwork.VIMEO -> {
                if (AppConfig.isCis) authentication.preferences.getString(PrefKeys.VIMEO_CIS.key, url.url) ?: url.url
                else authentication.preferences.getString(PrefKeys.VIMEO.key, url.url) ?: url.url
            }
            SocialNetwork.TIKTOK -> {
                authentication.preferences.getString(PrefKeys.TIKTOK.key, url.url) ?: url.url
            }
            SocialNetwork.TWITTER -> {
                authentication.preferences.getString(PrefKeys.TWITTER.key, url.url) ?: url.url
            }
        }
    }
}
