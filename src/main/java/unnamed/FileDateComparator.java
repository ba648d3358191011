package unnamed;

import java.util.Comparator;

import app.data.model.FileItem;

import a.h.b.e.g0.h;

/**
 * order is fixed at construction and picks the comparison case. Both elements must be FileItem.
 */
public final class FileDateComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T left, T right) {
        switch(order) {
            case 0:
                FileItem rightFile = (FileItem) right;
                Long rightKey = rightFile.sortKey;
                FileItem leftFile = (FileItem) left;
                // right's sortKey is the first argument to h.a and left's is the second.
                return h.a(rightKey, leftFile.sortKey);
            case 1:
                FileItem rightItem = (FileItem) right;
                Long rightItemKey = rightItem.sortKey;
                FileItem leftItem = (FileItem) left;
                return h.a(rightItemKey, leftItem.sortKey);
            default:
                // Orders other than 0 and 1 throw a NullPointerException on the first comparison.
                throw null;
        }
    }

    public final int order;

    public FileDateComparator(int order) {
        this.order = order;
    }
}
