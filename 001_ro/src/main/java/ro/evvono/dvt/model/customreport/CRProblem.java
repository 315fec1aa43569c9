package ro.evvono.dvt.model.customreport;

import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

/**
 * This class contain the main data relevant for each problem, in order to be 
 * accessed from a Freemarker template. 
 */
public class CRProblem {

	private String id;
	private Severity severity;
	private int line;
	private String file;
	
	private String message;
	
	/**
	 * The path is normalized and interned so many problems in the same file share one string
	 * instance.
	 */
	public CRProblem(Severity severity, String id, String path, int line, String message) {
		this.id = id;
		this.severity = severity;
		this.file = DVTStringUtil.intern(Utils.normalizePath(path));
		this.line = line;
		this.message = message;
	}
	
	public String getId() {
		return id;
	}
		
	/**
	 * Throws if severity was null; the value is not checked on construction.
	 */
	public String getSeverity() {
		return severity.toString();
	}
		
	public String getMessage() {
		return message;
	}
	
	public String getLine() {
		return Long.toString(line);
	}
	
	public String getFile() {
		return file;
	}

}
