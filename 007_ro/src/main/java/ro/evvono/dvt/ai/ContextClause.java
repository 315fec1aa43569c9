package ro.evvono.dvt.ai;

/**
 * A named piece of the assistant's UI state with a current value, and the listeners told when it
 * is updated.
 */
public interface ContextClause<T> {

	void addContextChangeListener(ContextChangeListener<T> contextChangeListener);

	void removeContextChangeListener(ContextChangeListener<T> contextChangeListener);

	/**
	 * Sets the current value and tells the registered listeners.
	 */
	void updateValue(T value);

	T getValue();
}
