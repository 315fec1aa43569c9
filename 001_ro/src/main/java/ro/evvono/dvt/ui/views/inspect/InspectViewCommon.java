/*
 * A base view that fans each update event out to every registered InspectView. For each view, the
 * subclass hooks decide whether to skip it, render the event as a diagram, or hand it to the
 * component. The instances live in a static identity set shared by all views, and dispatchEvent
 * calls the hooks in a fixed order.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.Set;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;

public abstract class InspectViewCommon extends ViewPart
{
	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.InspectView";
	/**
	 * Compares views by reference; InspectView.register adds to it.
	 */
	protected static final Set<InspectView> instances = new IdentityHSet<>(3);
	public static final String DISABLE_INSPECT_VIEW_PROPERTY = "DISABLE_INSPECT_VIEW";
	protected InspectViewComponent component;
	protected InspectViewUpdateEvent lastEvent;
	public static final InspectViewUpdateEvent EMPTY_EVENT = new InspectViewUpdateEvent((IDVTElementWrapper)null, ((SelectionChangedEvent)null));
	
	public void dispatchEvent(InspectViewUpdateEvent event) {
		try {
			for (InspectView view : instances)
			{
				// The event is stored before shouldSkipView, so a skipped view keeps it as
				// lastEvent. A view that is not skipped has it cleared before it is updated.
				setViewEvent(view, event);
				if (shouldSkipView(view, event))
				{
					continue;
				}
				setViewEvent(view, null);

				if (isDiagramEvent(view, event))
				{
					handleDiagramEvent(view, event);
				}
				else
				{
					updateComponent(view, event);
				}
				afterUpdate(view);
			}
		} catch (Exception exc) {
			// An exception from any view ends the loop, so views after it in the set miss this
			// event. The exception is logged, not rethrown.
			DVTLogger.INSTANCE.logError(exc);
		}
	}
	
	protected void setViewEvent(InspectView view, InspectViewUpdateEvent event)
	{
		view.lastEvent = event;
	}

	protected abstract boolean shouldSkipView(InspectView view, InspectViewUpdateEvent event);
	protected abstract boolean isDiagramEvent(InspectView view, InspectViewUpdateEvent event);
	
	protected abstract void handleUpdate(InspectView view, InspectViewUpdateEvent event);
	protected abstract void handleDiagramEvent(InspectView view, InspectViewUpdateEvent event);
	protected abstract void updateComponent(InspectView view, InspectViewUpdateEvent event);
	protected abstract void afterUpdate(InspectView view);
	
	public abstract void refresh();
}
