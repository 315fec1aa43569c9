/*
 * Exception that carries an optional severity string and optional reparse stack-trace text
 * alongside its message; the public three-argument constructor builds it, and the protected
 * getters return both extra values.
 */
package ro.evvono.msdldt.parser;

public class MSDLException extends Exception {

	private static final long serialVersionUID = 1L;

	private String fSeverity;
	private String fReparseStackTrace;

	protected MSDLException(String message) {
		super(message);
	}

	protected MSDLException(String severity, String message) {
		super(message);
		fSeverity = severity;
		fReparseStackTrace = null;
	}
	
	synchronized public Throwable fillInStackTrace() {
	    return null;
	  }

	public MSDLException(String severity, 
			String message, String reparseStackTrace) {
		this(severity, message);
		// An empty reparse trace is stored as null, so getReparseStackTrace returns null for both
		// null and "" input.
		fReparseStackTrace = reparseStackTrace==null? null :
			( reparseStackTrace.length() == 0? null : reparseStackTrace );
	}

	protected String getSeverity(){
		return fSeverity;
	}
	
	protected String getReparseStackTrace() {
		return fReparseStackTrace;
	}
}
