package ro.evvono.dvt.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Selection event that also carries the SWT event behind it, so listeners can tell selections made
 * by the user from ones made by code.
 */
public class DVTSelectionChangedEvent extends SelectionChangedEvent {

	private static final long serialVersionUID = 8213361635994197659L;
	
	private final Event swtEvent;
	
	public DVTSelectionChangedEvent (
		ISelectionProvider provider, ISelection selection, Event swtEvent
	) {
		super(provider, selection);
		this.swtEvent = swtEvent;
	}
	
	/**
	 * Only a DVTSyntheticEvent marked not user-initiated gives false; a null or ordinary SWT event
	 * counts as a user event.
	 */
	public boolean isUserEvent () {
		if (swtEvent instanceof DVTSyntheticEvent) {
			if (!((DVTSyntheticEvent) swtEvent).isUserInitiated()) {
				return false;
			}
		}
		return true;
	}
	
}
