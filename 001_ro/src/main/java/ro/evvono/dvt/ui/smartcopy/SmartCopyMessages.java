package ro.evvono.dvt.ui.smartcopy;

/**
 * Status texts of the smart copy (Code Factory input). The finished-copy pattern takes the name and
 * the kind of the copied element.
 */
public class SmartCopyMessages {

	/**
	 * The null-scope error is for no element at the cursor; the wrong-scope info is for an element
	 * that can't be copied.
	 */
	public static final String STATUS_MESSAGE_ERROR_NULL_SCOPE = "Code Factory: no element to copy at the cursor."; //$NON-NLS-1$
	public static final String STATUS_MESSAGE_INFO_WRONG_SCOPE = "Code Factory: the element at the cursor can't be used as input."; //$NON-NLS-1$
	public static final String STATUS_MESSAGE_INFO_FINISHED_COPY = "Code Factory input: {0} ({1})"; //$NON-NLS-1$

	private SmartCopyMessages() {
	}
}
