/*
 * Picks the base URL for a social network by reading an override string from settings.preferences
 * and falling back to the enum's built-in URL. For Instagram, Facebook, SoundCloud and Vimeo, the
 * value of AppConfig.isCis at call time decides whether the *_CIS key or the plain key is read.
 */
package app.data.model

import app.data.settings.AppConfig
import app.data.settings.AppSettings
import app.data.settings.PrefKeys

class UrlResolver(val settings: AppSettings) {

    // Для части сетей при AppConfig.isCis берется отдельный ключ *_CIS
    fun resolveUrl(network: SocialNetwork): String {
        return when (network) {
            SocialNetwork.INSTAGRAM -> {
                // A missing key yields network.url through the default argument, and the elvis
                // handles getString's nullable return, so callers always get a non-null string.
                if (AppConfig.isCis) settings.preferences.getString(PrefKeys.INSTAGRAM_CIS.key, network.url) ?: network.url
                else settings.preferences.getString(PrefKeys.INSTAGRAM.key, network.url) ?: network.url
            }
            SocialNetwork.FB -> {
                if (AppConfig.isCis) settings.preferences.getString(PrefKeys.FB_CIS.key, network.url) ?: network.url
                else settings.preferences.getString(PrefKeys.FB.key, network.url) ?: network.url
            }
            SocialNetwork.OK -> {
                // OK, VK, YouTube, TikTok and Twitter have no CIS variant and read one key
                // whatever the flag is.
                settings.preferences.getString(PrefKeys.OK.key, network.url) ?: network.url
            }
            SocialNetwork.VK -> {
                settings.preferences.getString(PrefKeys.VK.key, network.url) ?: network.url
            }
            SocialNetwork.SOUNDCLOUD -> {
                if (AppConfig.isCis) settings.preferences.getString(PrefKeys.SOUNDCLOUD_CIS.key, network.url) ?: network.url
                else settings.preferences.getString(PrefKeys.SOUNDCLOUD.key, network.url) ?: network.url
            }
            SocialNetwork.YOUTUBE -> {
                settings.preferences.getString(PrefKeys.YOUTUBE.key, network.url) ?: network.url
            }
            SocialNetwork.VIMEO -> {
                if (AppConfig.isCis) settings.preferences.getString(PrefKeys.VIMEO_CIS.key, network.url) ?: network.url
                else settings.preferences.getString(PrefKeys.VIMEO.key, network.url) ?: network.url
            }
            SocialNetwork.TIKTOK -> {
                settings.preferences.getString(PrefKeys.TIKTOK.key, network.url) ?: network.url
            }
            SocialNetwork.TWITTER -> {
                settings.preferences.getString(PrefKeys.TWITTER.key, network.url) ?: network.url
            }
        }
    }
}
