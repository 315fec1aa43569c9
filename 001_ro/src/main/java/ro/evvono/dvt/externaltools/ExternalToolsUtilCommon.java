package ro.evvono.dvt.externaltools;

import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;

/**
 * Utility methods for external tools.
 *
 */
public class ExternalToolsUtilCommon {

	/**
	 * Will split the argument line into multiple arguments.
	 * 
	 * @param args
	 * @return the split arguments, or an empty array for a null or empty line
	 */
	public static String[] parseArguments(String args) {

		// A null or empty line gives an empty array without calling DebugPlugin, so callers can
		// always iterate the result.
		if (args != null && args.length() != 0) {
			return DebugPlugin.parseArguments(args);
		} else {
			return new String[0];
		}
	}

	/**
	 * Returns an instance of the run/debug string variable manager.
	 * 
	 * @return string variable manager
	 */
	public static IStringVariableManager getVariableManager() {
		return VariablesPlugin.getDefault().getStringVariableManager();
	}
	
	/**
	 * These names follow the Eclipse project variable names used in external-tool argument
	 * strings.
	 */
	public static final String PROJECT_NAME_VARIABLE = "project_name";
	public static final String PROJECT_LOC_VARIABLE = "project_loc";
}
