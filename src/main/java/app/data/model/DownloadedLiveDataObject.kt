/*
 * Holds download progress, title, size and count, plus a replaceable current item.
 */
package app.data.model

data class DownloadedLiveDataObject(val progress: Int, val title: String, val size: Long, val count: Long,
                            @JvmField var currentDownloadObject: DownloadItem)
