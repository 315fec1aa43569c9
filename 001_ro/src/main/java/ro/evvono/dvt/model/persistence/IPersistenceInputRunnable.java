/*
 * Callback that reads one value of type T from a persistence input stream and returns it.
 */
package ro.evvono.dvt.model.persistence;

public interface IPersistenceInputRunnable<T> {
	public T readFromStream(PersistenceInputStream in) throws Exception;
}
