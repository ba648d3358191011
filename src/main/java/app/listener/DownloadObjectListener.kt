/*
 * A single-method callback that hands one DownloadItem to its implementer.
 */
package app.listener

import app.data.model.DownloadItem

interface DownloadObjectListener {
    fun onDownloadSelected(downloadObject: DownloadItem)
}
