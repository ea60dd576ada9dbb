/*
 * Sorts indices 0 up to count, exclusive, with Arrays.sort and the given comparator.
 */
package app.sort;

import java.util.Arrays;
import java.util.Comparator;

public class ComparatorSorter<T> extends ArraySorter {

    @Override
    public void sort(Object[] objects, int count, Comparator comparator) {
        Arrays.sort(objects, 0, count, comparator);
    }
}
