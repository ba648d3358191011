/*
 * Rebuilds the owner's adapter model from download progress entries. It drops repeated titles,
 * keeps the entries that belong to the owner's tab, and pairs them with the adapter's current
 * media files. The video branch writes to owner.adapter and the other branch to
 * owner.audiosAdapter.
 */
package app.files

import app.data.model.DownloadedLiveDataObject as DownloadProgress
import app.data.model.GalleryItem
import app.data.model.MediaAdapterModel
import java.util.ArrayList
import java.util.HashSet

class FilterUniqueTask(
    private val owner: FileListFragment,
    private val items: List<DownloadProgress>) : Runnable {

    // Keeps the first entry for each file path, then only the entries whose
    // download object belongs to this tab (see belongsToTab()).
    override fun run() {
        if (owner.isVideoTab()) {
            val list: List<GalleryItem> = owner.adapter.data.mediaFiles

            val uniqueFilenames = (
            HashSet<String>()) // O(1) lookup
            val uniqueItems: ArrayList<DownloadProgress> = (
            ArrayList<DownloadProgress>()) // O(1) insert
            for (item in items) {
                // HashSet.add returns false for a title already seen, so titles [a, b, a] keep the
                // first a and b, in input order.
                if (uniqueFilenames.add(item.title)) {
                    uniqueItems.add(item)
                }
            }
            // Deduplication runs before the tab filter, so a repeated title is dropped even when
            // only a later copy would belong to this tab.
            val res = uniqueItems
                .filter { owner.belongsToTab(it.currentDownloadObject) }
                .toMutableList()

            val db2 = MediaAdapterModel(
                list, res
            )
            owner.adapter.setData(db2)
        } else {
            // Media files pass through unchanged, so only the download part of the model changes.
            val mediaFiles: List<GalleryItem> = owner.audiosAdapter.items.mediaFiles

            val uniqueFilenames = (
                    HashSet<String>()) // O(1) lookup
            val uniqueItems: ArrayList<DownloadProgress> = (
                    ArrayList<DownloadProgress>()) // O(1) insert
            for (item in items) {
                if (uniqueFilenames.add(item.title)) {
                    uniqueItems.add(item)
                }
            }

            val list = uniqueItems
                .filter { owner.belongsToTab(it.currentDownloadObject) }
                .toMutableList()

            val db2 = MediaAdapterModel(
                mediaFiles, list
            )
            owner.audiosAdapter.setItems(db2)
        }
    }
}
