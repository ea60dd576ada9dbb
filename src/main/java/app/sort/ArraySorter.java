/*
 * Abstract contract for sorting the first count array elements by a comparator.
 */
package app.sort;

import java.util.Comparator;

public abstract class ArraySorter<Type> {
    public abstract void sort(Type[] arr, int count, Comparator<Type> comparator);
}
