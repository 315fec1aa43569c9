package ro.evvono.dvt.ui.guifilters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * The files a GUI filter selects. Path patterns are matched against the whole path, file patterns
 * name top files whose content the filter also covers once
 * {@link DVTGUIFiltersTopFilePatternExpander} has turned them into path patterns. With match set, a
 * path is selected when it fits a pattern; with match cleared, when it fits none.
 */
public class PathSet
{
	private boolean match = true;
	private boolean includeContent;
	private final List<String> pathPatterns = new ArrayList<String>();
	private final List<String> filePatterns = new ArrayList<String>();
	/**
	 * One matcher per path and file pattern, in the order added. The lists returned by the getters
	 * are live, and changing them leaves the matchers as they were.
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

	public void setIncludeContent(boolean includeContent)
	{
		this.includeContent = includeContent;
	}

	public boolean isIncludeContent()
	{
		return includeContent;
	}

	public void addPathPattern(String pattern)
	{
		pathPatterns.add(pattern);
		matchers.add(new StringMatcher(pattern, File.separatorChar == '\\', false, true));
	}

	/**
	 * Replaces all patterns with the given one.
	 */
	public void setPattern(String pattern)
	{
		// All three lists are cleared together, or matchers of the old patterns would still select
		// paths.
		pathPatterns.clear();
		filePatterns.clear();
		matchers.clear();
		addPathPattern(pattern);
	}

	/**
	 * A top file pattern: the file itself is matched like a path pattern, and its content is added by
	 * the top file expander when include content is set.
	 */
	public void addFilePattern(String pattern)
	{
		filePatterns.add(pattern);
		// Top files get a matcher too, so the top file itself is selected before any expansion.
		matchers.add(new StringMatcher(pattern, File.separatorChar == '\\', false, true));
	}

	public List<String> getPathPatterns()
	{
		return pathPatterns;
	}

	public List<String> getFilePatterns()
	{
		return filePatterns;
	}

	/**
	 * @param path the file path of an element, <code>null</code> when unknown (then nothing is listed)
	 */
	public boolean matches(String path)
	{
		boolean listed = false;
		if (path != null)
		{
			for (StringMatcher m : matchers)
			{
				if (m.match(path))
				{
					listed = true;
					break;
				}
			}
		}
		// With match cleared, a null path is selected.
		return listed == match;
	}
}
