/*
 * Checked parser exception carrying an optional severity string and an optional reparse
 * stack-trace text, which subclasses and same-package code read through the protected getters.
 */
package ro.evvono.vlogdt.parser;

public class VlogException extends Exception {

    private static final long serialVersionUID = 1L;

    private String fSeverity;

    private String fReparseStackTrace;

    
    protected VlogException (String message) {
        super (message);
    }


    protected VlogException (String severity, String message) {
        super (message);
        this.fSeverity = severity;
        this.fReparseStackTrace = null;
    }


    /**
     * Returning null skips recording the stack trace, which makes each instance cheaper to create.
     */
    @Override
    public synchronized Throwable fillInStackTrace () {
        return null;
    }


    public VlogException (String severity, String message, String reparseStackTrace) {
        this (severity, message);
        // An empty trace is stored as null, so getReparseStackTrace returns null for both.
        this.fReparseStackTrace = ((reparseStackTrace == null) || (reparseStackTrace.length () == 0)) ? null
                : reparseStackTrace;
    }


    protected String getSeverity () {
        return this.fSeverity;
    }


    protected String getReparseStackTrace () {
        return this.fReparseStackTrace;
    }
}
