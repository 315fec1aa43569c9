package ro.evvono.dvt.optimized.collections;

import java.util.Iterator;

/**
 * This class is a wrapper for elements that can be itself (this),  an array list or an empty array list
 * A null element is treated as empty when iterating
 */

public interface ListContainer<T> extends Iterable<T>{
	
	/**
	 * Raw-typed shared empty container: size 0 and isEmpty true, while get always throws.
	 */
	final public static ListContainer EMPTY = new ListContainer() {
		@Override
		public Object get(int i) {
			throw new RuntimeException("Unsupported opperation");
		}

		@Override
		public int size() {
			return 0;
		}

		@Override
		public boolean isEmpty() {
			return true;
		}

		@Override
		public Object internalThis() {
			return null;
		}
	};
	public class OneValueIterator<T> implements Iterator<T> {
		
		protected boolean hasValue;
		private T value;

		public OneValueIterator(T value){
			this.value=value;
			// A null value yields an iterator with no elements, which is how a null element counts
			// as empty.
			this.hasValue=value!=null;
		}
		
		@Override
		public boolean hasNext() {
			return this.hasValue;
		}

		@Override
		public void remove() {
			throw new RuntimeException("Unsupported opperation");
			
		}

		@Override
		public T next() {
			if(!hasValue)
				throw new RuntimeException("Unsupported opperation");
			hasValue=false;		
			return value;
		}
		
	};
	public static <K> ListContainer<K> emptyContainer(){
		return EMPTY;
	}
	/**
	 * The defaults describe a container holding exactly one element, itself.
	 */
	default boolean isEmpty() {
		return false;
	}
	default int size() {
		return 1;
	}
	
	default T get(int i) {
		// Only index 0 is valid for a single-element container; every other index throws.
		if(i>=0 && i<=0)
			return internalThis();
		else
			throw new RuntimeException("Unsupported opperation");
	}
	// this will iterate over this. USE default constant when this is null
	default Iterator<T> iterator(){
		return new OneValueIterator<T>(internalThis()); 
	}
	T internalThis();
	
	
}
