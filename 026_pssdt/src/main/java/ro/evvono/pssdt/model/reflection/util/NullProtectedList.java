/*
 * An ArrayList that drops null elements, can cap its size, and can keep a set of element
 * toString() values for name-based duplicate filtering. The name set exists only when a
 * constructor gets checkDuplicateNamedElement true, and setNoDuplicateCheck discards it. add,
 * addAll and remove keep the set in step with the contents, but the set holds each name once, so
 * removing one of two equally named elements removes the name. The cap applies only after
 * setMaxNofItems is called with a positive count.
 */
package ro.evvono.pssdt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.model.reflection.util.MaxNofItemsReached;

/**
 * The class does not add null objects<br>
 * Elements must implement toString() wisely for the duplicates elimination
 * 
 */
public class NullProtectedList<E> extends ArrayList<E>
{
	private static final long serialVersionUID = 1L;
	private Set<String> fNamesSet;// not null if constructor with names elimination
	private int fMaxNofItems = -1;// #_items before throwing MaxNofItemsReached
	private MaxNofItemsReached fMaxNofItemsReached;

	public NullProtectedList(int initialCapacity)
	{
		this(false, initialCapacity);
	}

	public NullProtectedList()
	{
		this(false);
	}

	public void setMaxNofItems(int nofItems)
	{
		fMaxNofItems = nofItems;
		fMaxNofItemsReached = new MaxNofItemsReached();
	}

	public NullProtectedList(boolean checkDuplicateNamedElement)
	{
		if (checkDuplicateNamedElement)
			fNamesSet = new HashSet<String>();
	}

	public NullProtectedList(boolean checkDuplicateNamedElement, int initialCapacity)
	{
		super(initialCapacity);
		if (checkDuplicateNamedElement)
			fNamesSet = new HashSet<String>();
	}

	/**
	 * The copied values go in directly, so any nulls in them are kept and no name set is created.
	 */
	public NullProtectedList(Collection<E> values)
	{
		super(values);
	}

	@Override
	public boolean addAll(Collection<? extends E> c)
	{
		if (c == null)
			return false;
		ArrayList<E> nonNull = new ArrayList<E>(c);
		nonNull.removeIf(item -> item == null);
		c = nonNull;

		// Throws only when the list is already full; a partly fitting batch is truncated below
		// instead.
		if (fMaxNofItemsReached != null)
			if (fMaxNofItems > 0 && size() >= fMaxNofItems)
				throw fMaxNofItemsReached;

		if (fNamesSet != null) {
			// Names are recorded for every incoming element, including any that the cap below
			// leaves out.
			for (E e : c)
				fNamesSet.add(e.toString()); // duplicates check
		}

		// With a cap of 5, a current size of 3 and 4 incoming elements, 4 + 3 > 5, so only the
		// first 5 - 3 = 2 are added.
		if (fMaxNofItems > 0 && c.size() + size() > fMaxNofItems)
			return super.addAll(nonNull.subList(0, fMaxNofItems - size()));
		else
			return super.addAll(c);
	}

	public Set<String> getNamesTable()
	{
		return fNamesSet;
	}

	@Override
	public boolean add(E e)
	{
		if (e == null)
			return false;

		if (fMaxNofItemsReached != null)
			if (fMaxNofItems > 0 && size() >= fMaxNofItems)
				throw fMaxNofItemsReached;

		if (fNamesSet != null)
			fNamesSet.add(e.toString());// may not be unique - duplicates

		return super.add(e);
	}

	@Override
	public E remove(int index)
	{
		E e = super.remove(index);

		if (fNamesSet != null && e != null)
			fNamesSet.remove(e.toString());

		return e;

	}

	@Override
	public boolean remove(Object o)
	{
		if (fNamesSet != null && o != null)
			fNamesSet.remove(o.toString());

		return super.remove(o);
	}

	/**
	 * Membership is tested with equals via contains, not by name; each accepted element goes
	 * through add, so the cap and the name set still apply.
	 */
	public void addCheckAll(Collection<? extends E> elements)
	{
		if (elements == null)
			return;

		for (E e : elements) {
			if (e != null) {
				if (!contains(e))
					add(e);
			}
		}
	}

	public void setNoDuplicateCheck()
	{
		fNamesSet = null;
	}

	public void addAllNoDuplicateNamedElement(Collection<? extends E> c)
	{
		if (c == null)
			return;

		// Eclipse Assert throws here when the list was built without name tracking.
		if (fNamesSet == null)
			Assert.isTrue(false, "List does not support: addAllNoDuplicateNamedElement()");

		for (E e : c) {
			// Null elements pass this check, skip name tracking and are appended directly through
			// super.add.
			if (e != null && fNamesSet.contains(e.toString()))
				continue;

			if (fMaxNofItemsReached != null)
				if (fMaxNofItems > 0 && size() >= fMaxNofItems)
					throw fMaxNofItemsReached;

			if (e != null) {
				fNamesSet.add(e.toString());// may not be unique
			}
			super.add(e);
		}
	}

	public E lastElement()
	{
		// Throws IndexOutOfBoundsException on an empty list, since it reads index -1.
		return get(size() - 1);
	}

}
