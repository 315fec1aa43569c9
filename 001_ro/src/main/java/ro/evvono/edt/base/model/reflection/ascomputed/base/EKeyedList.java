/*
 * Keeps a list whose elements are also indexed by key in the keys map. Each added element's key is
 * read by reflection from a field named "__etools_" plus fieldName, or is the element itself when
 * fieldName is "it". A repeated key replaces the older element in place, and removals drop and
 * shift map indices so they keep matching list positions.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ro.evvono.dvt.startup.core.DVTLogger;

public class EKeyedList<T> extends EList<T> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Maps each key to the index of its element in list; add and remove keep it in step.
	 */
	private Map<Object, Integer> keys = new HashMap<>();
	private String fieldName;
	
	public EKeyedList(String fieldName, Class<T> clazz, int size) {
		super(clazz, size);
		this.fieldName = fieldName;
	}

	public EKeyedList(String fieldName) {
		super();
		this.fieldName = fieldName;
	}

	public EKeyedList(String fieldName, EList<T> e) {
		// The items are added once the key field is known; the super constructor would add them
		// before it is set.
		super();
		this.fieldName = fieldName;
		addAll(e);
	}

	public EKeyedList(String fieldName, T... items) {
		super();
		this.fieldName = fieldName;
		if ( items != null ) {
			addAll(Arrays.asList(items));
		}
	}

	@Override
	public boolean key_exists(Object key) {
		return keys.containsKey(key);
	}
	
	@Override
	public int key_index(Object key) {
		Integer index = keys.get(key);
		if ( index == null ) {
			return -1;
		}
		return index;
	}
	
	@Override
	public T key(Object key) {
		int index = key_index(key);
		if ( index == -1 ) {
			return null;
		}
		return get(index);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean add(Object element) {
		
		Object key = getKeyObject(element);
		// A key that is null or cannot be read makes the call return false without adding the
		// element.
		if ( key == null ) {
			return false;
		}
		
		boolean result;
		Integer keyIndex = keys.get(key);
		// A duplicate key overwrites in place: with keys {a=0, b=1}, a new element keyed a
		// replaces position 0 and the size is unchanged.
		if ( keyIndex != null ) {
			list.set(keyIndex, (T)element);
			result = true;
		}
		else {
			result = super.add(element);
			// The key is paired with the last index of list after super.add.
			keys.put(key, list.size()-1);			
		}
		return result;
		
	}
	
	private Object getKeyObject(Object element) {
		
		try {
			if ( "it".equals(fieldName) ) {
				return element;
			}
			
			// Only fields declared on the element's own class are found; any failure, including a
			// null element, is logged and yields null.
			Field keyField = element.getClass().getDeclaredField("__etools_"+fieldName);
			return keyField.get(element);
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
	
	/**
	 * Positional inserts are refused, since shifting elements would leave the indices in keys
	 * stale.
	 */
	@Override
	public void add(int index, T element) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean add0(Object element) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		super.clear();
		keys.clear();
	}
	
	@Override
	public T remove(_Int index) {
		
		T element = super.remove(index);
		if ( element == null ) {
			return element;
		}
		
		// The entry of the removed index is dropped; indices of later elements are shifted down.
		int removedIndex = Integer.parseInt(index.toString());
		// For example, keys {a=0, b=1, c=2} with index 1 removed becomes {a=0, c=1}.
		Iterator<Map.Entry<Object,Integer>> keyIterator = keys.entrySet().iterator();
		while ( keyIterator.hasNext() ) {
			Map.Entry<Object, Integer> entry = keyIterator.next();
			if ( index.toString().equals(entry.getValue().toString()) ) {
				keyIterator.remove();
			}
			else if ( entry.getValue() > removedIndex ) {
				entry.setValue(entry.getValue() - 1);
			}
		}
		
		return element;
	}
	
	@Override
	public void fast_delete(_Int index) {
		remove(index);
	}
	
	@Override
	public void delete(_Int index) {
		remove(index);
	}

	@Override
	public Object clone_deep() throws Exception {
		EKeyedList<T> result = new EKeyedList<T>(fieldName);
		for ( T obj : this ) {
			// _Int elements get a new copy, Integer and Boolean values are reused, and
			// IRfCloneable elements are deep-cloned; each copy is re-keyed through add.
			if (obj instanceof _Int) {
				result.add(new _Int((_Int)obj));
			}
			else if (obj instanceof Integer) {
				result.add(obj);
			}
			else if (obj instanceof Boolean) {
				result.add(obj);
			}
			else if (obj instanceof IRfCloneable ) {
				result.add(((IRfCloneable)obj).clone_deep());
			}
		}
		return result;		
	}

	@Override
	public Object clone_copy() throws Exception {
		EKeyedList<T> result = new EKeyedList<T>(fieldName);
		result.addAll(this);		
		return result;
	}
	
}
