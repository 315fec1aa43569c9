package ro.evvono.dvt.ui.guifilters;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.DVTViewManager;

/**
 * Matches a file met while exploring a project (known by its path and label) against the GUI
 * filters of a view of the project.
 */
public class DVTExplorationGUIFilterMatcher extends DVTGUIFilterMatcher
{
	private DVTExplorationGUIFilterMatcher(ViewSet.ViewName viewName, IProject project, String filePath, ITextProvider textProvider)
	{
		fViewName = viewName;
		fProject = project;
		// Without a project no filters are read and the file is never hidden.
		fFilters = project == null ? null : DVTViewManager.getFiltersForView(project, viewName);
		fParserPath = filePath;
		// No type provider is set, so type filters are tested with null.
		fTextProvider = textProvider;
	}

	/**
	 * @return whether the filters of the project for the given view hide the file
	 */
	public static GUIFilterResult match(ViewSet.ViewName viewName, IProject project, String filePath, ITextProvider textProvider)
	{
		return new DVTExplorationGUIFilterMatcher(viewName, project, filePath, textProvider).matches();
	}
}
