package ro.evvono.dvt.interpreter.console;

/**
 * Hooks called when a console is created or removed.
 */
public class XConsoleRegistry extends XConsoleRegistryCommon {

	private XConsoleRegistry() {}

	/**
	 * Called once per newly created console.
	 */
	protected static void register(XConsole console) {
		
	}

	/**
	 * Called for every console removed from the registry.
	 */
	protected static void unregister(XConsole console) {
		
	}
}
