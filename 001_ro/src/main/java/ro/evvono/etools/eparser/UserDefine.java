package ro.evvono.etools.eparser;

import java.util.regex.Pattern;

/**
 * A define given by the user before parsing (name and replacement text). pUnique finds the
 * "&lt;?&gt;" marks of a macro replacement, each replaced by a name unique to the expansion.
 */
public class UserDefine
{
	/**
	 * Matches the three characters "<?>"; the ? is escaped, or it would make the '<' optional.
	 */
	public static final Pattern pUnique = Pattern.compile("<\\?>");

	public final String name;
	public final String value;

	public UserDefine(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}
