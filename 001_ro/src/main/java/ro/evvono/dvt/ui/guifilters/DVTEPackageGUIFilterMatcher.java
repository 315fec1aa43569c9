package ro.evvono.dvt.ui.guifilters;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.DVTViewManager;

/**
 * Matches an e package, known by its name, against the GUI filters of a view of its project.
 */
public class DVTEPackageGUIFilterMatcher extends DVTGUIFilterMatcher
{
	/**
	 * Every element matched here has this single type, so type filters can select packages.
	 */
	private static final ElementType E_PACKAGE = new ElementType(ElementType.ElementTypeName.PACKAGE, ElementType.ElementTypeLanguage.E);

	private DVTEPackageGUIFilterMatcher(ViewSet.ViewName viewName, IProject project, String packageName)
	{
		fViewName = viewName;
		fProject = project;
		// Without a project no filters are read and the package is never hidden.
		fFilters = project == null ? null : DVTViewManager.getFiltersForView(project, viewName);
		// No file path is set, so path filters are tested with null; the package name is the text.
		fTextProvider = () -> packageName;
		fTypeProvider = () -> E_PACKAGE;
	}

	/**
	 * @return whether the filters of the project for the given view hide the package
	 */
	public static GUIFilterResult filterElement(ViewSet.ViewName viewName, IProject project, String packageName)
	{
		return new DVTEPackageGUIFilterMatcher(viewName, project, packageName).matches();
	}

	/**
	 * Same as {@link #filterElement(ViewSet.ViewName, IProject, String)}, under the name the
	 * hierarchy views use.
	 */
	public static GUIFilterResult match(ViewSet.ViewName viewName, IProject project, String packageName)
	{
		return filterElement(viewName, project, packageName);
	}
}
