/*
 * Keeps player state: guide-closed flag, media list, and video-versus-audio mode.
 */
package app.player.viewmodel

import app.data.model.FileItem
import androidx.lifecycle.ViewModel
import java.util.ArrayList

class PlayerViewModel : ViewModel() {
    var guideClosed = false
    var mediaItems: ArrayList<FileItem>? = null
    var isVideoMode = true
}
