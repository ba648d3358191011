package app.data.settings;

import java.util.Locale;

/**
 * Keys of the "prefs" preferences file; each key is the constant's name in lower case.
 */
public enum PrefKeys {
    INSTAGRAM, INSTAGRAM_CIS, FB, FB_CIS, OK, VK, SOUNDCLOUD, SOUNDCLOUD_CIS, YOUTUBE, VIMEO, VIMEO_CIS, TIKTOK, TWITTER,
    SMARTLOOK, ACTIVATED_USER, ONBOARDING_IS_SHOWN, PDF_CREATED, VIDEO_GUIDE, FIRST_RUN,
    VIDEOS_DATE, AUDIOS_DATE, IMAGES_DATE, DOCS_DATE, SORT_ORDER,
    IMAGES_VISITS, IMAGES_GUIDE_SHOWN, IMAGES_PLAYED, DOCUMENTS_GUIDE_SHOWS, DOWNLOADS_GUIDE_SHOWS, DOCUMENTS_GUIDE_BG_SHOWN;

    public final String key = name().toLowerCase(Locale.ROOT);
}
