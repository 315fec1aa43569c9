package ro.evvono.dvt.ui.persistenttask;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * A task found by a parser in a comment (TODO, FIXME...): its tag, where it stands and its text,
 * which it turns into a task marker of the language on the file.
 */
public abstract class DVTTaskInfoWrapper {

	protected String fTaskType;
	protected int fLineNumber;
	protected int fCharStart;
	protected int fCharEnd;
	protected String fMessage;

	public DVTTaskInfoWrapper(String taskType, int lineNumber, int charStart, int charEnd, String message) {
		fTaskType = taskType;
		fLineNumber = lineNumber;
		fCharStart = charStart;
		fCharEnd = charEnd;
		fMessage = message;
	}

	/**
	 * The type of the marker made for this task.
	 */
	public abstract String getMarkerId();

	/**
	 * The text of the marker: the tag followed by the rest of the comment.
	 */
	public String getMessage() {
		// A null or empty message gives the tag alone, with no trailing blank.
		if (fMessage == null || fMessage.isEmpty()) {
			return fTaskType;
		}
		return fTaskType + " " + fMessage;
	}

	public IMarker makeMarker(IFile file) throws CoreException {
		// The marker is on the file from here on; if a later setAttribute throws, it keeps only
		// the attributes set before.
		IMarker marker = file.createMarker(getMarkerId());
		marker.setAttribute(IMarker.MESSAGE, getMessage());
		marker.setAttribute(IMarker.LINE_NUMBER, fLineNumber);
		marker.setAttribute(IMarker.CHAR_START, fCharStart);
		marker.setAttribute(IMarker.CHAR_END, fCharEnd);
		return marker;
	}
}
