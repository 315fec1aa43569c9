package ro.evvono.dvt.model;

/**
 * Unchecked, so it can propagate out of a build without declaration.
 */
public class FullBuildTimeoutException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FullBuildTimeoutException() {
        super();
    }

    public FullBuildTimeoutException(String message) {
        super(message);
    }
}
