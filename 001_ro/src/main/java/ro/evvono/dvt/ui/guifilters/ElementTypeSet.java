package ro.evvono.dvt.ui.guifilters;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeName;

/**
 * The element kinds a GUI filter selects. With match set, an element is selected when its type is
 * listed; with match cleared, when it is not.
 */
public class ElementTypeSet
{
	private boolean match = true;
	/**
	 * Insertion order is kept, and a type equal to one already added is not added again.
	 */
	private final Set<ElementType> types = new LinkedHashSet<ElementType>();

	public void setMatch(boolean match)
	{
		this.match = match;
	}

	public boolean isMatch()
	{
		return match;
	}

	public void addElementType(ElementType type)
	{
		types.add(type);
	}

	/**
	 * Adds a kind of any language.
	 */
	public void addElementTypeName(ElementTypeName name)
	{
		types.add(new ElementType(name, null));
	}

	public Set<ElementType> getElementTypes()
	{
		return types;
	}

	/**
	 * @param type the element's type, <code>null</code> when unknown
	 */
	public boolean matches(ElementType type)
	{
		boolean listed = false;
		for (ElementType t : types)
		{
			if (t.covers(type))
			{
				listed = true;
				break;
			}
		}
		// With no types, match set selects nothing and match cleared selects every element.
		return listed == match;
	}
}
