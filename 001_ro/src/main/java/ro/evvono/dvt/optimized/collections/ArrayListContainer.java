/*
 * An ArrayList that also acts as a ListContainer; its own size, get and iterator replace the
 * interface defaults. One shared empty instance is handed out by empty() under any element type,
 * and readResolve substitutes it for every empty deserialized list.
 */
package ro.evvono.dvt.optimized.collections;

import java.util.ArrayList;

public class ArrayListContainer<E> extends ArrayList<E> implements ListContainer<E> {
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("rawtypes")
	public final static ArrayListContainer EMPTY_CONTAINER = new ArrayListContainer(0);

	@SuppressWarnings("unchecked")
	public final static <E> ArrayListContainer<E> empty() {
		return (ArrayListContainer<E>) EMPTY_CONTAINER;
	}

	public ArrayListContainer(int initialCapacity) {
		super(initialCapacity);
	}

	@Override
	public E internalThis() {
		// A multi-element list has no single value, so callers must use the list methods instead.
		throw new RuntimeException("Unsupported opperation");
	}

	private Object readResolve() {
		if (this.size() == 0) {
			return EMPTY_CONTAINER;
		}
		return this;
	}
}
