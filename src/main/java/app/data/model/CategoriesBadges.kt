package app.data.model

/**
 * Хранит информацию о новых файлах в каждой категории медиа-контента.
 *
 * @property videoBadge - информация о новых видеофайлах (видео).
 * @property audiosBadge - информация о новых аудиофайлах (аудио).
 * @property imagesBadge - информация о новых изображениях (картинки).
 * @property docsBadge - информация о новых документах (документы).
 */
data class CategoriesBadges(
    val videoBadge: BadgeCount,
    val audiosBadge: BadgeCount,
    val imagesBadge: BadgeCount,
    val docsBadge: BadgeCount
)
