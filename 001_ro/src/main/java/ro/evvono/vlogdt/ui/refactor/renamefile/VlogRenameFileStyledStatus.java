package ro.evvono.vlogdt.ui.refactor.renamefile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.custom.StyleRange;

/**
 * Class encapsulating the Rename File status: whether it's ok or has an error,
 * as well as additional info for whether the file has references or other
 * things that might be fixable by the developer.
 */
public class VlogRenameFileStyledStatus {

	// message severity - see org.eclipse.core.runtime.IStatus
	private int severity;

	// error message - see org.eclipse.core.runtime.IStatus.getMessage
	private String message;

	// additional info as list of text and StyleRange traversed in parallel
	private StringBuilder additionalInfo;
	private List<StyleRange> styledRanges;

	public VlogRenameFileStyledStatus() {
		this(IStatus.OK);
	}

	public VlogRenameFileStyledStatus(int severity) {
		this(severity, "");
	}

	public VlogRenameFileStyledStatus(int severity, String message) {
		super();
		this.severity = severity;
		this.message = message;

		additionalInfo = new StringBuilder();
		styledRanges = new ArrayList<StyleRange>();
	}

	public int getSeverity() {
		return severity;
	}

	public boolean isOK() {
		if (getSeverity() == IStatus.OK)
			return true;
		return false;
	}

	public String getMessage() {
		return message;
	}

	public String getAdditionalInfo() {
		return additionalInfo.toString();
	}

	public StyleRange[] getStyledRanges() {
		return styledRanges.stream().toArray(StyleRange[]::new);
	}

	/**
	 * Each styled piece records where it lands: its start is the buffer length before appending
	 * and its length is the growth, so appending "ab" after 3 chars gives start 3, length 2. The
	 * caller's StyleRange is modified in place.
	 */
	public VlogRenameFileStyledStatus append(String text, StyleRange styleRange) {
		styleRange.start = additionalInfo.length();
		additionalInfo.append(text);
		styleRange.length = additionalInfo.length() - styleRange.start;
		styledRanges.add(styleRange);
		return this;
	}

	/**
	 * Plain text is not given a range, but it still shifts the start of every styled piece
	 * appended after it.
	 */
	public VlogRenameFileStyledStatus append(String text) {
		additionalInfo.append(text);
		return this;
	}
}
