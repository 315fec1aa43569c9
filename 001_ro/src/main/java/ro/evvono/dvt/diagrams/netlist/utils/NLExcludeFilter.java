package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.graphics.RGB;

/**
 * A "show ... matching ..." or "hide ... matching ..." rule of a netlist filter set: a name
 * pattern (a regular expression) under an optional parent path pattern, for the element kinds of
 * the rule. A show rule makes the matching elements visible, a hide rule hides them.
 */
public class NLExcludeFilter implements INLFilter
{
	private final String pattern;
	private final String path;
	private final Set<NLFilterKind> kinds;
	private final boolean showOnly;
	private Pattern vlogNamePattern;
	private Pattern vhdlNamePattern;
	private Pattern vlogPathPattern;
	private Pattern vhdlPathPattern;
	private boolean compiled;

	public NLExcludeFilter(String pattern, String path, Set<NLFilterKind> kinds, boolean showOnly)
	{
		this.pattern = pattern;
		this.path = path;
		this.kinds = kinds;
		this.showOnly = showOnly;
		// A null pattern, or a null path, throws NullPointerException; only syntax errors are
		// caught.
		try
		{
			// VHDL names are case insensitive, so the VHDL patterns ignore case.
			vlogNamePattern = Pattern.compile(pattern);
			vhdlNamePattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			// An empty path leaves both path patterns null.
			if (!path.isEmpty())
			{
				vlogPathPattern = Pattern.compile(path);
				vhdlPathPattern = Pattern.compile(path, Pattern.CASE_INSENSITIVE);
			}
			compiled = true;
		}
		catch (PatternSyntaxException e)
		{
			// Patterns compiled before the failing one stay set, so callers check isCompiled
			// before using them.
			compiled = false;
		}
	}

	@Override
	public Set<NLFilterKind> getKinds()
	{
		return kinds;
	}

	@Override
	public Pattern getVlogNamePattern()
	{
		return vlogNamePattern;
	}

	@Override
	public Pattern getVhdlNamePattern()
	{
		return vhdlNamePattern;
	}

	@Override
	public Pattern getVlogPathPattern()
	{
		return vlogPathPattern;
	}

	@Override
	public Pattern getVhdlPathPattern()
	{
		return vhdlPathPattern;
	}

	@Override
	public String getPattern()
	{
		return pattern;
	}

	/**
	 * Show and hide rules are applied in order by the filter processors (the set's other filters);
	 * only color rules are looked up by element kind.
	 */
	@Override
	public boolean isValid()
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
		// Always the inverse of isHidden: show rules are visible, hide rules are not.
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
		// The path and the pattern are joined with no separator. Example: path 'a' and pattern 'b'
		// give 'ab'.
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
		return !showOnly;
	}
}
