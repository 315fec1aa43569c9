/*
 * Keeps lists, sets and list containers small by letting a collection of one element, or none,
 * take a lighter form, and hands callers the form to keep. The add methods take the caller's
 * current reference (null, a shared empty instance, an optimized wrapper or a plain collection)
 * and return the reference to store, which may be a different object than the one passed in. The
 * ListContainer methods treat a container that is not a List as a single element and widen it to
 * an ArrayListContainer when a second element arrives. They shrink it back to that lone element,
 * or to null, when removals leave one or none.
 */
package ro.evvono.dvt.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ExtendedSet;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Utility methods for optimized lists, sets and list containers. Optimized collections hand out
 * their backing collection once they hold more than 1 element.
 */
public class OptimizedUtils 
{
	/**
	 * An empty List is returned as passed, and an empty non-List becomes the shared immutable
	 * empty list. Otherwise the wrapper's backing `elements` is returned when it is a List, so the
	 * caller never keeps a wrapper that has already widened.
	 */
	public static final <E> List<E> toOptimizedList(Collection<E> c ) 
	{
		if( c == null )
			return null;
	
		if(c.isEmpty())
		{
			if(c instanceof List)
				return (List<E>)c;
			else
				return Collections.emptyList();
		}

		OptimizedList<E> orl = new OptimizedList<E>(c);
		if(orl.elements instanceof List)
			return (List<E>)orl.elements;
		else
			return orl;
	}

	public static final <E> List<E> createOptimizedList(int initialCapacity ) 
	{
		// Zero capacity yields null, so callers of this and createOptimizedSet must treat null as
		// an empty collection.
		if( initialCapacity == 0 )
			return null;

		OptimizedList<E> orl = new OptimizedList<E>(initialCapacity);
		if(orl.elements instanceof List)
			return (List<E>)orl.elements;
		else
			return orl;
	}

	/**
	 * Callers must store the returned list, because it can differ from c: for example, adding a
	 * second element to an OptimizedList returns its backing `elements` list instead of the
	 * wrapper.
	 */
	public static final <E> List<E> listAdd( Collection<E> c, E e )
	{
		if( c != null && !(c instanceof List) )
			throw new RuntimeException("OptimizedUtils listAdd first argument is not a list");
		
		List<E> list = (List<E>) c;
		// The shared empty list is matched by identity and is immutable, so it is replaced by a
		// new OptimizedList rather than added to.
		if( list == null || list == Collections.emptyList() )
		{
			list = new OptimizedList<E>();
			list.add(e);
			return list;
		}
		else
		{
			list.add(e);

			// in case of optimized list, when transitioning from a list with 1 element to a list with 2 elements, an impl change will occur
			if( list instanceof OptimizedList )
			{
				if( list.size() > 1 )
					return (List<E>)((OptimizedList)list).elements;
				else
					return list;
			}
			else
			{
				return list;
			}
		}
	}
	
	/**
	 * Follows the same rules as listAdd, but an empty or null e returns c unchanged, even when c
	 * is null.
	 */
	public static final <E> List<E> listAddAll( Collection<E> c, Collection<? extends E> e )
	{
		if( c != null && !(c instanceof List) )
			throw new RuntimeException("OptimizedUtils listAdd first argument is not a list");
		
		if( e == null || e.isEmpty() )
			return (List<E>) c;

		List<E> list = (List<E>) c;
		if( list == null || list == Collections.emptyList() )
		{
			list = new OptimizedList<E>();
			list.addAll(e);
			
			// A fresh wrapper can receive several elements at once, so it may already need
			// unwrapping here, unlike the one-element case in listAdd.
			if( list.size() > 1 )
				return (List<E>)((OptimizedList)list).elements;
			else
				return list;
		}
		else
		{
			list.addAll(e);

			// in case of optimized list, when transitioning from a list with 1 element to a list with 2 elements, an impl change will occur
			if( list instanceof OptimizedList )
			{
				if( list.size() > 1 )
					return (List<E>)((OptimizedList)list).elements;
				else
					return list;
			}
			else
			{
				return list;
			}
		}
	}
	
	/**
	 * Each element is deep-cleaned before the collection is emptied, so no element is dropped
	 * without its own cleanup.
	 */
	public static final void deepCleanAndClear( Collection<? extends IDVTListElement> elements )
	{
		if( elements == null || elements.isEmpty() )
			return;

		for( IDVTListElement e : elements )
		{
			e.deepClean();
		}
	
		elements.clear();
	}

	public static final void deepCleanContainer( ListContainer<? extends IDVTListElement> holder )
	{
		if( holder == null || holder.isEmpty() )
			return;

		for( IDVTListElement e : holder )
		{
			e.deepClean();
		}
		
		// A container that is not a List is a single element; it is cleaned but nothing is
		// cleared, and the caller must drop its own reference.
		if( holder instanceof List )
		{
			((List<? extends IDVTListElement>)holder).clear();
		}
	}
	
	// -- SETS

	public static final <E> Set<E> toOptimizedSet(Collection<E> elements) 
	{
		if( elements == null )
			return null;
		
		OptimizedHashSet<E> set = new OptimizedHashSet<E>(elements);
		if( set.elements instanceof Set )
			return (Set<E>) set.elements;
		else
			return set;
	}
	
	public static final <E> Set<E> createOptimizedSet(int initialCapacity) 
	{
		if( initialCapacity == 0 )
			return null;
		
		OptimizedHashSet<E> set = new OptimizedHashSet<E>(initialCapacity);
		if( set.elements instanceof Set )
			return (Set<E>) set.elements;
		else
			return set;
	}

	/**
	 * Matches listAdd for sets: null or the shared empty set starts a new OptimizedHashSet, and a
	 * wrapper holding two or more elements is swapped for its backing set.
	 */
	public static final <E> Set<E> setAdd( Collection<E> c, E e )
	{
		if( c != null && !(c instanceof Set) )
			throw new RuntimeException("OptimizedUtils setAdd first argument is not a set");
	
		Set<E> set = (Set<E>) c;
		if( set == null || set == Collections.emptySet() )
		{
			set = new OptimizedHashSet<E>();
			set.add(e);
			return set;
		}
		{
			set.add(e);

			// in case of optimized set, when transitioning from a set with 1 element to a set with 2 elements, an impl change will occur
			if( set instanceof OptimizedHashSet )
			{
				if( set.size() > 1 )
					return (Set<E>)((OptimizedHashSet)set).elements;
				else
					return set;
			}
			else
			{
				return set;
			}
		}
	}

	public static final <E> ExtendedSet<E> toOptimizedLinkedSet(Collection<E> elements) 
	{
		if( elements == null )
			return null;
		
		OptimizedLinkedSet<E> set = new OptimizedLinkedSet<E>(elements);
		if( set.elements instanceof ExtendedSet )
			return (ExtendedSet<E>) set.elements;
		else
			return set;
	}
	
	public static final <E> ExtendedSet<E> createOptimizedLinkedSet(int initialCapacity) 
	{
		if( initialCapacity == 0 )
			return null;
		
		OptimizedLinkedSet<E> set = new OptimizedLinkedSet<E>(initialCapacity);
		if( set.elements instanceof ExtendedSet )
			return (ExtendedSet<E>) set.elements;
		else
			return set;
	}

	/**
	 * Unlike setAdd, c is not type-checked here.
	 */
	public static final <E> Set<E> linkedSetAdd( Set<E> c, E e )
	{
		Set<E> set = c;
		if( set == null || set == Collections.emptySet() )
		{
			set = new OptimizedLinkedSet<E>();
			set.add(e);
			return set;
		}
		else
		{
			set.add(e);

			// in case of optimized set, when transitioning from a set with 1 element to a set with 2 elements, an impl change will occur
			if( set instanceof OptimizedLinkedSet )
			{
				if( set.size() > 1 )
					return (Set<E>)((OptimizedLinkedSet)set).elements;
				else
					return set;
			}
			else
			{
				return set;
			}
		}
	}
	
	/**
	 * Sizes a hash table so that size entries stay under the 0.75 load factor; for example, 3
	 * gives 3 / 0.75 + 1 = 5, and 0 gives 1.
	 */
	public static int initialCapacity(final int size) 
	{
		return (int) (size / 0.75f + 1);
	}

	/**
	 * Creates a ListContainer from a given list. If there is only one element, then that element is returned
	 * @param elements list of elements
	 * @param canTransitionElement used to signal if the given collection can be transitioned to a ListContainer
	 * @return the resulting container, or null if the given collection is null or empty
	 */
	public static <E> ListContainer<E> listContainerCreate(Collection<E> elements, boolean canTransitionElement) 
	{
		if( elements == null || elements.isEmpty() )
			return null;

		// A lone element must itself be a ListContainer and is returned unwrapped; any other
		// single element, null included, throws.
		if( elements.size() == 1 )
		{
			E e = elements.iterator().next();
			if( e != null && e instanceof ListContainer )
				return (ListContainer<E>) e;
			else
				throw new RuntimeException("OptimizedUtils listContainerCreate argument is not a list container element: " + (e == null ? "null" : e.getClass()) );
		}
		else
		{
			// When allowed, an existing ArrayListContainer is reused as is; otherwise the elements
			// are copied into a new one sized exactly to them.
			if( canTransitionElement && (elements instanceof ArrayListContainer<?>) )
				return (ListContainer<E>) elements;
			else
			{
				ArrayListContainer<E> result = new ArrayListContainer<E>(elements.size());
				result.addAll(elements);
				return result;
			}
		}
	}

	public static final <E> ListContainer<E> listHolderAdd( ListContainer<E> cont, E e )
	{
		// Only ListContainer elements are accepted; a null or empty cont simply becomes e.
		if( e == null || !(e instanceof ListContainer) )
			throw new RuntimeException("OptimizedUtils listHolderAdd second argument is not a list container element: " + (e == null ? "null" : e.getClass()));

		if( cont == null || cont.isEmpty() )
			return (ListContainer<E>) e;

		List<Object> list = null;  
		// A non-List cont is one element, so adding B to a lone A builds a new two-slot
		// ArrayListContainer holding [A, B].
		if( cont instanceof List )
			list = (List<Object>) cont;
		else
		{
			list = new ArrayListContainer<Object>(2);
			list.add(cont);
		}

		list.add(e);
		
		return (ListContainer<E>)list;
	}

	public static final <E> ListContainer<E> listHolderAddAt( ListContainer<E> cont, int position, E e )
	{
		if( e == null || !(e instanceof ListContainer) )
			throw new RuntimeException("OptimizedUtils listHolderAdd second argument is not a list container element: " + (e == null ? "null" : e.getClass()));

		if( cont == null || cont.isEmpty() )
		{
			// An empty container can take an element only at position 0.
			if( position == 0 )
				return (ListContainer<E>) e;
			else
				throw new RuntimeException("OptimizedUtils listHolderAdd index out of bounds: " + position );
		}

		List<Object> list = null;  
		if( cont instanceof List )
			list = (List<Object>) cont;
		else
		{
			list = new ArrayListContainer<Object>(2);
			list.add(cont);
		}

		list.add(position, e);
		
		return (ListContainer<E>)list;
	}

	public static <E> ListContainer<E> listContainerRemoveAt(ListContainer<E> cont, int index) 
	{
		// After removal, one remaining element collapses to that element: removing index 0 from
		// [A, B] returns B, and removing the last element returns null.
		if( cont instanceof List )
		{
			((List<E>)cont).remove(index);
			
			if( cont.isEmpty() )
				return null;
			else if( cont.size() == 1 )
				return (ListContainer<E>)((List<E>)cont).get(0);
			else
				return cont;
		}
		else if( index > 0 || index < 0 )
			throw new RuntimeException("OptimizedUtils listContainerRemove index out of bounds");
		else
		{
			return null;
		}
	}

	public static <E> ListContainer<E> listContainerRemove(ListContainer<E> cont, E element) 
	{
		if( cont == null )
			return null;
		
		if( cont instanceof List )
		{
			((List<E>)cont).remove(element);
			
			if( cont.isEmpty() )
				return null;
			else if( cont.size() == 1 )
				return (ListContainer<E>)((List<E>)cont).get(0);
			else
				return cont;
		}
		else if( cont.equals(element) )
		{
			return null;
		}
		else
		{
			return cont;
		}
	}

	/**
	 * The result is always null, which the caller should store in place of the old reference.
	 */
	public static <E> ListContainer<E> listContainerClear(ListContainer<E> cont) 
	{
		if( cont instanceof List )
			((List<E>)cont).clear();
		
		return null;
	}

	public static <E> List<E> listContainerToList(ListContainer<E> cont, boolean shouldCopy) 
	{
		if( cont == null )
			return null;
		else if( cont.isEmpty() )
			return Collections.emptyList();
		else if( cont instanceof List )
		{
			if( shouldCopy )
				return new ArrayList<E>((List<E>)cont);
			else
				return (List<E>)cont;
		}
		else
		{
			// A single element is wrapped in a new one-slot list.
			ArrayList<E> result = new ArrayList<E>(1);
			result.add((E) cont);
			return result;
		}
	}

	public static <E> List<E> listContainerToUnmodifiableList(ListContainer<E> cont) 
	{
		if( cont == null )
			return null;
		else if( cont.isEmpty() )
			return Collections.emptyList();
		else if( cont instanceof List )
			return Collections.unmodifiableList((List<E>)cont);
		else
			return List.of((E) cont);
	}


}
