package ro.evvono.dvt.externaltools;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.ui.console.IConsole;

/**
 * Holds, for each console, the scan listeners that link and highlight its output.
 */
public class ConsoleHighlightModelManager {

	private static final ConsoleHighlightModelManager INSTANCE = new ConsoleHighlightModelManager();

	/**
	 * There is one map for the program through the single instance. The concurrent map allows
	 * reads and updates without outside locking.
	 */
	public final Map<IConsole, Queue<IConsoleScanListener>> fConsoleToListeners = new ConcurrentHashMap<>();

	public static ConsoleHighlightModelManager getInstance() {
		return INSTANCE;
	}
}
