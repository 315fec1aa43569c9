package ro.evvono.dvt.ui.guifilters;

/**
 * A GUI (content) filter: which views it applies to and which elements it selects, by file path,
 * element kind, element text and precompiled origin. A part left unset selects every element. A
 * HIDE filter hides the elements it selects; a SHOW filter hides those it does not select.
 */
public class GUIFilter
{
	/**
	 * The type records where the filter came from and is set apart from its kind.
	 */
	public enum FilterType
	{
		/** Built from the preferences. */
		PREFERENCE,
		/** Built in, enabled by a preference. */
		PREDEFINED,
		/** Read from the project's content filters file. */
		CUSTOM
	}

	public enum FilterKind
	{
		HIDE, SHOW
	}

	private String name;
	/**
	 * Without setType a filter counts as read from the content filters file, and without setKind
	 * it hides what it selects.
	 */
	private FilterType type = FilterType.CUSTOM;
	private FilterKind kind = FilterKind.HIDE;
	private ViewSet viewSet;
	private PathSet pathSet;
	private ElementTypeSet elementTypeSet;
	private ElementTextSet elementTextSet;
	private PrecompiledFilter precompiledFilter;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public FilterType getType()
	{
		return type;
	}

	public void setType(FilterType type)
	{
		this.type = type;
	}

	public FilterKind getKind()
	{
		return kind;
	}

	public void setKind(FilterKind kind)
	{
		this.kind = kind;
	}

	public ViewSet getViewSet()
	{
		return viewSet;
	}

	public void setViewSet(ViewSet viewSet)
	{
		this.viewSet = viewSet;
	}

	public PathSet getPathSet()
	{
		return pathSet;
	}

	public void setPathSet(PathSet pathSet)
	{
		this.pathSet = pathSet;
	}

	public ElementTypeSet getElementTypeSet()
	{
		return elementTypeSet;
	}

	public void setElementTypeSet(ElementTypeSet elementTypeSet)
	{
		this.elementTypeSet = elementTypeSet;
	}

	public ElementTextSet getElementTextSet()
	{
		return elementTextSet;
	}

	public void setElementTextSet(ElementTextSet elementTextSet)
	{
		this.elementTextSet = elementTextSet;
	}

	public PrecompiledFilter getPrecompiledFilter()
	{
		return precompiledFilter;
	}

	public void setPrecompiledFilter(PrecompiledFilter precompiledFilter)
	{
		this.precompiledFilter = precompiledFilter;
	}

	@Override
	public String toString()
	{
		// Null until setName is called.
		return name;
	}
}
