package ro.evvono.dvt.ui.editor.quickassist.util;

/**
 * Enumeration holding the possible states of change publishing routine.
 * 
 */
public enum CreateChangeStatus {
	/**
	 * Only OK leads apply to edit files; CANCEL returns quietly and ERROR shows an error dialog.
	 */
	CANCEL,
	OK,
	ERROR;
}
