package app.files.adapter

import android.view.View

internal class ItemLongClickListener(private val holder: GalleryAudioAdapter.AudioViewHolder) :
    View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        // The menu is suppressed in selection mode; a missing listener allows it.
        if (!(holder.adapter.listener?.isSelectionMode() ?: false)) {
            holder.showPopupMenu(holder, v!!)
        }

        // Always consumes the long press, even when no menu is shown.
        return true
    }
}
