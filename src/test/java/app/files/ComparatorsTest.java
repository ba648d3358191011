/*
 * Checks that four date comparators all order files newest first with a null date last, and that
 * the size comparator puts the larger file first. The date test shares one list builder, so every
 * date comparator sees the same input in the same starting order.
 */
package app.files;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.data.model.FileItem;
import unnamed.FileSortComparator;

public class ComparatorsTest {
    /**
     * The second constructor argument is the date: 1000 for old, null for undated and 3000 for
     * recent. The first argument is the name that is read back.
     */
    private static List<String> sortedNames(Comparator<FileItem> comparator) {
        FileItem old = new FileItem("old", 1000L, "/a", "a", "mp4", 0, 0, null);
        FileItem undated = new FileItem("undated", null, "/b", "b", "mp4", 0, 0, null);
        FileItem recent = new FileItem("recent", 3000L, "/c", "c", "mp4", 0, 0, null);
        List<FileItem> items = new ArrayList<>(Arrays.asList(old, undated, recent));
        Collections.sort(items, comparator);
        List<String> names = new ArrayList<>();
        for (FileItem item : items) names.add(item.name);
        return names;
    }

    @Test
    public void newestFirstWithUndatedLast() {
        List<String> expected = Arrays.asList("recent", "old", "undated");
        assertEquals(expected, sortedNames(new DescendingTimeComparator<>()));
        assertEquals(expected, sortedNames(new FileDateComparator<>()));
        assertEquals(expected, sortedNames(new FileSortComparator<>(0)));
        // The two FileDateComparator classes differ by package, and the one in unnamed takes an
        // int, here 1.
        assertEquals(expected, sortedNames(new unnamed.FileDateComparator<>(1)));
    }

    @Test
    public void sizeComparatorPutsTheLargestFirst() {
        FileItem small = new FileItem("small", 3000L, "/a", "a", "mp3", 10, 0, null);
        // The small file is the newer one, so only an order by size puts large first; an order by
        // date would give small, large.
        FileItem large = new FileItem("large", 1000L, "/b", "b", "mp3", 30, 0, null);
        List<FileItem> items = new ArrayList<>(Arrays.asList(small, large));
        Collections.sort(items, new DescendingSizeComparator<>());
        assertEquals(Arrays.asList(large, small), items);
    }
}
