/*
 * Forwards a tapped entry of an audio row's popup menu to the listener of that row's adapter,
 * keyed by the item's first value.
 */
package app.files.adapter

import android.view.View
import android.widget.PopupWindow
import app.data.model.GalleryItem

// code 0: share, 1: delete, 2: rename; the popup is dismissed after each of them
internal class PopupMenuClickListener(
    private val code: Int,
    private val holder: GalleryAudioAdapter.AudioViewHolder,
    private val item: GalleryItem,
    private val popup: PopupWindow
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The listener is read at click time, not when the popup is built; when it is null nothing
        // is forwarded but the popup still closes.
        val listener = holder.adapter.listener
        // Any other code forwards nothing.
        when (code) {
            0 -> listener?.onShare(item.first, false)
            1 -> listener?.onDeleteRequested(item.first)
            2 -> listener?.onRenameRequested(item.first, false)
        }
        popup.dismiss()
    }
}
