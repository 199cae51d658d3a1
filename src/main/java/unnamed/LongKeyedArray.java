/*
 * put keeps the keys ascending by binary search and insertion, doubling both arrays when they are
 * full. When hasDeletions is set, size, valueAt and put first compact away the slots marked
 * DELETED, so the counts and indexes they use cover only live entries.
 */
package unnamed;

import java.util.Arrays;

/**
 * Maps long keys to values, kept sorted by key. A removed value is marked DELETED in place and
 * the arrays are compacted on the next read by index.
 */
final class LongKeyedArray<E> {

    static final Object DELETED = new Object();

    boolean hasDeletions;
    long[] keys = new long[10];
    Object[] values = new Object[10];
    private int size;

    void put(long key, E value) {
        int index = Arrays.binarySearch(keys, 0, size, key);
        // A key that is already present only has its value replaced; size and order stay the same.
        if (index >= 0) {
            values[index] = value;
            return;
        }
        // Compaction moves entries, so the search is repeated to get a valid insertion point.
        if (hasDeletions) {
            compact();
            index = Arrays.binarySearch(keys, 0, size, key);
        }
        // A miss returns minus the insertion point minus one; the complement recovers the point,
        // for example -3 gives 2.
        index = ~index;
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        // Shifts the tail one slot right to open the slot; inserting at 2 with size 5 moves
        // entries 2..4 to 3..5.
        System.arraycopy(keys, index, keys, index + 1, size - index);
        System.arraycopy(values, index, values, index + 1, size - index);
        keys[index] = key;
        values[index] = value;
        size++;
    }

    int size() {
        if (hasDeletions) {
            compact();
        }
        return size;
    }

    @SuppressWarnings("unchecked")
    E valueAt(int index) {
        if (hasDeletions) {
            compact();
        }
        return (E) values[index];
    }

    void clear() {
        Arrays.fill(values, 0, size, null);
        size = 0;
        hasDeletions = false;
    }

    private void compact() {
        int kept = 0;
        for (int index = 0; index < size; index++) {
            if (values[index] != DELETED) {
                keys[kept] = keys[index];
                values[kept++] = values[index];
            }
        }
        // Clears the freed tail so removed values are no longer referenced.
        Arrays.fill(values, kept, size, null);
        size = kept;
        hasDeletions = false;
    }
}
