package ro.evvono.dvt.ui.guifilters;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.views.DVTViewManager;

/**
 * Matches a reflection element against the GUI filters of a view: its file, its kind as the
 * element's project computes it, and its label.
 */
public class DVTNamedElementGUIFilterMatcher extends DVTGUIFilterMatcher
{
	private DVTNamedElementGUIFilterMatcher(ViewSet.ViewName viewName, IRfNamedElement element, ITextProvider textProvider)
	{
		fViewName = viewName;
		fTextProvider = textProvider;
		// A null element leaves no filters, so it is never hidden.
		if (element == null)
		{
			return;
		}
		IRfSingleLangProject rfProject = element.getRfProject();
		// Without a reflection project no filters are read and the element is never hidden, though
		// its path is still set.
		if (rfProject != null)
		{
			fProject = rfProject.getProject();
			fFilters = DVTViewManager.getFiltersForView(fProject, viewName);
			// The element's type is computed by its project only when a type filter asks for it.
			fTypeProvider = () -> rfProject.computeElementType(element, null);
		}
		ParserPath parserPath = element.getParserPath();
		if (parserPath != null)
		{
			fParserPath = parserPath.path;
		}
	}

	/**
	 * @return whether the filters of the element's project for the given view hide the element
	 */
	public static GUIFilterResult filterElement(ViewSet.ViewName viewName, IRfNamedElement element, ITextProvider textProvider)
	{
		return new DVTNamedElementGUIFilterMatcher(viewName, element, textProvider).matches();
	}
}
