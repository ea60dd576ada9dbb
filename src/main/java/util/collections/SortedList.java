/*
 * Keeps up to a fixed number of items in an array, with a flag that records whether the live
 * prefix is in order. add, set, moveToEnd, clear and setComparator clear the flag, and sort orders
 * the first size items, through the sorter when a comparator is set or by natural order otherwise,
 * then sets it. indexOf reads the flag to choose between binary search and a linear scan. Items
 * beyond capacity are dropped without error.
 */
package util.collections;

import app.sort.ArraySorter;
import app.sort.ComparatorSorter;

import java.util.Arrays;
import java.util.Comparator;

public class SortedList<T> {
    /**
     * A sorted list must hold more than this many items before indexOf uses binary search; 16 or
     * fewer are scanned.
     */
    public static final int BINARY_SEARCH_THRESHOLD = 16;
    public final T[] items;
    public int size;
    public boolean sorted;
    public ArraySorter<T> observer;
    public Comparator<T> comparator;

    public SortedList(int capacity) {
        // The Object array is cast to T[]: it holds any T, but its runtime type stays Object[].
        this.items = (T[]) new Object[capacity];
        this.size = 0;
        this.sorted = false;
        this.observer = new ComparatorSorter<>();
    }

    public SortedList(int capacity, Comparator<T> comparator) {
        this.items = (T[]) new Object[capacity];
        this.size = 0;
        this.comparator = comparator;
        this.sorted = false;
        this.observer = new ComparatorSorter<>();
    }

    public int getCapacity() {
        return items.length;
    }

    public final void add(T item) {
        // When full, the item is dropped: with capacity 4 and size 4, add leaves size at 4.
        if (size < items.length) {
            items[size] = item;
            sorted = false;
            size++;
        }
    }

    public void clear() {
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
        sorted = false;
    }

    public void remove(T item, boolean identity) {
        int index = indexOf(item, identity);
        if (index != -1) removeAt(index);
    }
    // Swaps the item at the given index with the last item.
    public void moveToEnd(int index) {
        // Skips the last index, where the swap would change nothing.
        if(size>0&&index<size-1) {
            T item=items[size-1];
            items[size-1]=items[index];
            items[index]=item;
            sorted=false;
        }
    }
    /**
     * Returns the backing array itself, including slots past size, so writes through it change the
     * list without clearing the sorted flag.
     */
    public final Object[] toArray() {
        return items;
    }
    public int getSize() {
        return size;
    }

    public T pop() {
        T item = null;
        if (size > 0) {
            item = items[size - 1];
            items[size - 1] = null;
            size--;
        }
        return item;
    }

    /**
     * Shifts each later item one slot left and nulls the old last slot, keeping order, so the
     * sorted flag stays valid: removing index 1 from [a,b,c] gives [a,c,null] with size 2.
     */
    public void removeAt(int index) {
        if (index >= size) {
            return;
        }
        do {
            if (index < size) {
                int next = index + 1;
                if (next < items.length && next < size) {
                    items[index] = items[next];
                } else {
                    items[index] = null;
                }
            } else {
                break;
            }
            index++;
        } while (true);
        size -= 1;
    }
    public void set(int index, T item) {
        if (index < size) {
            items[index] = item;
            sorted = false;
        }
    }

    public T get(int index) {
        return index >= size || index < 0 ? null : items[index];
    }

    public int indexOf(T item, boolean identity) {
        final int n = size;
        boolean check_ordered = sorted;
        Comparator<T> comparas = comparator;
        T[] array = items;
        // Binary search needs the flag set, identity false and more than 16 items; a miss returns
        // -1, not the insertion point.
        if (check_ordered && !identity && (n > BINARY_SEARCH_THRESHOLD)) {
            int index;
            if (comparas != null) {
                index = Arrays.binarySearch(array, 0, n, item, comparas);
            } else {
                index = Arrays.binarySearch(array, 0, n, item);
            }
            return index < 0 ? -1 : index;
        }
        // With a comparator and identity false, a match is compare equal to 0; identity true, or
        // no comparator, compares references with ==.
        if (comparas != null && !identity) {
            for (int i = 0; i < n; ++i) {
                int cmp = comparas.compare(array[i], item);
                if (cmp == 0) {
                    return i;
                }
                // past the place where the item would be in a sorted list
                if (cmp > 0 && check_ordered) {
                    break;
                }
            }
        } else {
            for (int i = 0; i < n; ++i) {
                if (array[i] == item) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void sort(boolean force) {
        // With force false, a list already flagged sorted is left alone; force re-sorts after
        // items were changed in place, which the flag cannot see.
        if (!sorted || force) {
            Comparator<T> comparas = comparator;
            if (comparas != null) {
                observer.sort(items, size, comparas);
            } else {
                Arrays.sort(items, 0, size);
            }
            sorted = true;
        }
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
        sorted = false;
    }

    public void setObserver(ArraySorter<T> observer) {
        this.observer = observer;
    }
}
