/*
 * Unchecked signal that no cache entry exists for the requested key.
 */
package ro.evvono.dvt.ai.tools.pagination;

public class CacheMissException extends CacheException {
	
	private static final long serialVersionUID = 1L;

	public CacheMissException(String message) {
		super(message);
	}
}
