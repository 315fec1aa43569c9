package ro.evvono.vhdldt.r2lparser;

import java.util.Collection;
import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.util.MaxNofItemsReached;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;

/**
 * 
 * This list contains methods for adding objects from different collection and verifying if
 * the objects are acceptable.
 *
 * @param <E> - the type of the object contained in list.
 */
public class R2LFilteredList<E> extends NullProtectedList<E> {
	
	private static final long serialVersionUID = 1L;
	
	private Predicate<? super E> defaultFilter;

	public R2LFilteredList(int maxNofItems) {
		this(false, maxNofItems);
	}

	public R2LFilteredList() {
		this(false);
	}

	public R2LFilteredList(boolean hasNamedElements) {
		super(hasNamedElements);
	}

	public R2LFilteredList(boolean hasNamedElements, int maxNofItems) {
		super(hasNamedElements, maxNofItems);
	}

	public R2LFilteredList(Collection<E> content) {
		super(content);
	}
	
	/**
	 * @param defaultFilter - the default filter that is applied to every item added to this list.
	 * If null, no filter is used. 
	 */
	public R2LFilteredList(boolean hasNamedElements, int maxNofItems, Predicate<? super E> defaultFilter) {
		super(hasNamedElements, maxNofItems);
		this.defaultFilter = defaultFilter;
	}
	
	@Override
	public boolean addAll(Collection<? extends E> c) throws MaxNofItemsReached {
		return addAll(c, null);
	}
	
	public boolean addAll(Collection<? extends E> c, Predicate<? super E> additionalFilter) throws MaxNofItemsReached {
		if (c == null) return false;
		
		boolean anyItem = false;
		
		// Null items are skipped. Items that pass both filters are added even when their name is
		// already in the names set, so duplicates are possible here.
		for (Object o : c) {
		
			if (o == null) continue;

			// check if maximum was reached
			if (fMaxNofItemsReached != null && 
					fMaxNofItems > 0 && size() >= fMaxNofItems) {
				throw fMaxNofItemsReached;
			}
			
			// The cast is unchecked; elements of c are already E by its declared type.
			if (!isAcceptable((E)o)) continue;
			
			// verify if the additional filter is satisfied
			if (additionalFilter != null && !additionalFilter.test((E)o)) continue;
			
			// The names set is kept in step with the contents so that later no-duplicate adds can
			// see these items.
			if (fNamesSet != null) {
				fNamesSet.add(o.toString());
			}
			super.add((E)o);
			anyItem = true;
		}
		
		return anyItem;
	}
	
	@Override
	public boolean add(E o) throws MaxNofItemsReached {
		return add(o, null);
	}
	
	public boolean add(E o, Predicate<? super E> additionalFilter) throws MaxNofItemsReached {
		if (o == null) return false;
		
		// check if maximum was reached
		if (fMaxNofItemsReached != null && 
				fMaxNofItems > 0 && size() >= fMaxNofItems) {
			throw fMaxNofItemsReached;
		}
		
		if (!isAcceptable(o)) return false;
		
		// verify if the additional filter is satisfied
		if (additionalFilter != null && !additionalFilter.test(o)) return false;
		
		if (fNamesSet != null) {
			fNamesSet.add(o.toString());
		}
		return super.add(o);
	}
	
	@Override
	public void addAllNoDuplicateNamedElement(Collection<? extends E> c) throws MaxNofItemsReached {
		addAllNoDuplicateNamedElement(c, null);
	}
	
	public void addAllNoDuplicateNamedElement(Collection<? extends E> c, Predicate<? super E> additionalFilter) throws MaxNofItemsReached {
		if (c == null) return;

		// Without a names set, nothing is added at all, not even unique items.
		if (fNamesSet == null) return;

		for (Object o : c) {
			if (o == null) continue;

			// Duplicates are decided by toString, so two different elements with the same text
			// count as one.
			if (!fNamesSet.contains(o.toString())) {
		
				// check if maximum was reached
				if (fMaxNofItemsReached != null && 
						fMaxNofItems > 0 && size() >= fMaxNofItems) {
					throw fMaxNofItemsReached;
				}
				
				if (!isAcceptable((E)o)) continue;
				
				// verify if the additional filter is satisfied
				if (additionalFilter != null && !additionalFilter.test((E)o)) continue;

				fNamesSet.add(o.toString());
				super.add((E)o);
			}
		}		
	}
	
	/**
	 * 
	 * @param o - the item to be added to list. 
	 * @return true if the item satisfy the default filter or there is no default filter.
	 */
	private boolean isAcceptable(E o) {
		if (defaultFilter == null) return true;

		return defaultFilter.test(o);
	}
	
	public Predicate<? super E> getDefaultFilter() {
		return defaultFilter;
	}
}
