package ro.evvono.dvt.optimized.collections;

import java.util.ArrayList;

public class ArrayListContainer<E> extends ArrayList<E> implements ListContainer<E> {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance that readResolve hands back for every empty deserialized container; code
	 * adding to it would alter all users.
	 */
	public static final ArrayListContainer<?> EMPTY_CONTAINER = new ArrayListContainer(0);
	
	@SuppressWarnings("unchecked")
	public static final <E> ArrayListContainer<E> empty(){
		return (ArrayListContainer<E>) EMPTY_CONTAINER;
	}

	public ArrayListContainer(int size) {
		super(size);
	}

	@Override
	public E internalThis() {
		throw new RuntimeException("Unsupported opperation");
	}
	/**
	 * Keeps deserialization from producing many separate empty containers.
	 */
	private Object readResolve() {
		if (size() == 0) {
			// A deserialized empty container resolves to the shared empty instance.
			return EMPTY_CONTAINER;
		}
		return this;
	}
}
