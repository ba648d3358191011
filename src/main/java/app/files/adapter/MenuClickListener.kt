package app.files.adapter

import android.view.View

internal class MenuClickListener(private val holder: GalleryAudioAdapter.AudioViewHolder) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // A click that hides a shown guide opens no menu; a missing listener counts as no guide.
        if (!(holder.adapter.listener?.hideGuide() ?: false))
            holder.showPopupMenu(holder, v!!)
    }
}
