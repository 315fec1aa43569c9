package ro.evvono.dvt.utils;

/**
 * An element that carries its own map key, so maps of such elements need not store keys.
 */
public interface IDVTMapElement<K> extends IDVTListElement {

	/**
	 * The key is read when the element is put; changing it later does not move the entry.
	 */
	K getKey();

	/**
	 * Releases what the element holds; maps of elements call it on every element they drop in
	 * a deep clean.
	 */
	default void deepClean() {
	}
}
