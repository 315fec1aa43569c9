/*
 * Unchecked base for pagination cache failures; subclasses tell a missing entry from an expired
 * one.
 */
package ro.evvono.dvt.ai.tools.pagination;

public abstract class CacheException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	protected CacheException(String message) {
		super(message);
	}
}
