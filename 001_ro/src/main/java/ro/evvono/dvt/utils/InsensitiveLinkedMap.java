package ro.evvono.dvt.utils;

import java.util.Locale;

/**
 * Insertion-ordered map of elements keyed by name, where keys that differ only by case meet the
 * same entry (the VHDL naming rule). Keys are stored in lower case, save character literals ('A'
 * and 'a' are two enumeration literals).
 */
public class InsensitiveLinkedMap<V extends IDVTMapElement<String>> extends DVTLinkedHashMap<String, V> {

	private static final long serialVersionUID = 1L;

	public InsensitiveLinkedMap() {
		super();
	}

	private static Object fold(Object key) {
		// Locale.ENGLISH keeps folding independent of the default locale. Character literals such
		// as 'A' and non-String keys pass unchanged.
		return key instanceof String && !((String) key).startsWith("'") ? ((String) key).toLowerCase(Locale.ENGLISH) : key;
	}

	@Override
	public V put(String key, V value) {
		// The element's key is taken here, before folding; the parent would otherwise file it
		// unfolded.
		if (key == null && value != null)
			key = value.getKey();
		// swap in the parent goes through these overrides, so it folds the key as well.
		return super.put((String) fold(key), value);
	}

	@Override
	public V get(Object key) {
		return super.get(fold(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(fold(key));
	}

	@Override
	public V remove(Object key) {
		return super.remove(fold(key));
	}
}
