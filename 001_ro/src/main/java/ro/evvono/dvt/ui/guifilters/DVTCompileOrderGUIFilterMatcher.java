package ro.evvono.dvt.ui.guifilters;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.views.DVTViewManager;

/**
 * Matches an entry of the compile order (a compiled file, a file resource or a reflection element)
 * against the GUI filters of a view, by its file path and label.
 */
public class DVTCompileOrderGUIFilterMatcher extends DVTGUIFilterMatcher
{
	private DVTCompileOrderGUIFilterMatcher(ViewSet.ViewName viewName, IProject project, Object element, ITextProvider textProvider)
	{
		fViewName = viewName;
		fProject = project;
		// Without a project no filters are read and the element is never hidden.
		fFilters = project == null ? null : DVTViewManager.getFiltersForView(project, viewName);
		fTextProvider = textProvider;
		ParserPath parserPath = null;
		// An element of none of these types leaves the path null, and path filters are then tested
		// with null.
		if (element instanceof BCFileInstance)
		{
			fParserPath = ((BCFileInstance) element).getFilePath();
		}
		else if (element instanceof IRfNamedElement)
		{
			parserPath = ((IRfNamedElement) element).getParserPath();
		}
		else if (element instanceof ParserPath)
		{
			parserPath = (ParserPath) element;
		}
		else if (element instanceof IResource && ((IResource) element).getLocation() != null)
		{
			fParserPath = ((IResource) element).getLocation().toOSString();
		}
		else if (element instanceof String)
		{
			fParserPath = (String) element;
		}
		// The ParserPath of a reflection element or of a ParserPath input is copied last. No type
		// provider is set, so type filters are tested with null.
		if (parserPath != null)
		{
			fParserPath = parserPath.path;
		}
	}

	public static GUIFilterResult getFilterResult(ViewSet.ViewName viewName, IProject project, Object element, ITextProvider textProvider)
	{
		return new DVTCompileOrderGUIFilterMatcher(viewName, project, element, textProvider).matches();
	}
}
