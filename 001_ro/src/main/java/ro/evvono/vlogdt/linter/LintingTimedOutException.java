package ro.evvono.vlogdt.linter;

/**
 * Exception indicating that a lint rule that was run has timed out.
 *
 */
public class LintingTimedOutException extends java.lang.Error {
    /**
     * Extends Error so a timeout is not caught by ordinary catch (Exception) handlers along the
     * way.
     */
    private static final long serialVersionUID = 1L;

    public LintingTimedOutException() {
        super();
    }
}
