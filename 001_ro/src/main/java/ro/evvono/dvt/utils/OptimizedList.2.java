package ro.evvono.dvt.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import ro.evvono.dvt.optimized.collections.ArrayListContainer;

/**
 * An optimized {@link List} implementation that saves memory. The memory is
 * saved by sacrificing access speed for every modification operation done over
 * the list's underlying structure.
 * 
 * The class can be used for collections that will contain less than 2 elements
 * or for which the any of the modification operations will be used, or may be
 * used only rarely.
 * 
 * @param <E>
 *        - the type of the elements inside the list.
 */
public class OptimizedList<E> extends OptimizedCollection<E> implements List<E> {
	/**
	 * Serialization identifier
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Construct a new {@link OptimizedList}.
	 */
	protected OptimizedList() {
		super();
	}

	/**
	 * Construct the list.
	 * 
	 * @param size
	 *        - the initial size of the collection. If the size is less than 2,
	 *        no collection will be created until more elements than 1 are
	 *        added.
	 */
	protected OptimizedList(int size) {
		// Sizes below 2 leave elements null, so the first add stores the element directly.
		if (size > 1) {
			elements = initializeCollection(size);
		}
	}

	/**
	 * Construct a new list and initiallize it with the content from the given
	 * container.
	 * 
	 * @param c
	 *        - a {@link Collection} of objects that will form the initial
	 *        content of the list
	 */
	@SuppressWarnings("unchecked")
	protected OptimizedList(Collection<? extends E> c) {
		if (c.isEmpty()) {
			return;
		}

		// A single element is stored as is, with no list created.
		if (c.size() == 1) {
			elements = (E) c.iterator().next();
			return;
		}

		elements = initializeCollection(c.size());
		((List<E>) elements).addAll(c);
	}

	/**
	 * Returns the element at the specified position in this list.
	 * 
	 * @param index
	 *        index of the element to return
	 * @throws IndexOutOfBoundsException
	 *         if the index is out of range (
	 *         <tt>index &lt; 0 || index &gt;= size()</tt>)
	 */
	@SuppressWarnings("unchecked")
	public final E get(int index) {
		if (elements == null) {
			throw new ArrayIndexOutOfBoundsException();
		}

		if (elements instanceof List) {
			return ((List<E>) elements).get(index);
		}

		// In the single-element form only index 0 holds a value; a negative index is not rejected
		// here and returns that element.
		if (index > 0) {
			throw new ArrayIndexOutOfBoundsException();
		}

		return (E) elements;
	}

	/**
	 * Searches the last <tt>index + 1</tt> positions of this list, starting
	 * from the end, for an element equal to the given one and returns the
	 * stored element that was found.
	 * 
	 * @param index
	 *        how many positions before the last one are searched
	 * @param element
	 *        an element equal to the one that is to be returned
	 * @return the stored equal element or <tt>null</tt> if none was found
	 */
	@SuppressWarnings("unchecked")
	public final E get(int index, E element) {
		// make sure we don't get any null elements
		if (element == null) {
			return null;
		}

		if (elements == null) {
			return null;
		}

		if (elements instanceof List) {
			List<E> l = ((List<E>) elements);
			E ret = null;

			// Only the positions from maxIndex - index up to maxIndex are searched. For example,
			// with size 10 and index 2, positions 9, 8 and 7 are checked.
			final int maxIndex = l.size() - 1;
			final int minRange = Math.max(0, maxIndex - index);
			// start from the top of the list and search for reference
			for (int i = maxIndex; i >= minRange; i--) {
				ret = l.get(i);
				if (element.equals(ret)) {
					// stop at the first found entry
					return ret;
				}
			}
			return null;
		}

		if (elements.equals(element)) {
			return (E) elements;
		}

		return null;
	}

	/**
	 * Replaces the element at the specified position in this list with the
	 * specified element.
	 * 
	 * @param index
	 *        index of the element to replace
	 * @param element
	 *        element to be stored at the specified position
	 * @return the element previously at the specified position
	 * @throws IndexOutOfBoundsException
	 *         if the index is out of range (
	 *         <tt>index &lt; 0 || index &gt;= size()</tt>)
	 */
	@SuppressWarnings("unchecked")
	public final E set(int index, E element) {
		if (elements == null) {
			throw new ArrayIndexOutOfBoundsException();
		}

		if (elements instanceof List) {
			return ((List<E>) elements).set(index, element);
		}

		// In the single-element form, set replaces the stored element in place, and no list is
		// created.
		if (index > 0) {
			throw new ArrayIndexOutOfBoundsException();
		}

		Object previous = elements;
		elements = element;
		return (E) previous;
	}

	/**
	 * Inserts the specified element at the specified position in this list.
	 * Shifts the element currently at that position (if any) and any subsequent
	 * elements to the right (adds one to their indices).
	 * 
	 * @param index
	 *        index at which the specified element is to be inserted
	 * @param element
	 *        element to be inserted
	 * @throws IndexOutOfBoundsException
	 *         if the index is out of range (
	 *         <tt>index &lt; 0 || index &gt; size()</tt>)
	 */
	@SuppressWarnings("unchecked")
	public final void add(int index, E element) {
		if (elements == null && index > 0) {
			throw new ArrayIndexOutOfBoundsException();
		}

		if (elements == null && index == 0) {
			elements = element;
			return;
		}

		if (elements instanceof List) {
			((List<E>) elements).add(index, element);
			return;
		}

		// With one element stored, the valid insertion indexes are 0 and 1.
		if (index > 1) {
			throw new ArrayIndexOutOfBoundsException();
		}

		// Changes to the list form with capacity 4. The old element goes in first, so an insert at
		// index 0 puts the new element before it.
		List<E> c = initializeCollection(4);
		c.add((E) elements);
		c.add(index, element);
		elements = c;
	}

	/**
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	public boolean addAll(int index, Collection<? extends E> c) {
		throw new NotImplemented("Method 'addAll(int index, Collection<? extends E> c)' is not implemented");
	}

	/**
	 * Removes the element at the specified position in this list.
	 * 
	 * @param index
	 *        the index of the element to be removed
	 * @return the element previously at the specified position
	 * @throws IndexOutOfBoundsException
	 *         if the index is out of range (
	 *         <tt>index &lt; 0 || index &gt;= size()</tt>)
	 */
	@SuppressWarnings("unchecked")
	public final E remove(int index) {
		if (elements == null) {
			throw new ArrayIndexOutOfBoundsException();
		}

		if (elements instanceof List) {
			Object ret = ((List<E>) elements).remove(index);
			// Returns to the single-element form when one element remains; a removed null value
			// skips this step, so the list form is kept.
			if (ret != null && ((List<E>) elements).size() == 1) {
				elements = ((List<E>) elements).get(0);
			}

			return (E) ret;
		}

		if (index > 0) {
			throw new ArrayIndexOutOfBoundsException();
		}

		Object ret = elements;
		elements = null;
		return (E) ret;
	}

	/**
	 * @see List#indexOf(Object)
	 */
	@SuppressWarnings("unchecked")
	public final int indexOf(Object o) {
		if (elements == null) {
			return -1;
		}

		if (elements instanceof List) {
			return ((List<E>) elements).indexOf(o);
		}

		if (elements.equals(o)) {
			return 0;
		}

		return -1;
	}

	/**
	 * @see List#lastIndexOf(Object)
	 */
	@SuppressWarnings("unchecked")
	public final int lastIndexOf(Object o) {
		if (elements == null) {
			return -1;
		}

		if (elements instanceof List)
			return ((List<E>) elements).lastIndexOf(o);

		if (elements.equals(o)) {
			return 0;
		}

		return -1;
	}

	/**
	 * List iterator over the single stored element; pending true means the cursor is before the
	 * element, and false means it is after it.
	 */
	@SuppressWarnings("unchecked")
	private final class OneValueListIterator extends OneValueIterator implements ListIterator<E> {

		/**
		 * Creates a list iterator starting from the given index.
		 * 
		 * @param index
		 *        - the List element on which to start iterating
		 */
		public OneValueListIterator(int index) {
			if (index > 1 || index < 0) {
				throw new IndexOutOfBoundsException();
			}

			// the list only has one value so the only possible index data are 0
			// or 1
			if (index == 1) {
				// Starting at index 1 places the cursor after the only element, so only previous()
				// returns a value.
				pending = false;
			}
		}

		public final boolean hasPrevious() {
			return !pending;
		}

		public final E previous() {
			pending = true;
			return (E) elements;
		}

		public final int nextIndex() {
			// Once the list has been emptied, the cursor reports position 0 on both sides.
			return pending ? 0 : elements == null ? 0 : 1;
		}

		public final int previousIndex() {
			return pending ? -1 : elements == null ? -1 : 0;
		}

		public final void set(E o) {
			// set writes straight to elements, which replaces the only element of the list.
			elements = o;
		}

		public void add(E o) {
			throw new NotImplemented("Method 'add(E e)' is not implemented");
		}
	}

	/**
	 * @see java.util.List#listIterator()
	 */
	@SuppressWarnings("unchecked")
	public final ListIterator<E> listIterator() {
		Object a = elements;
		if (a instanceof List) {
			return ((List<E>) elements).listIterator();
		} else if (a == null) {
			return Collections.emptyListIterator();
		}

		return new OneValueListIterator(0);
	}

	@SuppressWarnings("unchecked")
	public final ListIterator<E> listIterator(int index) {
		if (elements instanceof List) {
			return ((List<E>) elements).listIterator(index);
		} else if (elements == null) {
			return Collections.emptyListIterator();
		}

		return new OneValueListIterator(index);
	}

	@SuppressWarnings("unchecked")
	public final List<E> subList(int fromIndex, int toIndex) {
		// An empty range returns an empty list before any bounds check, even when the indexes are
		// out of range.
		if (fromIndex == toIndex) {
			return Collections.EMPTY_LIST;
		}

		if ((fromIndex < 0) || (toIndex > size()) || (toIndex < fromIndex)) {
			throw new IndexOutOfBoundsException();
		}

		if (elements == null) {
			return Collections.EMPTY_LIST;
		}

		if (elements instanceof List) {
			return ((List<E>) elements).subList(fromIndex, toIndex);
		}

		// A non-empty range over a single element can only be [0,1), so the list itself is
		// returned as the view.
		return this;
	}

	/**
	 * Creates the internal collection used to store elements.
	 * 
	 * @return a new {@link ArrayListContainer}
	 */
	@Override
	final List<E> initializeCollection(int size) {
		ArrayListContainer<E> l = new ArrayListContainer<E>(size);
		return l;
	}
}
