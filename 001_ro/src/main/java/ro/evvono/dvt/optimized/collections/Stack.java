package ro.evvono.dvt.optimized.collections;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Unsynchronized stack whose top is the first element: push and pop work at index 0, iteration
 * goes from the top down, getFirst is the top and getLast the bottom.
 */
public class Stack<E> extends LinkedList<E> {

	private static final long serialVersionUID = 1L;

	public Stack() {
		super();
	}

	/**
	 * A copy of the given stack, in the same order (top first).
	 */
	public Stack(Collection<? extends E> elements) {
		// A source that iterates bottom-first, such as a list filled with add, ends up upside down
		// here.
		super(elements);
	}
}
