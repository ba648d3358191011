/*
 * Sorts FileItem values by date in descending order; orders 0 and 1 give the same result, and any
 * other order throws NullPointerException.
 */
package unnamed;

import java.util.Comparator;

import app.data.model.FileItem;

import static kotlin.comparisons.ComparisonsKt.compareValues;

public final class FileSortComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T left, T right) {
        switch(order) {
            case 0:
                // A non-FileItem element throws ClassCastException here. For left 300 and right
                // 50, compareValues(50, 300) is negative, so left, the later date, stays ahead;
                // items with a null date sort after all dated ones.
                FileItem rightFile = (FileItem) right;
                Long rightKey = rightFile.date;
                FileItem leftFile = (FileItem) left;
                // right's date is the first argument to compareValues and left's is the second.
                return compareValues(rightKey, leftFile.date);
            case 1:
                FileItem rightItem = (FileItem) right;
                Long rightItemKey = rightItem.date;
                FileItem leftItem = (FileItem) left;
                return compareValues(rightItemKey, leftItem.date);
            default:
                throw null;
        }
    }

    public final int order;

    public FileSortComparator(int order) {
        this.order = order;
    }
}
