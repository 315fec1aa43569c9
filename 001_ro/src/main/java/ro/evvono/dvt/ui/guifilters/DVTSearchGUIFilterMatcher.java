package ro.evvono.dvt.ui.guifilters;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.DVTViewManager;

/**
 * Matches a search hit (the file it is in and the text found) against the GUI filters of a view.
 */
public class DVTSearchGUIFilterMatcher extends DVTGUIFilterMatcher
{
	private DVTSearchGUIFilterMatcher(ViewSet.ViewName viewName, String filePath, String searchText, IProject project)
	{
		fViewName = viewName;
		fProject = project;
		// Without a project no filters are read and the hit is never hidden.
		fFilters = project == null ? null : DVTViewManager.getFiltersForView(project, viewName);
		fParserPath = filePath;
		// The found text is matched as the label; no type provider is set, so type filters see
		// null.
		fTextProvider = () -> searchText;
	}

	public static GUIFilterResult getFilterResult(ViewSet.ViewName viewName, String filePath, String searchText, IProject project)
	{
		return new DVTSearchGUIFilterMatcher(viewName, filePath, searchText, project).matches();
	}
}
