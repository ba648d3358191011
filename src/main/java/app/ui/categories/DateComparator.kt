/*
 * Orders file items by date in descending order, so later dates come first.
 */
package app.ui.categories

import app.data.model.FileItem

class DateComparator : Comparator<FileItem> {
    override fun compare(lhs: FileItem, rhs: FileItem): Int {
        return compareValues(rhs.date, lhs.date)
    }
}
