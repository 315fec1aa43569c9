package ro.evvono.dvt.diagrams.ch.utils;

import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.graphics.RGB;

/**
 * A "show ... matching ..." or "hide ... matching ..." rule of a component diagram filter set: a
 * name pattern (a regular expression) under an optional parent path pattern, for the element kinds
 * of the rule. A show rule makes the matching elements visible, a hide rule hides them.
 */
public class CHExcludeFilter implements ICHFilter
{
	private final String pattern;
	private final String path;
	private final Set<CHFilterKind> kinds;
	private final boolean show;
	private Pattern namePattern;
	private Pattern pathPattern;
	private boolean compiled;

	public CHExcludeFilter(String pattern, String path, Set<CHFilterKind> kinds, boolean show)
	{
		this.pattern = pattern;
		this.path = path;
		this.kinds = kinds;
		this.show = show;
		// Neither pattern nor path may be null, since both are used without a null check. A syntax
		// error does not fail construction; the rule is only marked as not compiled.
		try
		{
			namePattern = Pattern.compile(pattern);
			// An empty path means any parent, so no path pattern is compiled and getPathPattern
			// returns null.
			pathPattern = path.isEmpty() ? null : Pattern.compile(path);
			compiled = true;
		}
		catch (PatternSyntaxException e)
		{
			// If the name compiled but the path did not, namePattern is still set. Only isCompiled
			// shows that the rule failed.
			compiled = false;
		}
	}

	@Override
	public Set<CHFilterKind> getKinds()
	{
		return kinds;
	}

	@Override
	public Pattern getNamePattern()
	{
		return namePattern;
	}

	@Override
	public Pattern getPathPattern()
	{
		return pathPattern;
	}

	/**
	 * Show and hide rules go to the set's global list, which is applied in order; only color rules
	 * are looked up by element kind.
	 */
	@Override
	public boolean isKindFilter()
	{
		return false;
	}

	/**
	 * @return whether the patterns of the rule are regular expressions that compile
	 */
	protected boolean isCompiled()
	{
		return compiled;
	}

	@Override
	public boolean isVisible()
	{
		return !isHidden();
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public String getLabel()
	{
		return pattern;
	}

	@Override
	public RGB getColor()
	{
		return null;
	}

	/**
	 * The parent path pattern; empty when the rule names no path.
	 */
	@Override
	public String getKey()
	{
		return path;
	}

	@Override
	public String getDescription()
	{
		// Path and pattern are joined with no separator. For example, path "top\." and pattern
		// "u_.*" give "top\.u_.*".
		return path + pattern;
	}

	@Override
	public boolean isDefault()
	{
		return false;
	}

	@Override
	public boolean isReduced()
	{
		return false;
	}

	/**
	 * A hide rule; a show rule is not hidden.
	 */
	@Override
	public boolean isHidden()
	{
		return !show;
	}
}
