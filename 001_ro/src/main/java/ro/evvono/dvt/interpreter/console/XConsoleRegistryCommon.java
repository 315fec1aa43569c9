/*
 * Keeps at most one XConsole per project and console type, built on first request and reused
 * afterwards. getConsole picks the type from XViewsUtils.isEnabled; getOrCreate creates the
 * per-type map and the console when missing and calls the register hook; remove drops a project's
 * console of each type and calls the unregister hook for each one removed.
 */
package ro.evvono.dvt.interpreter.console;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.XViewsUtils;

public abstract class XConsoleRegistryCommon {

	enum XConsoleType {
		XSIM, UVM_RUNTIME_ELABORATION;
	}

	private static final EnumMap<XConsoleType, Map<IProject, XConsole>> consolesByType = new EnumMap<>(
			XConsoleType.class);
	
	public static XConsole getConsole(IProject proj, boolean isXsimTarget, boolean buildMode) {
		if (XViewsUtils.isEnabled(isXsimTarget)) {
			return getOrCreate(proj, XConsoleType.XSIM,buildMode);
		} else {
			return getOrCreate(proj, XConsoleType.UVM_RUNTIME_ELABORATION,buildMode);
		}
		
	}

	/**
	 * buildMode only takes effect when the console is first built; a later call for the same
	 * project and type returns the stored console whatever buildMode it passes.
	 */
	private static XConsole getOrCreate(IProject proj, XConsoleType consoleType, boolean buildMode) {
		Map<IProject, XConsole> projectConsoleMap = consolesByType.get(consoleType);
		if (projectConsoleMap == null) {
			projectConsoleMap = new HashMap<IProject, XConsole>();
			consolesByType.put(consoleType, projectConsoleMap);
		}
		XConsole console = projectConsoleMap.get(proj);
		if (console != null) {
			return console;
		}
		console = new XConsole(proj, consoleType == XConsoleType.XSIM,buildMode);
		projectConsoleMap.put(proj, console);
		XConsoleRegistry.register(console);
		return console;
	}

	/**
	 * A project with no stored console leaves every map unchanged and fires no unregister hook.
	 */
	protected static void remove(IProject proj) {
		for (XConsoleType consoleType : XConsoleType.values()) {
			Map<IProject, XConsole> projectConsoleMap = consolesByType.get(consoleType);
			if (projectConsoleMap != null) {
				XConsole console = projectConsoleMap.remove(proj);
				if (console != null) {
					XConsoleRegistry.unregister(console);
				}
			}
		}
	}
}
