package app.files.adapter

import android.view.View

internal class MenuClickListener(private val holder: GalleryAudioAdapter.AudioViewHolder) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // A missing listener counts as not in selection mode, so the menu opens.
        if (!(holder.adapter.listener?.isSelectionMode() ?: false))
            holder.showPopupMenu(holder, v!!)
    }
}
