/*
 * An ArrayList that rejects null in its single-element adds, can cap its size, and can keep a
 * HashSet of the elements added so far. With that set, addCheck and addAllNoDuplicate skip
 * elements equal to ones already added. Once setMaxNofItems is called, single-element adds throw a
 * shared MaxNofItemsReached when the cap is reached, while addAll trims the incoming collection to
 * fit. The add, remove and clear overrides keep the set in step with the list.
 */
package ro.evvono.vlogdt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.model.reflection.util.MaxNofItemsReached;

@SuppressWarnings({"unchecked", "rawtypes"})
public class NullProtectedList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	private Set<E> fNamesSet;

	// The checks require a value above zero, so -1 or zero means no cap.
	private int fMaxNofItems = -1;
	private MaxNofItemsReached fMaxNofItemsReached = null;

	public NullProtectedList(int i) {
		this(false, i);
	}

	public NullProtectedList() {
		this(false);
	}

	public void setMaxNofItems(int i) {
		fMaxNofItems = i;
		// Every cap check also needs this field to be non-null, so nothing is thrown before this
		// call, and the same instance is thrown each time.
		fMaxNofItemsReached = new MaxNofItemsReached();
	}

	public NullProtectedList(boolean checkForDuplicateNames) {
		if (checkForDuplicateNames)
			fNamesSet = new HashSet<E>();
	}

	public NullProtectedList(boolean checkForDuplicateNames, int i) {
		super(i);
		if (checkForDuplicateNames)
			fNamesSet = new HashSet<E>();
	}

	public NullProtectedList(Collection<E> c) {
		super(c);
	}

	public boolean addAll(Collection<? extends E> c) {
		if (c == null)
			return false;

		if (fMaxNofItemsReached != null && fMaxNofItems > 0 && size() >= fMaxNofItems)
			throw fMaxNofItemsReached;

		if (fNamesSet != null) {
			for(Object o:c) {
				if (o!=null)
					fNamesSet.add((E) o);
			}
		}

		// With a cap of 5, a size of 3 and a collection of 4, this takes subList(0, 2) and adds
		// only the first two elements.
		if (fMaxNofItems > 0 && c.size() + size() > fMaxNofItems) {
			return super.addAll(new ArrayList(c).subList(0, fMaxNofItems - size()));
		}
		else
			return super.addAll(c);
	}

	public boolean add(E o) {
		if (o == null)
			return false;
		if (fMaxNofItemsReached != null && fMaxNofItems > 0 && size() >= fMaxNofItems)
			throw fMaxNofItemsReached;

		if (fNamesSet != null)
			fNamesSet.add(o);

		return super.add(o);
	}

	public boolean addCheck(E o) {
		if (o == null)
			return false;
		// Equality here comes from the set's equals/hashCode; without the set, this is plain add.
		if (fNamesSet != null && fNamesSet.contains(o))
			return false;
		return add(o);
	}

	// Scans the whole list, so it works even without the set.
	public void addAllNoDuplicateInstance(E o) {
		if (o == null)
			return;
		// identity comparison, not equals()
		for (Iterator it = iterator(); it.hasNext();) {
			if (o == it.next())
				return;
		}
		if (fMaxNofItemsReached != null && fMaxNofItems > 0 && size() >= fMaxNofItems)
			throw fMaxNofItemsReached;

		if (fNamesSet != null && o != null)
			fNamesSet.add(o);
		super.add(o);
	}

	public E remove(int index) {
		Object o = super.remove(index);
		if (fNamesSet != null && o != null)
			fNamesSet.remove(o);
		return (E) o;
	}

	public boolean remove(Object o) {
		// o == null is acceptable
		if (fNamesSet != null && o != null)
			fNamesSet.remove(o);
		return super.remove(o);
	}

	public void clear() {
		if (fNamesSet != null)
			fNamesSet.clear();
		super.clear();
	}

	public void setNoDuplicateCheck() {
		fNamesSet = null;
	}

	public void addAllNoDuplicate(Collection<? extends E> c) {
		if (c == null)
			return;
		if (fNamesSet == null) {
			// Assert.isTrue throws when the condition is false, so the loop below never runs with
			// a null set.
			Assert.isTrue(false, "List does not support: addAllNoDuplicate()");
		}

		for(E o:c) {
			if (o != null && fNamesSet.contains(o))
				continue;
			if (fMaxNofItemsReached != null && fMaxNofItems > 0 && size() >= fMaxNofItems)
				throw fMaxNofItemsReached;

			if (o != null)
				fNamesSet.add(o);
			super.add(o);
		}
	}

	public E lastElement() {
		// Throws IndexOutOfBoundsException on an empty list.
		return get(size() - 1);
	}
}
