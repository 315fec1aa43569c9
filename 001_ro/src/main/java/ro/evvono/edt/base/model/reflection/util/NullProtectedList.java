/*
 * An ArrayList that drops nulls on add and addAll and can be capped by setMaxNofItems. A bulk add
 * that would pass the cap is cut to fit. Any add or addAll once the list is full throws the
 * MaxNofItemsReached created together with the cap.
 */
package ro.evvono.edt.base.model.reflection.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.model.reflection.util.MaxNofItemsReached;

/**
 * NullProtectedList is an ArrayList where null cannot be added. When null is tried to be added nothing happens.
 */
public class NullProtectedList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no cap; only values above zero take effect.
	 */
	private int fMaxNofItems = -1;

	private MaxNofItemsReached fMaxNofItemsReached = null;

	public NullProtectedList(int initialCapacity) {
		super(initialCapacity);
	}

	public NullProtectedList() {
	}

	public void setMaxNofItems(int maxNofItems) {
		fMaxNofItems = maxNofItems;
		fMaxNofItemsReached = new MaxNofItemsReached();
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		// Works on a copy without nulls, so the caller's collection is left as it is; a null
		// collection returns false.
		c = withoutNulls(c);
		if (c == null) {
			return false;
		} else if (fMaxNofItemsReached != null && fMaxNofItems > 0 && this.size() >= fMaxNofItems) {
			throw fMaxNofItemsReached;
		} else if (fMaxNofItems > 0 && (c.size() + this.size()) > fMaxNofItems) {
			// Example: cap 5, size 3 and four new items give subList(0, 2), so only the first two
			// are added.
			return super.addAll(new ArrayList<E>(c).subList(0, fMaxNofItems - this.size()));
		} else {
			return super.addAll(c);
		}
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		c = withoutNulls(c);
		if (c == null) {
			return false;
		} else if (fMaxNofItemsReached != null && fMaxNofItems > 0 && this.size() >= fMaxNofItems) {
			throw fMaxNofItemsReached;
		} else if (fMaxNofItems > 0 && (c.size() + this.size()) > fMaxNofItems) {
			return super.addAll(index, new ArrayList<E>(c).subList(0, fMaxNofItems - this.size()));
		} else {
			return super.addAll(index, c);
		}
	}

	@Override
	public boolean add(E element) {
		if (element == null) {
			return false;
		} else if (fMaxNofItemsReached != null && fMaxNofItems > 0 && this.size() >= fMaxNofItems) {
			throw fMaxNofItemsReached;
		}

		return super.add(element);
	}

	private Collection<? extends E> withoutNulls(Collection<? extends E> c) {
		if (c == null) {
			return null;
		}
		ArrayList<E> items = new ArrayList<E>(c);
		items.removeAll(Collections.singleton(null));
		return items;
	}
}
