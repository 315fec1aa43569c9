package ro.evvono.vlogdt.linter;

/**
 * Exception indicating that lint checks were canceled during a lint run. 
 * 
 *
 */
public class LintingCancelledException extends java.lang.Error {
    /**
     * Extends Error rather than Exception, so cancellation passes through catch (Exception) blocks
     * and unwinds the whole lint run.
     */
    public LintingCancelledException() {
        super();
    }
}
