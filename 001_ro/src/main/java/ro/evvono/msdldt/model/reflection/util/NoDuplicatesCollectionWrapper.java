/*
 * Wraps a collection of named elements so that adds made through this wrapper skip any element
 * whose getName() has already been added, recording those names in a side set. Size, iteration,
 * array conversion and containsAll go straight to the wrapped collection. add, addAll, remove,
 * removeAll and clear keep the name set and the collection in step. wrap() returns an existing
 * wrapper unchanged, so wrapping twice never stacks two name sets.
 */
package ro.evvono.msdldt.model.reflection.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class NoDuplicatesCollectionWrapper<T extends IRfNamedElement> implements Collection {

	private Collection<T> wrapped;
	/**
	 * Names recorded by addIfAbsent; an element counts as contained only if its name is here and
	 * the wrapped collection also holds it.
	 */
	private Set<String> names;

	public static <K extends IRfNamedElement> Collection<K> wrap(Collection<K> wrape){
		if (wrape instanceof NoDuplicatesCollectionWrapper) return wrape;
		return new NoDuplicatesCollectionWrapper<K>(wrape);
	}

	private NoDuplicatesCollectionWrapper(Collection<T> wrape) {
		Assert.isNotNull(wrape);
		wrapped = wrape;
		names = new HashSet<String>();
	}

	public int size() {
		return wrapped.size();
	}

	public boolean isEmpty() {
		return wrapped.isEmpty();
	}

	public boolean contains(Object o) {
		// Objects that are not named elements are never contained, and the name set is checked
		// before asking the wrapped collection.
		if (!(o instanceof IRfNamedElement)) return false;
		if (!names.contains(((IRfNamedElement)o).getName())) 
			return false;
		return wrapped.contains(o);
	}

	public Iterator<T> iterator() {
		return wrapped.iterator();
	}

	public Object[] toArray() {
		return wrapped.toArray();
	}

	public Object[] toArray(Object[] a) {
		return wrapped.toArray(a);
	}

	public boolean addIfAbsent(T t) {
		// Matching is by name alone: after adding a named "x", adding a different b also named "x"
		// returns false and changes nothing.
		if (names.contains(t.getName()))
			return false;
		names.add(t.getName());
		return wrapped.add(t);
	}

	public boolean remove(Object o) {
		if (!(o instanceof IRfNamedElement)) return false;
		boolean removed = wrapped.remove(o);
		if (removed) {
			// The name is dropped only after the wrapped collection really removed the object, so
			// a later element with that name can be added again.
			names.remove(((IRfNamedElement)o).getName());
		}
		return removed;
	}

	public boolean containsAll(Collection c) {
		return wrapped.containsAll(c);
	}

	public boolean addAll(Collection c) {
		if (c == null || c.isEmpty()) 
			return true; // never mind, we consider it could be added
		// Each element is cast unchecked to T and passed to addIfAbsent; true is returned even
		// when every element was skipped as a duplicate.
		for (Object o: c) {
			@SuppressWarnings("unchecked")
			T t = (T)o;
			addIfAbsent(t);
		}
		return true;
	}

	public boolean removeAll(Collection c) {
		if (c == null || c.isEmpty()) 
			return true; // never mind, we consider it could be removed
		for (Object o: c) {
			remove(o);
		}
		return true; 
	}

	public boolean retainAll(Collection arg0) {
		return false;
	}

	public void clear() {
		names.clear();
		wrapped.clear();
	}

	public boolean add(Object e) {
		// A non-named argument fails the cast with ClassCastException rather than returning false.
		return addIfAbsent((T)((IRfNamedElement)e));
	}

}
