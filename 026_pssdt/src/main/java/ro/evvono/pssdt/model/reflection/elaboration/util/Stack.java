package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * Unsynchronized stack over a list: the bottom is at index 0 and the top is the last element, so
 * iterating goes from the bottom to the top.
 */
public class Stack<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	public T push(T item) {
		add(item);
		return item;
	}

	/**
	 * Puts the item at the bottom of the stack.
	 */
	public T push0(T item) {
		// Every element shifts up by one, so this costs time linear in the size.
		add(0, item);
		return item;
	}

	public T pop() {
		if (isEmpty()) {
			throw new EmptyStackException();
		}
		// Taking from the end means no element has to shift.
		return remove(size() - 1);
	}

	public T peek() {
		if (isEmpty()) {
			throw new EmptyStackException();
		}
		return get(size() - 1);
	}

	/**
	 * @return the bottom element
	 */
	public T getFirst() {
		if (isEmpty()) {
			throw new EmptyStackException();
		}
		// This is the bottom element; peek gives the top.
		return get(0);
	}
}
