/*
 * Holds one parse diagnostic: its severity code, file name, line, offsets, message with prefix,
 * file index and invocation number. Equality and hashing ignore the message unless it starts with
 * "NON_STANDARD:". As a result, ordinary problems with the same severity, line and file collapse
 * into one entry in a hash set. The waive severity is transient, so serialization drops it and it
 * comes back null.
 */
package ro.evvono.msdldt.parser;

import java.io.Serializable;
import java.util.Map;

import ro.evvono.dvt.model.problems.ISourceProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

public class MSDLProblem implements ISourceProblem, Serializable {
	private static final long	serialVersionUID	= 1L;
	/**
	 * Codes stored in fSeverity; toString checks only for ERROR.
	 */
	public static final int		WARNING				= 0;
	public static final int		ERROR				= 1;

	private int					fSeverity;
	private int					fLine;
	private int					fOffsetStart;
	private int					fOffsetEnd;
	private String				fFileName;
	private String				fMessage;
	private String				fPrefix;
	private int					fFileIndex;
	private int					fInvocNumber;
	private Map<String, Object>	fAttributes;
	// severity after waive, default is null meaning no alteration
	private transient Severity	fSeverityAfterWaive;

	public MSDLProblem(int severity, String filename, String prefix, int line, String message, int fileIndex, int invocNumber) {
		// The name passes through Utils.toCanonicalPathIfExists before it is stored, and equals
		// and hashCode compare this stored form.
		this.fFileName = Utils.toCanonicalPathIfExists(filename, false);
		this.fLine = line;
		this.fMessage = message;
		this.fPrefix = prefix;
		this.fFileIndex = fileIndex;
		this.fSeverity = severity;
		this.fInvocNumber = invocNumber;
	}

	public int getInvocNumber() {
		return fInvocNumber;
	}

	public int getLine() {
		return fLine;
	}

	public void setAttributes(Map<String, Object> attributes) {
		fAttributes = attributes;
	}

	public Map<String, Object> getAttributes() {
		return fAttributes;
	}

	public void setOffsetStart(int offsetStart) {
		this.fOffsetStart = offsetStart;
	}

	public void setOffsetEnd(int offsetEnd) {
		this.fOffsetEnd = offsetEnd;
	}

	public int getOffsetStart() {
		return fOffsetStart;
	}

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
	 * A negative file index adds a leading "_" piece. For prefix "P", message "m" and index -1
	 * with prependPrefix true, the pieces are "_", "P", " ", "m"; with index 0 they are "P", " ",
	 * "m"; without the prefix they are "_", "m" or just "m".
	 */
	public String getMessage(boolean prependPrefix) {
		if (prependPrefix) {
			if (fFileIndex < 0) {
				return DVTStringUtil.concat(new Object[] { "_", fPrefix, " ", fMessage });
			} else {
				return DVTStringUtil.concat(new Object[] { fPrefix, " ", fMessage });
			}
		} else {
			if (fFileIndex < 0) {
				return DVTStringUtil.concat(new Object[] { "_", fMessage });
			}
			return fMessage;
		}
	}

	public String getFileName() {
		return fFileName;
	}

	@Override
	public boolean equals(Object obj) {

		// parent equals method will compare the object reference
		// we will write the method that compares the string attributes

		if (obj instanceof MSDLProblem && fLine == ((MSDLProblem) obj).getLine()
				&& fSeverity == ((MSDLProblem) obj).fSeverity && fFileName.equals(((MSDLProblem) obj).getFileName())) {

			// exception: if a message starts with "NON_STANDARD:"
			// then consider messages in equality comparison
			if (!fMessage.startsWith("NON_STANDARD:") && !((MSDLProblem) obj).fMessage.startsWith("NON_STANDARD:")) {
				return true;
			}

			return fMessage.equals(((MSDLProblem) obj).fMessage);
		}
		return false;
	}

	@Override
	public String toString() {
		String result = null;
		// Any value other than ERROR, WARNING included, is labelled as a warning.
		if (fSeverity == ERROR) {
			result = "*** Error: ";
		} else {
			result = "*** Warning: ";
		}
		result = result + getMessage(true) + "\n" + "    detected at line " + getLine() + " in '" + getFileName() + "'";
		return result;
	}

	/**
	 * Unlike the constructor, this stores the name unchanged; because the name feeds equals and
	 * hashCode, set it before the problem goes into a hash set.
	 */
	public void setFileName(String fileName) {
		fFileName = fileName;
	}

	@Override
	public int hashCode() {
		// exception: if messages starts with "NON_STANDARD:" consider message in hash code comparison
		if (fMessage.startsWith("NON_STANDARD:")) {
			// The message joins the hash only in this case, matching equals, which compares
			// messages when the marker is present.
			return (fMessage + "@" + fSeverity + "@" + fLine + "@" + fFileName).hashCode();
		}

		// all other codes are okay without messages in the hash code
		return (String.valueOf(fSeverity) + "@" + fLine + "@" + fFileName).hashCode();
	}

	public Severity getSeverityAfterWaive() {
		return fSeverityAfterWaive;
	}

	public void setSeverityAfterWaive(Severity severityAfterWaive) {
		this.fSeverityAfterWaive = severityAfterWaive;
	}

}
