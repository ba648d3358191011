package app.analytics

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.widget.PopupMenu
import app.data.model.SortOrder
import app.data.settings.AppSettings
import com.example.savefromNew.R

/**
 * The sort popup of the categories screen. The lists order SortOrder's ordinals 0-2 by name, date and size
 * descending and 3-5 by the same keys ascending; ITEM_IDS gives each ordinal the item that says so.
 */
class SortMenu(val context: Context, val appSettings: AppSettings, val listener: SortListener) {
    lateinit var popupMenu: PopupMenu

    interface SortListener {
        fun onSortSelected(sortType: SortOrder)
    }

    fun markSelected(menu: Menu, sortOrder: SortOrder) {
        menu.findItem(ITEM_IDS[sortOrder.ordinal])?.isChecked = true
    }

    companion object {
        val ITEM_IDS = intArrayOf(R.id.sort_by_name_desc, R.id.sort_by_date_desc, R.id.sort_by_size_desc,
            R.id.sort_by_name, R.id.sort_by_date, R.id.sort_by_size)
    }
}

/**
 * Stores the chosen order, then tells the menu's listener.
 */
class SortMenuItemClickListener(private val sortMenu: SortMenu) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val index = SortMenu.ITEM_IDS.indexOf(item.itemId)
        if (index < 0) return false
        val order = SortOrder.values()[index]
        sortMenu.appSettings.sortOrder = order
        sortMenu.listener.onSortSelected(order)
        return true
    }
}
