/*
 * Spaces a grid's items so each cell's left and right insets add up to the same total, outer
 * columns get the full spacing at the edge, and only the first row gets a top inset.
 */
package app.ui.listeners

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        val column = itemPosition % spanCount

        // With 3 spans and spacing 30, left/right come out 30/10, 20/20 and 10/30 for columns 0, 1
        // and 2, so each column takes 40.
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount

        if (itemPosition < spanCount) {
            outRect.top = spacing
        }

        outRect.bottom = spacing
    }
}
