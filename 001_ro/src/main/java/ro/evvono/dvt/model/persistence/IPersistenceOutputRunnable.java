/*
 * Callback that writes its own data to a persistence output stream.
 */
package ro.evvono.dvt.model.persistence;

public interface IPersistenceOutputRunnable {
	public void writeToStream(PersistenceOutputStream out) throws Exception;
}
