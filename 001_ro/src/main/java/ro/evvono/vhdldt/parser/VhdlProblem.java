package ro.evvono.vhdldt.parser;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import ro.evvono.dvt.model.problems.ISourceProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

/**
 * Container for entities describing and holding data about problems encountered by parsing VHDL documents.
 */
public class VhdlProblem implements Serializable, ISourceProblem {
	/**
	 * Problems are serialized; the transient waivedSeverity is not written and comes back null
	 * after deserialization.
	 */
	private static final long serialVersionUID = 1L;
	public final static int WARNING = 0;
	public final static int ERROR = 1;

	private int fSeverity;
	private int fLine;
	private int fOffsetStart;
	private int fOffsetEnd;

	private String fFileName;
	private String fMessage;
	private String fPrefix;
	private int fFileIndex;
	private int fInvocNumber;
	private Map<String, Object> fAttributes;

	/* The severity after waive is applied; transient cache variable. */
	private transient Severity waivedSeverity;

	/**
	 * Constructor for the specified parameters.
	 * 
	 * @param severity
	 *            - WARNING or ERROR
	 * @param filename
	 *            the file name in which problem occurred
	 * @param prefix
	 *            the prefix put before the message
	 * @param line
	 *            the line number in which problem appear
	 * @param message
	 *            the description of the problem
	 * @param fileIndex
	 *            the index of the file
	 * @param invocNumber
	 *            the invocation number
	 */

	public VhdlProblem(int severity, String filename, String prefix, int line, String message, int fileIndex,
			int invocNumber) {
		// The path is normalized before interning, so equal paths written differently compare and
		// hash alike; setFileName interns without normalizing.
		fFileName = DVTStringUtil.intern(Utils.normalizePath(filename));
		fLine = line;
		fMessage = message;
		fPrefix = DVTStringUtil.intern(prefix);
		fSeverity = severity;
		fFileIndex = fileIndex;
		fInvocNumber = invocNumber;
	}

	public int getInvocNumber() {
		return fInvocNumber;
	}

	public int getLine() {
		return fLine;
	}

	public int getSeverity() {
		return fSeverity;
	}

	public int getFileIndex() {
		return fFileIndex;
	}

	public String getMessage(boolean withPrefix) {
		// The non-short-circuit & evaluates both sides, so the prefix is used only when withPrefix
		// is true and fPrefix is non-null.
		if (withPrefix & fPrefix != null) {
			// A file index of zero or below gets a leading "_"; for example prefix "P" and message
			// "m" with index 0 give "_P m", and with index 3 give "P m".
			if (fFileIndex <= 0) {
				return DVTStringUtil.concat(new Object[] { "_", fPrefix, " ",
						fMessage });
			} else {
				return DVTStringUtil.concat(new Object[] { fPrefix, " ", fMessage });
			}
		} else {
			if (fFileIndex <= 0) {
				// a non-positive file index gets a leading "_"
				return DVTStringUtil.concat(new Object[] { "_", fMessage });
			} else {
				return fMessage;
			}
		}
	}

	public String getFileName() {
		return fFileName;
	}
	
	public String getCanonicFileName() {
		try {
			// Falls back to the stored name when canonical resolution throws IOException.
			File f = new File(fFileName);
			return f.getCanonicalPath();
		} catch (IOException e) {
			// problem converting the filename to the canonical name path
		}
		return fFileName;
	}

	@Override
	public boolean equals(Object obj) {
		// Two problems with the same line, severity and file are equal whatever their message,
		// unless either message starts with "NON_STANDARD_", in which case the messages must match
		// too. Storing problems in a Set therefore keeps one generic problem per line.
		if (obj instanceof VhdlProblem
				&& fLine == ((VhdlProblem) obj).getLine()
				&& fSeverity == ((VhdlProblem) obj).fSeverity
				&& fFileName.equals(((VhdlProblem) obj).getFileName())) {
			if ((fMessage.startsWith("NON_STANDARD_") || ((VhdlProblem) obj).fMessage
					.startsWith("NON_STANDARD_"))) {
				return fMessage.equals(((VhdlProblem) obj).fMessage);
			} else {
				return true;
			}
		} else {
			return false;
		}

	}

	@Override
	public String toString() {
		String severity = null;
		if (fSeverity == ERROR) {
			severity = "*** Error: ";
		} else {
			severity = "*** Warning: ";
		}
		return severity + (getMessage(true)) + "\n" + "    detected at line "
				+ getLine() + " in '" + getFileName() + "'";
	}

	/**
	 * Set attributes for the problem.
	 */
	public void setAttributes(Map<String, Object> attributes) {
		fAttributes = attributes;
	}

	/**
	 * Return attributes for the problem.
	 */
	public Map<String, Object> getAttributes() {
		return fAttributes;
	}

	public void setOffsetStart(int offsetStart) {
		fOffsetStart = offsetStart;
	}

	public void setOffsetEnd(int offsetEnd) {
		fOffsetEnd = offsetEnd;
	}

	@Override
	public int getOffsetStart() {
		return fOffsetStart;
	}

	@Override
	public int getOffsetEnd() {
		return fOffsetEnd;
	}

	/**
	 * Update file name associated with the problem.
	 */
	public void setFileName(String fileName) {
		fFileName = DVTStringUtil.intern(fileName);
	}

	@Override
	public int hashCode() {
		// Hashes only severity, line and file, the fields every equal pair shares, so equal
		// objects always hash alike even when messages differ.
		return (fSeverity + "@" + fLine + "@" + fFileName).hashCode();
	}

	@Override
	public Severity getSeverityAfterWaive() {
		return waivedSeverity;
	}

	@Override
	public void setSeverityAfterWaive(Severity severity) {
		waivedSeverity = severity;
	}

}
