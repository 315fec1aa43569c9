package ro.evvono.dvt.ui.guifilters;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * The element texts (labels) a GUI filter selects, as patterns with '*' and '?' wildcards. With
 * match set, an element is selected when its text fits one of the patterns; with match cleared,
 * when it fits none.
 */
public class ElementTextSet
{
	private boolean match = true;
	private final List<String> texts = new ArrayList<String>();
	/**
	 * Kept one for one with texts by addText; a text added through the list from getTexts gets no
	 * matcher and is never matched.
	 */
	private final List<StringMatcher> matchers = new ArrayList<StringMatcher>();

	public void setMatch(boolean match)
	{
		this.match = match;
	}

	public boolean isMatch()
	{
		return match;
	}

	public void addText(String text)
	{
		texts.add(text);
		matchers.add(new StringMatcher(text, false, false));
	}

	public List<String> getTexts()
	{
		return texts;
	}

	public boolean matches(String text)
	{
		boolean listed = false;
		if (text != null)
		{
			for (StringMatcher m : matchers)
			{
				if (m.match(text))
				{
					listed = true;
					break;
				}
			}
		}
		// A null text is never listed, so it is selected only with match cleared; with no texts,
		// match set selects nothing.
		return listed == match;
	}
}
