package ro.evvono.dvt.buildconfig;

import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Auto-config ran out of time while ordering the files; carries the files ordered so far.
 */
public class AutoConfigTimedOutException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given; the catcher sees the same list the thrower built.
	 */
	private final List<IPath> partialResult;

	public AutoConfigTimedOutException(List<IPath> partialResult, String message) {
		super(message);
		this.partialResult = partialResult;
	}

	public List<IPath> getPartialResult() {
		return partialResult;
	}
}
