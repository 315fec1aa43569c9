/*
 * Holds translated menu action titles, filled by NLS when the class loads.
 */
package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import org.eclipse.osgi.util.NLS;

/**
 * Class used for utilisation of translated Strings.
 */
public class DUMLActionMessages extends NLS {
	
	private static final String messagesClassName = DUMLActionMessages.class.getName();
	
	static {
		// NLS loads the resource bundle named after this class and sets each public static String
		// field whose name matches a key.
		NLS.initializeMessages(messagesClassName, DUMLActionMessages.class);
	}
	
	private DUMLActionMessages() {
		// empty
	}
	
	/**
	 * Field names act as bundle keys, so renaming one needs the same change in the messages file.
	 */
	public static String goToSourceTitle;
	public static String selectTypeTitle;
	public static String selectTypesTitle;
	public static String deselectTypesTitle;
	public static String deselectTypeTitle;
	public static String updateMembersTitle;
	public static String showAllTitle;
	public static String hideAllTitle;
	public static String toggleMethodsTitle;
	public static String toggleFieldsTitle;
	public static String toggleEventsTitle;
	
	
}
