/*
 * Sorts FileItem elements newest first by comparing the second argument's date with the first's.
 */
package app.files

import app.data.model.FileItem

class DescendingTimeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o2 as FileItem).date,
            (o1 as FileItem).date
        )
    }
}
