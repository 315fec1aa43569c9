/*
 * Gives hover text for markers: non-marker input yields an empty string, otherwise the marker's
 * message, defaulting to empty, is macro-expanded.
 */
package ro.evvono.edt.base.ui.macromarkers;

import org.eclipse.core.resources.IMarker;

import ro.evvono.dvt.ui.editor.hover.IDVTCustomTextProvider;
import ro.evvono.edt.base.ui.macroexpansion.MacroExpander;

public class MarkerTextProvider implements IDVTCustomTextProvider 
{

	@Override
	public String getText (Object info) 
	{
		if (! (info instanceof IMarker)) return "";

		IMarker marker = (IMarker) info;
		return MacroExpander.expandText (0, marker.getAttribute (IMarker.MESSAGE, ""));
	}//getText

}//end of MarkerTextProvider
