/*
 * Maps each supported network to its default base URL, which UrlResolver returns when no stored
 * override exists.
 */
package app.data.model

enum class SocialNetwork(val url: String) {
    INSTAGRAM("https://www.instagram.com"), FB("https://m.facebook.com"), OK("https://m.ok.ru"),
    VK("https://vk.com"), SOUNDCLOUD("https://soundcloud.com"), YOUTUBE("https://youtube.com"),
    VIMEO("https://vimeo.com"), TIKTOK("https://tiktok.com"), TWITTER("https://mobile.twitter.com")
}
