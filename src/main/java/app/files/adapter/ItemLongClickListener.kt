package app.files.adapter

import android.view.View

internal class ItemLongClickListener(private val holder: GalleryAudioAdapter.AudioViewHolder) :
    View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        // A long press that hides a shown guide opens no menu; a missing listener allows it.
        if (!(holder.adapter.listener?.hideGuide() ?: false)) {
            holder.showPopupMenu(holder, v!!)
        }

        // Always consumes the long press, even when no menu is shown.
        return true
    }
}
