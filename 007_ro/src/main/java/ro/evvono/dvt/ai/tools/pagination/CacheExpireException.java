/*
 * Unchecked signal that a cache entry existed but had been idle past its timeout.
 */
package ro.evvono.dvt.ai.tools.pagination;

public class CacheExpireException extends CacheException {
	
	private static final long serialVersionUID = 1L;

	public CacheExpireException(String message) {
		super(message);
	}
}
