package ro.evvono.dvt.ui.guifilters;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.DVTViewManager;

/**
 * Matches a SystemVerilog macro, known by the path of the file defining it and its name, against
 * GUI filters of a view.
 */
public class DVTVlogMacroGUIFilterMatcher extends DVTGUIFilterMatcher
{
	/**
	 * Every macro matched here has this single type, so type filters can select macros.
	 */
	private static final ElementType SV_MACRO = new ElementType(ElementType.ElementTypeName.MACRO, ElementType.ElementTypeLanguage.SV);

	private DVTVlogMacroGUIFilterMatcher(ViewSet.ViewName viewName, String parserPath, List<GUIFilter> filters, IProject project, String macroName)
	{
		fViewName = viewName;
		fProject = project;
		// Filters come from the caller, not from the project, so the project is not read here.
		fFilters = filters;
		fParserPath = parserPath;
		fTextProvider = () -> macroName;
		fTypeProvider = () -> SV_MACRO;
	}

	/**
	 * @return whether the given filters hide the macro in the view
	 */
	public static GUIFilterResult matchFilter(ViewSet.ViewName viewName, String parserPath, List<?> filters, IProject project, String macroName)
	{
		// Entries that are not GUIFilter objects are dropped; a null list gives no filters and
		// NOT_FILTERED.
		List<GUIFilter> guiFilters = new ArrayList<>();
		if (filters != null)
		{
			for (Object filter : filters)
			{
				if (filter instanceof GUIFilter)
				{
					guiFilters.add((GUIFilter) filter);
				}
			}
		}
		return new DVTVlogMacroGUIFilterMatcher(viewName, parserPath, guiFilters, project, macroName).matches();
	}

	/**
	 * @return whether the filters of the project for the view that belong to one of the active view
	 *         sets (all of them when no active view sets are given) hide the macro
	 */
	public static GUIFilterResult match(ViewSet.ViewName viewName, String parserPath, List<?> activeViewSets, IProject project, String macroName)
	{
		if (project == null)
		{
			return GUIFilterResult.NOT_FILTERED;
		}
		List<GUIFilter> filters = new ArrayList<>();
		for (GUIFilter filter : DVTViewManager.getFiltersForView(project, viewName))
		{
			// View sets are compared with contains, so a filter with no view set is kept only when
			// the active list holds null.
			if (activeViewSets == null || activeViewSets.contains(filter.getViewSet()))
			{
				filters.add(filter);
			}
		}
		return new DVTVlogMacroGUIFilterMatcher(viewName, parserPath, filters, project, macroName).matches();
	}
}
