package ro.evvono.dvt.ui.guifilters;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.guifilters.GUIFilter.FilterKind;
import ro.evvono.dvt.ui.guifilters.GUIFilter.FilterType;

/**
 * Decides whether the GUI filters of a view hide an element. Subclasses set the view, project,
 * filters (usually the project's filters for the view) and what is known of the element: its file
 * path, its text (label) and its type, the latter two computed only when a filter asks for them.
 */
public class DVTGUIFilterMatcher
{
	public enum GUIFilterResult
	{
		/** No filter hides the element. */
		NOT_FILTERED,
		/** A filter built from the preferences hides the element. */
		PREFERENCE,
		/** A predefined or custom filter hides the element. */
		FILTERED
	}

	@FunctionalInterface
	public interface ITextProvider
	{
		String getText();
	}

	@FunctionalInterface
	public interface ITypeProvider
	{
		ElementType getType();
	}

	protected ViewSet.ViewName fViewName;
	protected IProject fProject;
	protected List<GUIFilter> fFilters;
	protected String fParserPath;
	protected boolean fPrecompiled;
	protected ITextProvider fTextProvider;
	protected ITypeProvider fTypeProvider;

	/**
	 * The text and type are asked for at most once per matcher; the computed flags tell a null
	 * answer apart from one not yet asked.
	 */
	private String text;
	private boolean textComputed;
	private ElementType type;
	private boolean typeComputed;

	/**
	 * Filters are tried in list order and the first one that hides the element decides the result,
	 * so reordering can turn PREFERENCE into FILTERED.
	 */
	public GUIFilterResult matches()
	{
		if (fFilters == null)
		{
			return GUIFilterResult.NOT_FILTERED;
		}
		for (GUIFilter filter : fFilters)
		{
			// A filter without a view set applies to every view, and when no view name is set
			// every filter applies.
			if (fViewName != null && filter.getViewSet() != null && !filter.getViewSet().getViewNames().contains(fViewName))
			{
				continue;
			}
			boolean selected = selects(filter);
			// A SHOW filter hides what it does not select; any other kind hides what it selects.
			boolean hidden = filter.getKind() == FilterKind.SHOW ? !selected : selected;
			if (hidden)
			{
				return filter.getType() == FilterType.PREFERENCE ? GUIFilterResult.PREFERENCE : GUIFilterResult.FILTERED;
			}
		}
		return GUIFilterResult.NOT_FILTERED;
	}

	/**
	 * @return true when every part the filter sets selects the element
	 */
	protected boolean selects(GUIFilter filter)
	{
		// Path and precompiled parts are tested first, so the text and type providers are only
		// called when those pass.
		if (filter.getPathSet() != null && !filter.getPathSet().matches(fParserPath))
		{
			return false;
		}
		if (filter.getPrecompiledFilter() != null && !filter.getPrecompiledFilter().matches(fPrecompiled))
		{
			return false;
		}
		if (filter.getElementTypeSet() != null && !filter.getElementTypeSet().matches(getType()))
		{
			return false;
		}
		if (filter.getElementTextSet() != null && !filter.getElementTextSet().matches(getText()))
		{
			return false;
		}
		return true;
	}

	private String getText()
	{
		if (!textComputed)
		{
			text = fTextProvider == null ? null : fTextProvider.getText();
			textComputed = true;
		}
		return text;
	}

	private ElementType getType()
	{
		if (!typeComputed)
		{
			type = fTypeProvider == null ? null : fTypeProvider.getType();
			typeComputed = true;
		}
		return type;
	}

	/**
	 * @return true when one of the HIDE filters hides the file at the given path, whatever the view
	 */
	public static boolean matches(String filePath, List<GUIFilter> filters)
	{
		// No view name and no text or type providers are set: view sets are ignored and type and
		// text filters see null.
		DVTGUIFilterMatcher matcher = new DVTGUIFilterMatcher();
		matcher.fParserPath = filePath;
		matcher.fFilters = filters;
		// PREFERENCE and FILTERED both count as hidden.
		return matcher.matches() != GUIFilterResult.NOT_FILTERED;
	}
}
