/*
 * Detects variable references such as $NAME, ${NAME} or %NAME% in paths and, on Windows only,
 * turns the substitute character back into the drive colon; implementers supply just isWindows.
 */
package ro.evvono.dvt.builders;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import java.util.regex.Matcher;

public interface DVTAutoLinkManagerCommon {
  /**
   * Names must start with a letter or underscore: "a/$x/b" and "%HOME%" match, "a/$1" and "50%" do
   * not; braces are optional and need not pair.
   */
  Pattern VARIABLE_PATTERN = Pattern.compile("((\\$\\{?[a-zA-Z_][a-zA-Z0-9_]*\\}?)|(%[a-zA-Z_][a-zA-Z0-9_]*%))", Pattern.MULTILINE);
  char WINDOWS_DRIVE_SEPARATOR = '\u1393';
  String AUTO_LINK_LABEL = "DVT Auto-Linked";
  
  default boolean hasVariables(IProject project, IPath path) {
    final String pathOsString = path.toOSString();
    // Cheap scan first: without a '$' or '%' the regex cannot match, so it is skipped.
    if (pathOsString.indexOf('$') == -1 && pathOsString.indexOf('%') == -1) {
      return false;
    }
    
    return VARIABLE_PATTERN.matcher(pathOsString).find();
  }
  
  default String fixWindowsDrive(String pathFullPath) {
    if (pathFullPath == null) {
      return null;
    }
    if (isWindows()) {
      return pathFullPath.replace(WINDOWS_DRIVE_SEPARATOR, ':'); // Put back the drive colon
    }
    return pathFullPath;
  }

  boolean isWindows();


	public static final String autoLinkLabel = "DVT Auto-Linked";
	public static final char windowsColonSubstitute = (char) 0x1393;

	public static final Pattern variablePattern =
			Pattern.compile("((\\$\\{?[a-zA-Z_][a-zA-Z0-9_]*\\}?)" +
					"|(%[a-zA-Z_][a-zA-Z0-9_]*%))",
					Pattern.MULTILINE);

	public default String translateColonSubstitute(String fullPath) {
		if (fullPath == null)
			return null;
		// On other systems the path comes back unchanged, substitute included.
		if (isWindows())
		{
			return fullPath.replace(windowsColonSubstitute, ':');
		}
		else
		{
			return fullPath;
		}
	}

	public default boolean containsVariable(IProject prj, IPath path)
	{
		String s = path.toOSString();
		if (s.indexOf('$') != -1 || s.indexOf('%') != -1)
		{
			Matcher matcher = DVTAutoLinkManagerCommon.variablePattern.matcher(s);
			return matcher.find();
		} 
		else
			return false;
	}
}
