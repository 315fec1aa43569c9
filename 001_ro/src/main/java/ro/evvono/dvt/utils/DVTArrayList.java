/*
 * Stores elements in a two-slot array until a third one is added, then moves them all into an
 * ArrayList and drops the array. A removal that leaves the list with two elements moves them back
 * into a fresh array. Each public method first checks whether list is set and delegates to it, and
 * otherwise works on vals and size. In array mode, values() and iterator() hand out inner views
 * that read vals and size live; in list mode they return the list or its own iterator.
 */
package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * an optimized container for values
 */
public final class DVTArrayList<V extends IDVTListElement> implements Serializable, Iterable<V> {

    private static final long serialVersionUID = 3L;

    /**
     * Holds the first size elements while list is null, and is set to null once the elements move
     * into list.
     */
    private V[] vals;

    /**
     * Counts the used slots of vals; it is reset to 0 in list mode, where size() asks the list
     * instead.
     */
    private short size = 0;
    private List<V> list; // list becomes not null only when vals is full
    /**
     * Serves both as the array length and as the element count at which the list switches back to
     * an array.
     */
    private static final short initialCapacity = 2;

    public DVTArrayList() {
        vals = (V[]) new IDVTListElement[initialCapacity];
        size = 0;
    }

    @SuppressWarnings("unchecked")
	public final V get(int index) {
        // In array mode an index at or past size yields null, while in list mode ArrayList's own
        // bounds check applies.
        if (list != null) {
            return list.get(index);
        } else if (index < size) {
            return vals[index];
        } else {
            return null;
        }
    }

    public final int size() {
        if (list != null) {
            return list.size();
        } else {
            return size;
        }
    }

    public final boolean contains(V value) {
        if (list != null) {
            // indexOf returns size when nothing matches, so any smaller result means found; with
            // two stored elements, a miss gives 2, which is not below 2.
            return list.contains(value);
        } else if (indexOf(value) < size) {
            return true;
        } else {
            return false;
        }
    }

    private final short indexOf(V value) {
        // An identity match returns at once; otherwise the hash is compared before equals, so
        // equals runs only on elements with the same hash.
        int h = value.hashCode();
        for (short i = 0; i < size; i++) {
            if (vals[i] == value) {
                return i;
            }

            if (h == vals[i].hashCode() && vals[i].equals(value)) {
                return i;
            }
        }

        return size;
    }

    public final void add(V value) {
        if (list != null) {
            list.add(value);
        } else if (size == initialCapacity) {
            list = new ArrayList<V>(initialCapacity * 2);
            for (int i = 0; i < size; i++) {
                list.add(vals[i]);
            }

            list.add(value);

            vals = null;
            size = 0;
        } else {
            vals[size] = value;
            size++;
        }
    }

    /**
     * Inserts the value at the front of the list.
     */
    public final void add0(V value) {
        if (list != null) {
            list.add(0, value);
        } else if (size == initialCapacity) {
            // The new value is added before the copied elements, so [a, b] followed by add0(c)
            // gives [c, a, b].
            list = new ArrayList<V>(initialCapacity * 2);
            list.add(value);
            for (int i = 0; i < size; i++) {
                list.add(vals[i]);
            }

            vals = null;
            size = 0;
        } else {
            // Shifts from the end backwards so each element is copied before its slot is
            // overwritten; size is below capacity here, so vals[size] exists.
            for (int i = size; i > 0; i--) {
                vals[i] = vals[i - 1];
            }

            vals[0] = value;
            size++;
        }
    }

    public final V remove(int index) {
        @SuppressWarnings("unchecked")
		V ret = null;
        if (list != null) {
            ret = list.remove(index);
            // When a removal leaves exactly initialCapacity elements, they move into a new array
            // that toArray fills in place, since it is just large enough. size must then be set,
            // because it stayed 0 in list mode.
            if (list.size() == initialCapacity) {
                vals = (V[]) new IDVTListElement[initialCapacity];
                list.toArray(vals);
                list = null;
                size = initialCapacity;
            }
        } else {
            // An index at or past size returns null and changes nothing.
            if (index < size) {
                ret = vals[index];

                for (int i = index; i < size - 1; i++) {
                    vals[i] = vals[i + 1];
                }

                // After the shift, the last slot holds a duplicate of the previous element, so
                // it is cleared.
                vals[size - 1] = null;
                size--;
            }
        }

        return ret;
    }

    public void remove(V value) {
        if (list != null) {
            list.remove(value);
            if (list.size() == initialCapacity) {
                vals = (V[]) new IDVTListElement[initialCapacity];
                list.toArray(vals);
                list = null;
                size = initialCapacity;
            }
        } else {
            // Only the first match is removed; with no match indexOf gives size and nothing
            // changes.
            int index = indexOf(value);
            if (index < size) {
                for (int i = index; i < size - 1; i++) {
                    vals[i] = vals[i + 1];
                }

                vals[size - 1] = null;
                size--;
            }
        }
    }

    public boolean isEmpty() {
        if (list != null) {
            return list.isEmpty();
        } else if (size == 0) {
            return true;
        } else {
            return false;
        }
    }

    public Collection<V> values() {
        if (list != null) {
            // Returns the backing list itself, so changes made through it act on this container.
            return list;
        } else {
            return new Values();
        }
    }

    private final class Values extends AbstractCollection<V> {
        public final Iterator<V> iterator() {
            return new ValueIterator();
        }

        public final int size() {
            return size;
        }

        @SuppressWarnings("unchecked")
		public final boolean contains(Object value) {
            // A null value is reported as absent; other values get the same hash-then-equals test
            // as indexOf, without the identity shortcut.
            if (value == null) {
                return false;
            }
            int h = value.hashCode();

            for (short i = 0; i < size; i++) {
                if (h == vals[i].hashCode() && vals[i].equals(value)) {
                    return true;
                }
            }

            return false;
        }

        public final void clear() {
            DVTArrayList.this.clear();
        }
    }

    public void clear() {
        list = null;
        // Always returns to array mode with a fresh, empty array, whichever mode was active.
        vals = (V[]) new IDVTListElement[initialCapacity];
        size = 0;
    }

    public void deepClean() {
        Collection<V> collection = values();
        if (collection == null) {
            clear();
            return;
        }

        // Each element is deep-cleaned before the container is cleared; an exception from one
        // element doesn't stop the others.
        for (IDVTListElement elem : collection) {
            try {
                elem.deepClean();
            } catch (Exception ex) {
                // failures of individual elements are ignored
            }
        }

        clear();
    }

    @Override
	public Object clone() throws CloneNotSupportedException {
        DVTArrayList<V> clonedList = new DVTArrayList<V>();

        if (list != null) {
            // Copies the list or the array but not the elements, so the clone shares the element
            // objects.
            clonedList.list = new ArrayList<V>(list);
        }

        clonedList.size = size;

        if (vals != null) {
            clonedList.vals = Arrays.copyOf(vals, initialCapacity);
        }

        return clonedList;
    }

    private final class ValueIterator implements Iterator<V> {
        int index = 0;

        @Override
		public boolean hasNext() {
            // Reads the outer size on every call, so removals made through remove() shorten the
            // iteration.
            if (index < size) {
                return true;
            } else {
                return false;
            }
        }

        public void remove() {
            // Removes the element last returned by next (at index - 1), shifting later ones left,
            // then steps index back so the next call returns the element that moved into that
            // slot.
            for (int i = index - 1; i < size - 1; i++) {
                vals[i] = vals[i + 1];
            }

            vals[size - 1] = null;
            size--;
            index--;
        }

        public V nextValue() {
            return vals[index++];
        }

        @Override
		public V next() {
            return nextValue();
        }
    }

    @Override
	public Iterator<V> iterator() {
        if (list != null) {
            return list.iterator();
        } else {
            return new ValueIterator();
        }
    }
}
