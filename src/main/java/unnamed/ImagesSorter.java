/*
 * Orders FileItem values by one of six fixed keys chosen at construction, and compare switches on
 * that mode on every call. Ascending modes pass left then right to Kotlin's compareValues, while
 * descending modes swap the two arguments. Because compareValues ranks null below any value, a
 * null key sorts first when ascending and last when descending.
 */
package unnamed;

import java.util.Comparator;

import app.data.model.FileItem;

import static kotlin.comparisons.ComparisonsKt.compareValues;

/**
 * Modes 0-2 sort by date, size and name ascending; modes 3-5 by the same keys descending.
 */
public final class ImagesSorter implements Comparator<FileItem> {

    public final int mode;

    public ImagesSorter(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(FileItem left, FileItem right) {
        switch (mode) {
            case 0:
                return compareValues(left.date, right.date);
            case 1:
                return compareValues(left.size, right.size);
            case 2:
                return compareValues(left.name, right.name);
            case 3:
                return compareValues(right.date, left.date);
            case 4:
                return compareValues(right.size, left.size);
            case 5:
                return compareValues(right.name, left.name);
            default:
                // The constructor accepts any int, so an out-of-range mode only fails here, on the
                // first comparison.
                throw new IllegalArgumentException("mode " + mode);
        }
    }
}
