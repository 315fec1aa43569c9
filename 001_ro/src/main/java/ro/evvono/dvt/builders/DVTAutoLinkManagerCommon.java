package ro.evvono.dvt.builders;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface DVTAutoLinkManagerCommon {
  /**
   * Matches $NAME, ${NAME} and %NAME% references; the name starts with a letter or underscore.
   */
  Pattern VARIABLE_PATTERN = Pattern.compile("((\\$\\{?[a-zA-Z_][a-zA-Z0-9_]*\\}?)|(%[a-zA-Z_][a-zA-Z0-9_]*%))", Pattern.MULTILINE);
  /**
   * Stands in for the drive colon in stored paths; fixWindowsDrive maps it back to ':' only on
   * Windows.
   */
  char WINDOWS_DRIVE_SEPARATOR = '\u1393';
  String AUTO_LINK_LABEL = "DVT Auto-Linked";
  
  default boolean hasVariables(IProject project, IPath path) {
    final String pathOsString = path.toOSString();
    // Cheap pre-check that skips the regex for paths with neither '$' nor '%'.
    if (pathOsString.indexOf('$') == -1 && pathOsString.indexOf('%') == -1) {
      return false;
    }
    
    return VARIABLE_PATTERN.matcher(pathOsString).find();
  }
  
  default String fixWindowsDrive(String pathFullPath) {
    // Null passes through unchanged.
    if (pathFullPath == null) {
      return null;
    }
    if (isWindows()) {
      return pathFullPath.replace(WINDOWS_DRIVE_SEPARATOR, ':'); // Put back the drive colon
    }
    return pathFullPath;
  }

  boolean isWindows();
}
