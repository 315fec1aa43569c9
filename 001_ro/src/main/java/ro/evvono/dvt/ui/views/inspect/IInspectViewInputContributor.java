/*
 * The contract for a contributor that says whether it can handle a selection change, and builds
 * inspect input for an update event.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;

public interface IInspectViewInputContributor
{
	boolean canHandle(SelectionChangedEvent event);
	
	InspectViewInput getInput(InspectViewUpdateEvent event);
}
