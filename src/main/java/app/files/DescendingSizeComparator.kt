package app.files

import app.data.model.FileItem

/**
 * Largest size first. Throws ClassCastException for any non-FileItem element.
 */
class DescendingSizeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o2 as FileItem).size,
            (o1 as FileItem).size
        )
    }
}
