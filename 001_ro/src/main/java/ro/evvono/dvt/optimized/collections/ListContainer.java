/*
 * A list-like container that by default holds exactly one element, the one internalThis returns;
 * size, get and iterator are defaults built on that call, so a single-value implementer supplies
 * only internalThis, while multi-element implementations override them. EMPTY reports size 0 and
 * isEmpty true, and because its internalThis returns null, the default iterator yields nothing for
 * it.
 */
package ro.evvono.dvt.optimized.collections;

import java.util.Iterator;

public interface ListContainer<T> extends Iterable<T> {

    @SuppressWarnings("rawtypes")
    public final static ListContainer EMPTY = new ListContainer() {
        @Override
        public Object internalThis() {
            return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public Object get(int index) {
            throw new RuntimeException("Unsupported opperation");
        }
    };


    public default boolean isEmpty() {
        return false;
    }

    public static class OneValueIterator<T> implements Iterator<T> {
        private T value;
        protected boolean hasValue;

        public OneValueIterator(T value) {
            this.value = value;
            // A null value makes the iterator empty, so a one-value container whose value is null
            // has size 1 but iterates nothing.
            hasValue = (value != null);
        }

        @Override
        public boolean hasNext() {
            return hasValue;
        }

        @Override
        public void remove() {
            throw new RuntimeException("Unsupported opperation");
        }

        @Override
        public T next() {
            if (!hasValue) {
                throw new RuntimeException("Unsupported opperation");
            }
            // Clearing the flag lets next succeed once; a second call throws.
            hasValue = false;
            return value;
        }

    }

    public default Iterator<T> iterator() {
        return new OneValueIterator<>(internalThis());
    }

    public T internalThis();

    @SuppressWarnings("unchecked")
    public static <K> ListContainer<K> emptyContainer() {
        // The raw shared EMPTY is returned unchecked under whatever element type the caller asks
        // for.
        return EMPTY;
    }

    public default int size() {
        return 1;
    }

    public default T get(int index) {
        // The two bounds admit only index 0: get(0) returns the value, while get(1) or get(-1)
        // throw.
        if ((index >= 0) && (index <= 0)) {
            return internalThis();
        }
        throw new RuntimeException("Unsupported opperation");
    }

}
