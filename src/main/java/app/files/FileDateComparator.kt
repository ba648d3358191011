/*
 * Sorts FileItem values newest first by comparing their dates in reverse; elements of any other
 * type fail the cast.
 */
package app.files

import app.data.model.FileItem

import java.util.Comparator

class FileDateComparator<T> : Comparator<T> {

    override fun compare(first: T, second: T): Int {
        return compareValues((second as FileItem).date, (first as FileItem).date)
    }
}
