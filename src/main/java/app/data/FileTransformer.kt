package app.data

import app.data.model.BadgeCount
import app.data.model.FileItem
import app.data.model.MediaFilter
import app.data.settings.PrefKeys
import app.util.FileUtils
import com.example.savefromNew.App

object FileTransformer {

    /**
     * Counts the category's files newer than the date stored when its tab was last opened, and keeps the newest date.
     */
    fun makeBadgeCount(files: List<FileItem>, filter: MediaFilter): BadgeCount {
        val key = when (filter) {
            MediaFilter.VIDEO -> PrefKeys.VIDEOS_DATE
            MediaFilter.AUDIO -> PrefKeys.AUDIOS_DATE
            MediaFilter.IMAGES -> PrefKeys.IMAGES_DATE
            else -> PrefKeys.DOCS_DATE
        }
        val lastSeen = App.appSettings.preferences.getLong(key.key, 0L)
        val dates = files.filter { FileUtils.matches(it.extension, filter) }.map { it.date ?: 0L }
        return BadgeCount(dates.count { it > lastSeen }, maxOf(dates.maxOrNull() ?: 0L, lastSeen))
    }
}
