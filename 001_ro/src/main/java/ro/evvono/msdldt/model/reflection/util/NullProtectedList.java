/*
 * An ArrayList whose add() rejects null, which can record each element's toString() in a name set,
 * and which can cap its size. The name set exists only when a constructor is passed true, and
 * setNoDuplicateCheck() drops it. addAllNoDuplicateNamedElement needs that set. There is no cap
 * until setMaxNofItems() is called; that call also creates the exception that is thrown when an
 * add is tried on a full list.
 */
package ro.evvono.msdldt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.model.reflection.util.MaxNofItemsReached;

public class NullProtectedList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;
	private Set<String> fNamesSet;
	/**
	 * -1 means no cap; every size check applies only to values above 0.
	 */
	private int fMaxNofItems = -1;
	/**
	 * One instance is reused for every overflow throw; it stays null until setMaxNofItems is
	 * called.
	 */
	private MaxNofItemsReached fMaxNofItemsReached = null;

	public NullProtectedList(int arg0) {
		this(false, arg0);
	}

	public NullProtectedList() {
		this(false);
	}
	
	public void setMaxNofItems(int maxNofItems){
		fMaxNofItems = maxNofItems;
		fMaxNofItemsReached = new MaxNofItemsReached();
	}

	public NullProtectedList(boolean allowNoDuplicatesOfSameNamedElement) {
		super();
		if (allowNoDuplicatesOfSameNamedElement == true)
			fNamesSet = new HashSet<String>();
	}

	public NullProtectedList(boolean allowNoDuplicatesOfSameNamedElement,
			int initialCapacity) {
		super(initialCapacity);
		if (allowNoDuplicatesOfSameNamedElement == true)
			fNamesSet = new HashSet<String>();
	}

	/**
	 * Copying a collection leaves no name set, so name tracking is off for lists built this way.
	 */
	public NullProtectedList(Collection<E> arg0) {
		super(arg0);
	}

	@Override
	public boolean addAll(Collection<? extends E> arg0) {
		if (arg0 == null)
			return false;
		
		// The exception is thrown only if the list is already full before the call; a batch that
		// would overflow is truncated below instead.
		if(fMaxNofItemsReached!= null && fMaxNofItems > 0){
			if (this.size() >= fMaxNofItems){
				throw fMaxNofItemsReached;
			}
		}
		
		if (fNamesSet != null) {
			for (Object object : arg0) {
				// Names are keyed by toString(), and null elements add no name.
				if (object != null)
					fNamesSet.add(object.toString());

			}
		}
		
		// Example: with a cap of 5 and size 3, adding 4 elements gives 4+3>5, so only the first
		// 5-3=2 are added.
		if(fMaxNofItems > 0 && arg0.size() + this.size() > fMaxNofItems){
			List subList = new ArrayList(arg0).subList(0, fMaxNofItems - this.size());
			return super.addAll(subList);
		}
		return super.addAll(arg0);
	}

	public Set<String> getNamesTable() {
		return fNamesSet;
	}

	@Override
	public boolean add(E e) {
		if (e == null)
			return false;
		if(fMaxNofItemsReached!= null && fMaxNofItems > 0){
			if (this.size() >= fMaxNofItems){
				throw fMaxNofItemsReached;
			}
		}
		if (fNamesSet != null) {
			fNamesSet.add(e.toString());
		}
		return super.add(e);
	}

	public E remove(int index) {
		Object removed = super.remove(index);
		// A removed null element has no name to drop.
		if ((fNamesSet != null) && (removed != null))
			fNamesSet.remove(removed.toString());
		return (E) removed;
	}

	@Override
	public boolean remove(Object o) {
		if ((fNamesSet != null) && (o != null))
			fNamesSet.remove(o.toString());
		return super.remove(o);
	}

	/**
	 * Does not add the element if already exists.
	 * 
	 * @param arg0
	 */
	public void addCheckAll(Collection<? extends E> arg0) {
		if (arg0 == null)
			return;

		for (Object object : arg0) {
			// Duplicates are judged by equals() through contains(), not by the name set; each new
			// element goes through add(), so the null check, the cap and name recording all apply.
			if ((object != null) && (!this.contains(object)))
				this.add((E) object);
		}
	}

	public void setNoDuplicateCheck() {
		fNamesSet = null;
	}

	/**
	 * Adds the elements whose names are not yet in the name table, null values included.
	 * @param arg0
	 */
	public void addAllNoDuplicateNamedElement(Collection<? extends E> arg0) {
		if (arg0 == null)
			return;

		// Eclipse's Assert.isTrue(false, ...) throws AssertionFailedException, so a list without a
		// name set rejects this call.
		if (fNamesSet == null)
			Assert.isTrue(false,
					"List does not support: addAllNoDuplicateNamedElement()");

		for (Object object : arg0) {
			// Non-null elements whose toString() is already recorded are skipped; nulls bypass the
			// name check and are added through super.add, so add()'s null rejection does not apply
			// to them.
			if ((object != null) && (fNamesSet.contains(object.toString())))
				continue;
			
			if(fMaxNofItemsReached!= null && fMaxNofItems > 0){
				if (this.size() >= fMaxNofItems){
					throw fMaxNofItemsReached;
				}
			}

			if (object != null)
				fNamesSet.add(object.toString());
			super.add((E) object);
		}
	}
	
	public E lastElement() {
		// On an empty list this calls get(-1), which throws IndexOutOfBoundsException.
		return this.get(this.size()-1);
	}

}
