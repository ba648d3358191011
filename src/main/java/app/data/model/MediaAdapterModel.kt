/*
 * Combines gallery rows with download entries; isEmpty is true only when both lists are empty.
 */
package app.data.model

data class MediaAdapterModel(var mediaFiles: List<GalleryItem>, var downloads: MutableList<DownloadedLiveDataObject>){
    fun isEmpty() = mediaFiles.isEmpty() && downloads.isEmpty()
}
