package ro.evvono.dvt.ai;

/**
 * Told when the value of a context clause is updated, with the value before and the value after.
 */
@FunctionalInterface
public interface ContextChangeListener<T> {

	/**
	 * Called with the previous value first, then the new one.
	 */
	void contextChanged(T oldValue, T newValue);
}
