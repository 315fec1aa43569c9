package ro.evvono.vlogdt.parser;

import java.io.Serializable;
import java.util.Map;

import ro.evvono.dvt.model.problems.ISourceProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

public class VlogProblem implements Serializable, ISourceProblem {

	private static final long serialVersionUID = 1;

	/**
	 * severity of this problem
	 */
	private int fSeverity;

	/**
	 * line number
	 */
	private int fLine;
	
	/**
	 * offset of problematic code region where the problem starts 
	 */
	private int fOffsetStart;

	/**
	 * offset of problematic code region where the problem ends 
	 */
	private int fOffsetEnd;

	/**
	 * file name
	 */
	private String fFileName;

	/**
	 * message
	 */
	private String fMessage;

	/**
	 * reparse info for this problem
	 */
	private ReparseInfo fReparseInfo;

	/**
	 * prefix to be added at problem's message
	 */
	private String fPrefix;

	/**
	 * file index
	 */
	private int fFileIndex;
	
	/**
	 * invocation number of the parser that emitted this problem
	 */
	private int fInvocNumber;

	/**
	 * generic attributes set on this problem
	 */
	private Map<String, Object> fAttributes;
	
	/**
	 * severity obtained after waiving this problem
	 */
	private transient Severity severityAfterWaive;

	/**
	 * Constructor
	 * 
	 * @param severity
	 * @param fileName
	 * @param prefix
	 * @param line
	 * @param message
	 * @param fileIndex
	 * @param reparseInfo
	 * @param invocNumber
	 */
	public VlogProblem(int severity, String fileName, String prefix, int line, String message, int fileIndex,
			ReparseInfo reparseInfo, int invocNumber) {
		// The path is normalized and interned so equal paths share one string and compare equal in
		// equals and hashCode.
		fFileName = DVTStringUtil.intern(Utils.normalizePath(fileName));
		fLine = line;
		fMessage = message;
		fPrefix = DVTStringUtil.intern(prefix);
		fReparseInfo = reparseInfo;
		fFileIndex = fileIndex;
		fSeverity = severity;
		fInvocNumber = invocNumber;
	}

	/**
	 * @return the stored invocation number
	 */
	public int getInvocNumber() {
		return fInvocNumber;
	}
	
	/**
	 * @return the line
	 */
	public int getLine() {
		return fLine;
	}

	/**
	 * @param attributes
	 */
	public void setAttributes(Map<String, Object> attributes) {
		this.fAttributes = attributes;
	}
	
	/**
	 * @return the attributes
	 */
	public Map<String, Object> getAttributes() {
		return fAttributes;
	}
	
	/**
	 * sets the problem start offset
	 */
	public void setOffsetStart(int startOffset) {
		this.fOffsetStart = startOffset;
	}
	
	/**
	 * @param offsetEnd the offsetEnd to set
	 */
	public void setOffsetEnd(int offsetEnd) {
		this.fOffsetEnd = offsetEnd;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.model.problems.ISourceProblem#getOffsetStart()
	 */
	@Override
	public int getOffsetStart() {
		return fOffsetStart;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.model.problems.ISourceProblem#getOffsetEnd()
	 */
	@Override
	public int getOffsetEnd() {
		return fOffsetEnd;
	}
	
	/**
	 * @return the severity
	 */
	public int getSeverity() {
		return fSeverity;
	}

	/**
	 * @return the fileIndex
	 */
	public int getFileIndex() {
		return fFileIndex;
	}

	/**
	 * @param withPrefix
	 *            if true, returns the message with prefix, it false it returns the message without prefix
	 * @return the message
	 */
	public String getMessage(boolean withPrefix) {
		// Non-short-circuit &, so the null check on the prefix is still evaluated when withPrefix
		// is false; either way the result is the same.
		if (withPrefix & (fPrefix != null)) {
			// A file index that is positive or exactly -1 gives the plain message; zero or any
			// other negative index gets a leading underscore, e.g. index 0 with prefix "P" and
			// message "m" gives "_P m".
			if ((fFileIndex > 0) || (fFileIndex == -1))
				return DVTStringUtil.concat(fPrefix, " ", fMessage);
			else
				return DVTStringUtil.concat("_", fPrefix, " ", fMessage);
		} else {
			if ((fFileIndex > 0) || (fFileIndex == -1))
				return fMessage;
			else
				return DVTStringUtil.concat("_", fMessage);
		}
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fFileName;
	}

	/**
	 * 
	 * @return the reparse information
	 */
	public ReparseInfo getReparseInfo() {
		return fReparseInfo;
	}

	/**
	 * @return the reparseStack
	 */
	public String getReparseStack() {
		if (fReparseInfo == null)
			return null;

		return fReparseInfo.getReparseStackTrace();
	}

	@Override
	public boolean equals(Object anotherObj) {
		if (anotherObj instanceof VlogProblem) {
			// Problems match on line, severity and file name only; messages are compared just when
			// either side is a NON_STANDARD_ problem, so other problems on the same line collapse
			// into one.
			if (fLine == ((VlogProblem) anotherObj).getLine() && fSeverity == ((VlogProblem) anotherObj).fSeverity
					&& fFileName.equals(((VlogProblem) anotherObj).getFileName())) {

				// Throws NullPointerException when either message is null.
				if (fMessage.startsWith("NON_STANDARD_")
						|| ((VlogProblem) anotherObj).fMessage.startsWith("NON_STANDARD_"))
					return fMessage.equals(((VlogProblem) anotherObj).fMessage);
				else
					return true; // same message for other problems than NON_STANDARD!
			}
		}
		return false;
	}

	@Override
	public String toString() {
		String errorMessage = null;
		// Only severity 1 is printed as an error; every other value is printed as a warning.
		if (fSeverity == 1)
			errorMessage = "*** Error: ";
		else
			errorMessage = "*** Warning: ";

		errorMessage += getMessage(true) + "\n" + "    detected at line " + getLine() + " in '" + getFileName() + "'";

		if (fReparseInfo == null)
			return errorMessage;
		else
			return errorMessage + "\n" + getReparseStack();
	}

	/**
	 * set the fileName
	 */
	public void setFileName(String fileName) {
		// Unlike the constructor, this setter does not normalize the path, so a path set here may
		// not equal the same path passed to the constructor.
		fFileName = DVTStringUtil.intern(fileName);
	}

	/**
	 * Must stay consistent with equals: the message enters the hash only when this message starts
	 * with NON_STANDARD_, which equals also requires.
	 */
	@Override
	public int hashCode() {
		// hash code is modified ONLY for NON-STANDARD problems, in order to figure only one problem when same sequence of tokens is found multiple times
		if (fMessage.startsWith("NON_STANDARD_"))
			return (fMessage + "@" + fSeverity + "@" + fLine + "@" + fFileName).hashCode();
		else
			return (fSeverity + "@" + fLine + "@" + fFileName).hashCode();
	}

	@Override
	public Severity getSeverityAfterWaive() {
		return severityAfterWaive;
	}

	@Override
	public void setSeverityAfterWaive(Severity severity) {
		severityAfterWaive = severity;
	}

}
