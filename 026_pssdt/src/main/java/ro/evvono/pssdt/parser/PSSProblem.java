package ro.evvono.pssdt.parser;

import java.io.Serializable;
import java.util.Map;

import ro.evvono.dvt.model.problems.ISourceProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

/**
 * A parse problem that can be serialized; the waiver severity is transient and comes back as null
 * after deserialization.
 */
public class PSSProblem implements ISourceProblem, Serializable {
	private static final long serialVersionUID = 1L;

	public static final int WARNING = 0;

	public static final int ERROR = 1;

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

	private transient Severity fSeverityAfterWaive;

	public PSSProblem(final int severity, final String filename, final String prefix, final int line,
			final String message, final int fileIndex, final int invocNumber) {
		// The name is made canonical here, but setFileName stores its argument unchanged, so
		// equals and hashCode can see two spellings of one file as different.
		fFileName = Utils.toCanonicalPathIfExists(filename, false);
		fLine = line;
		fMessage = message;
		fPrefix = prefix;
		fFileIndex = fileIndex;
		fSeverity = severity;
		fInvocNumber = invocNumber;
	}

	/**
	 * @return the invocNumber
	 */
	public int getInvocNumber() {
		return fInvocNumber;
	}

	/**
	 *
	 * @return the line where the problem appeared
	 */
	public int getLine() {
		return fLine;
	}

	/**
	 *
	 * @param fAttributes
	 *            the fAttributes to set
	 */
	public void setAttributes(final Map<String, Object> fAttributes) {
		this.fAttributes = fAttributes;
	}

	/**
	 *
	 * @return the fAttributes
	 */
	public Map<String, Object> getAttributes() {
		return fAttributes;
	}

	/**
	 *
	 * @param offsetStart
	 *            the fOffsetStart to set
	 */
	public void setOffsetStart(final int offsetStart) {
		fOffsetStart = offsetStart;
	}

	/**
	 *
	 * @param offsetEnd
	 *            the fOffsetEnd to set
	 */
	public void setOffsetEnd(final int offsetEnd) {
		fOffsetEnd = offsetEnd;
	}

	/**
	 * @return the fOffsetStart
	 */
	public int getOffsetStart() {
		return fOffsetStart;
	}

	/**
	 * @return the fOffsetEnd
	 */
	public int getOffsetEnd() {
		return fOffsetEnd;
	}

	public int getSeverity() {
		return fSeverity;
	}

	public int getFileIndex() {
		return fFileIndex;
	}

	/**
	 *
	 * @param prependPrefix
	 *            whether to add the prefix at the beginning of the message
	 * @return the message associated with this error
	 */
	public String getMessage(final boolean prependPrefix) {
		// With a negative file index, a leading underscore goes before the prefix; without the
		// prefix, an index of zero also gets the underscore. Example: index 0 with prependPrefix
		// gives "P M", and without it gives "_M".
		if (prependPrefix) {
			if (fFileIndex < 0) {
				return DVTStringUtil.concat("_", fPrefix, " ", fMessage);
			}
			return DVTStringUtil.concat(fPrefix, " ", fMessage);
		}
		if (fFileIndex <= 0) {
			return DVTStringUtil.concat("_", fMessage);
		}
		return fMessage;
	}

	/**
	 *
	 * @return the file name in which the problem occured
	 */
	public String getFileName() {
		return fFileName;
	}

	/**
	 * Will return <code>true</code> when a message is equal with another having:
	 * <ul>
	 * <li>severity equal
	 * <li>line number equal
	 * <li>file name equal
	 * <li>message equal, if either message is non-standard
	 * </ul>
	 */
	@Override
	public boolean equals(final Object obj) {
		// Problems compare equal by severity, line and file, not by message, so distinct messages
		// on one line collapse in a set. A null file name or message throws here.
		if (obj instanceof PSSProblem //
				&& fLine == ((PSSProblem) obj).getLine() && fSeverity == ((PSSProblem) obj).fSeverity
				&& fFileName.equals(((PSSProblem) obj).getFileName())) {
			// If either message has the NON_STANDARD: tag, the messages must also match, which
			// keeps such problems apart from plain ones on the same line.
			if (fMessage.startsWith("NON_STANDARD:") || ((PSSProblem) obj).fMessage.startsWith("NON_STANDARD:")) {
				return fMessage.equals(((PSSProblem) obj).fMessage);
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		String result = null;
		if (fSeverity == PSSProblem.ERROR) {
			result = "*** Error: ";
		} else {
			result = "*** Warning: ";
		}
		result += getMessage(true) + "\n    detected at line " + getLine() + " in '" + getFileName() + "'";
		return result;
	}

	/**
	 *
	 * @param fileName
	 *            the fFileName to set
	 */
	public void setFileName(final String fileName) {
		fFileName = fileName;
	}

	@Override
	public int hashCode() {
		// This must agree with equals: only tagged messages add the message text to the hash, so
		// equal objects always hash the same.
		if (fMessage.startsWith("NON_STANDARD:")) {
			return new StringBuilder().append(fMessage).append("@").append(fSeverity).append("@").append(fLine)
					.append("@").append(fFileName).toString().hashCode();
		} else {
			return new StringBuilder().append(fSeverity).append("@").append(fLine).append("@").append(fFileName)
					.toString().hashCode();
		}
	}

	/**
	 * @return the severityAfterWaive
	 */
	public Severity getSeverityAfterWaive() {
		return fSeverityAfterWaive;
	}

	/**
	 * @param severity
	 *            the severityAfterWaive to set
	 */
	public void setSeverityAfterWaive(final Severity severity) {
		fSeverityAfterWaive = severity;
	}
}
