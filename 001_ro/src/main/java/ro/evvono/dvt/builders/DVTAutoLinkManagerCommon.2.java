package ro.evvono.dvt.builders;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface DVTAutoLinkManagerCommon
{

	public static final String autoLinkLabel = "DVT Auto-Linked";
	/**
	 * Stands in for ':' inside path strings and is turned back into a colon only on Windows.
	 */
	public static final char windowsColonSubstitute = (char) 0x1393;

	/**
	 * Matches $NAME, ${NAME} and %NAME% references, where NAME starts with a letter or underscore.
	 */
	public static final Pattern variablePattern =
			Pattern.compile("((\\$\\{?[a-zA-Z_][a-zA-Z0-9_]*\\}?)" +
					"|(%[a-zA-Z_][a-zA-Z0-9_]*%))",
					Pattern.MULTILINE);

	/**
	 * Null in gives null out; on non-Windows systems the path is returned unchanged.
	 */
	public default String translateColonSubstitute(String fullPath) {
		if (fullPath == null)
			return null;
		if (isWindows())
		{
			return fullPath.replace(windowsColonSubstitute, ':');
		}
		else
		{
			return fullPath;
		}
	}

	boolean isWindows();

	public default boolean containsVariable(IProject prj, IPath path)
	{
		String s = path.toOSString();
		// Cheap pre-check so the regex runs only on paths holding '$' or '%'.
		if (s.indexOf('$') != -1 || s.indexOf('%') != -1)
		{
			Matcher matcher = DVTAutoLinkManagerCommon.variablePattern.matcher(s);
			return matcher.find();
		} 
		else
			return false;
	}
}
