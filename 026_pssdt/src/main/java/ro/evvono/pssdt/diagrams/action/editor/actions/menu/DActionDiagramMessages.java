/*
 * Holds the menu titles as static strings, which NLS fills at class load from the message bundle
 * named after this class's fully qualified name, matching keys to field names.
 */
package ro.evvono.pssdt.diagrams.action.editor.actions.menu;

import org.eclipse.osgi.util.NLS;

public class DActionDiagramMessages extends NLS {
	private static final String BUNDLE_NAME = DActionDiagramMessages.class.getName();

	public static String stepIntoTitle;
	public static String goToSourceTitle;
	public static String showLocksAndSharesTitle;
	public static String hideLocksAndSharesTitle;
	public static String showInputsAndOutputsTitle;
	public static String hideInputsAndOutputsTitle;

	static {
		NLS.initializeMessages(BUNDLE_NAME, DActionDiagramMessages.class);
	}

	private DActionDiagramMessages() {
	}
}
