package ro.evvono.msdldt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.model.reflection.util.MaxNofItemsReached;

/**
 * E - element type in the list.
 * A list that ignores <code>null</code> additions, can limit the number of
 * items it holds and can keep track of the names of its elements.
 */
public class NullProtectedList<E>  extends ArrayList<E>  {

	private static final long serialVersionUID = 1L;

	// names (toString()) of the contained elements, only when duplicate checking is on
	private Set<String> fNamesSet;

	/**
	 * A value of zero or less means no ceiling; only setMaxNofItems enables the limit check.
	 */
	private int fMaxNofItems = -1;

	private MaxNofItemsReached fMaxNofItemsReached = null;

	/**
	 * Allows the user to specify the initial capacity.
	 */
	public NullProtectedList(int initialCapacity) {
		this(false, initialCapacity);
	}

	public NullProtectedList() {
		// Without a names set, add and addAll record no names and addAllNoDuplicateNamedElement
		// fails its assertion.
		this(false); // !!!!! default behavior for normal 'add' mode for the list!!!
	}
	
	/**
	 * Ceiling for the nof items to be contained by the list
	 */
	public void setMaxNofItems(int nofItems) {
		fMaxNofItems = nofItems;
		// The limit throws only once this exception object exists, and the same instance is thrown
		// on every overflow.
		fMaxNofItemsReached = new MaxNofItemsReached();
	}
	
	/**
	 * @param checkDuplicateNamedElement - in case this is set on,make sure '#addAllNoDuplicateNamedElements'
	 * will be used when 'add'ing elements
	 */
	public NullProtectedList(boolean checkDuplicateNamedElement) {
		if (checkDuplicateNamedElement) {
			fNamesSet = new HashSet<String>();
		}		
	}
	
	/**
	 * @param checkDuplicateNamedElement
	 * @param initialCapacity
	 */
	public NullProtectedList(boolean checkDuplicateNamedElement, int initialCapacity) {
		super(initialCapacity);
		if (checkDuplicateNamedElement) {
			fNamesSet = new HashSet<String>();
		}		
	}

	/**
	 * @param values the initial elements of the list
	 */
	public NullProtectedList(Collection<E> values) {
		// Name tracking stays off, so the initial values are not entered in a names table.
		super(values);
	}
	
	public boolean addAll(Collection<? extends E> c) {
		if (c == null) {
			return false;
		}
		// The limit is checked against the current size only: a list holding 9 of 10 may still
		// accept a batch, which is then cut below.
		if (fMaxNofItemsReached != null && fMaxNofItems > 0 && size() >= fMaxNofItems) {
			throw fMaxNofItemsReached;
		}
		// add all the elements' to the name table as well
		if (fNamesSet != null) {
			// Names are recorded for the whole collection, including elements later dropped by the
			// truncation below.
			for ( E e : c ) {
				if (e != null) { 
					fNamesSet.add(e.toString());
				}
			}
		}
		// With a ceiling of 10, size 7 and 5 incoming, only the first 3 are copied; null elements
		// pass through unfiltered here.
		if (fMaxNofItems > 0 && c.size() + this.size() > fMaxNofItems) {
			// too many items: add only as many as still fit
			return super.addAll(new ArrayList<E>(c).subList(0, fMaxNofItems-this.size()));
		} else {
			return super.addAll(c);
		}
	}
	
	public Set<String> getNamesTable() {
		return fNamesSet;
	}
	
	public boolean add(E e) {
		if (e == null) {
			return false;
		}
		if (fMaxNofItemsReached != null && fMaxNofItems > 0 && size() >= fMaxNofItems) {
			throw fMaxNofItemsReached;
		}
		if (fNamesSet != null) {
			// Names are a set, so two elements sharing a toString() leave one entry; removing
			// either drops the name for both.
			fNamesSet.add(e.toString());
		}
		return super.add(e);
	}

	public E remove(int index) {
		E e = super.remove(index);
		if (fNamesSet != null && e != null) {
			fNamesSet.remove(e.toString());
		}
		return e;
	}
	
	/**
	 * Overrides the ArrayList's "remove" operation !!!
	 */
	public boolean remove(Object o) {		
		// The name is removed even when the object is not in the list, since the set is updated
		// before the list.
		if (fNamesSet != null && o != null) {
			fNamesSet.remove(o.toString());
		}		
		return (super.remove(o));
	}
	
	/**
	 * Functions like 'addAll', but it checks to see if each element already
	 * exists in the list. Similar to a UNION operation between sets.
	 * @param elements
	 */
	public void addCheckAll(Collection<? extends E> elements) {
		if (elements == null) {
			return;
		}
		Iterator<? extends E> iter = elements.iterator();
		E e;
		while (iter.hasNext()) {
			e = iter.next();
			if (e == null) {
				continue;
			}
			// Membership uses equals(), not names, so this works whether or not names are tracked.
			if (!contains(e)) {
				add(e);
			}			
		}	
	}
	
	/**
	 * Turns off tracking of the element names
	 */
	public void setNoDuplicateCheck() {
		// Later add, addAll and remove calls stop updating names; addAllNoDuplicateNamedElement
		// then fails its assertion.
		fNamesSet = null;
	}
	
	/**
	 * Add all the elements in the collection <c> to the instance's list.
	 * Note: ignore the elements that have the same name (toString()) as elements
	 * already present in the list.  This method can be used only if the instance has been 
	 * instantiated with the 'checkDuplicateNamedElement' parameter set to true.
	 * @throws AssertionFailedException thrown in case the instance wasn't constructed with the param. to true
	 * @param c
	 */	
	public void addAllNoDuplicateNamedElement(Collection<? extends E> c) {
		if (c == null) {
			return;
		}
		if (fNamesSet == null) {
			// Assert.isTrue throws AssertionFailedException here, so the loop below never runs
			// without a names set.
			Assert.isTrue(false,"List does not support: addAllNoDuplicateNamedElement()");
		}
		for (E e : c) {
			// A null element never matches a name and is therefore added, unlike with add().
			if (e == null || !fNamesSet.contains(e.toString())) {
				// The limit is checked per element, so part of the collection may already be added
				// when this throws.
				if (fMaxNofItemsReached != null && fMaxNofItems > 0 && size() >= fMaxNofItems) {
					throw fMaxNofItemsReached;
				}
				if (e != null) {
					fNamesSet.add(e.toString());
				}
				// only if we haven't found a duplicate element (same name )
				super.add(e);
			}	
		}		
	}

	public E lastElement() {
		// An empty list makes the index -1, so get throws IndexOutOfBoundsException.
		return get(size()-1);
	}
	
}
