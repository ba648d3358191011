/*
 * Holds only a nested Listener whose one callback reports a manager click.
 */
package app.downloader

class DownloadHelper {
    interface Listener {
        fun onManagerClick()
    }
}
