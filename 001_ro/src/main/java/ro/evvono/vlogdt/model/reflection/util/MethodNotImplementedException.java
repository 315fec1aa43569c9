package ro.evvono.vlogdt.model.reflection.util;

/**
 * Any method that is not yet ready for production should throw this exception.
 */
public class MethodNotImplementedException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
