/*
 * SWT event made by code, flagged as user-initiated or not; the no-argument constructor marks it
 * not user-initiated.
 */
package ro.evvono.dvt.ui;

import org.eclipse.swt.widgets.Event;

public class DVTSyntheticEvent extends Event {
	
	private final boolean userInitiated;
	
	public DVTSyntheticEvent () {
		this(false);
	}
	
	public DVTSyntheticEvent (boolean userInitiated) {
		this.userInitiated = userInitiated;
	}
	
	public boolean isUserInitiated () {
		return userInitiated;
	}
	
}
