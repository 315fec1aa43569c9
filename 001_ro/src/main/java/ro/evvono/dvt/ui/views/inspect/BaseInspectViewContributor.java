/*
 * Gives inspect-view contributors default answers: no label provider, no navigation, nothing
 * selectable and no comment, so a subclass overrides only what it supports. createInputFromEvent
 * turns an update event into view input by passing the event's go-to infos, project, marker and
 * language to the shared DVTInspectViewUtils instance, with backward selection switched on.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class BaseInspectViewContributor implements IInspectViewContributor
{
	static protected final String lineCommentSlash = "//";
	static protected final String lineCommentDash = "--";
	static protected final String defaultCommentPrefix = "//";

	static protected final String newline = "\n";

	@Override
	public DVTBaseLabelProvider getLabelProvider(final Object desc)
	{
		return null;
	}

	@Override
	public void gotoElement(IProject project, Object element)
	{		
	}

	@Override
	public boolean isSelectable(Object selected, Object element, StringMatcher filter)	
	{
		return false;
	}

	@Override
	public String getComment(Object element)	
	{
		return null;
	}
	
	protected InspectViewInput createInputFromEvent(InspectViewUpdateEvent event)
	{
		List gotoInfos = event.getGoToInfos();
		// Always true here, so every input built through this helper asks for backward selection.
		final boolean hasBackwardSelection = true;
		return DVTInspectViewUtils.getInstance().buildInputAt(gotoInfos, event.getProject(), event.getMarker(), event.getLanguage(), hasBackwardSelection);
	}
}
