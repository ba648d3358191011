/*
 * Grid layout manager for the images list whose vertical scrolling is refused while the given
 * fragment's guideBgVisible flag is true; the flag is re-read on every scroll check.
 */
package com.example.savefromNew.fragment.images

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import app.gallery.images.ImagesFragment

class ImagesGridLayoutManager(context: Context, layoutContext: Context, spanCount: Int, val fragment: ImagesFragment) : GridLayoutManager(layoutContext, spanCount) {
    override fun canScrollVertically(): Boolean = !fragment.guideBgVisible
}
