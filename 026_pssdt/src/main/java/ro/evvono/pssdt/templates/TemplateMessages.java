package ro.evvono.pssdt.templates;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the template strings (the template proposals action) from the bundle named after this
 * class.
 */
public class TemplateMessages {

	private static final String RESOURCE_BUNDLE = TemplateMessages.class.getName();

	/**
	 * Loaded when the class initializes. A missing bundle makes class initialization fail.
	 */
	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private TemplateMessages() {
	}

	/**
	 * Gets a string from the resource bundle; a missing key comes back between exclamation marks.
	 */
	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// For example, key "x" comes back as "!x!", so missing keys show in the UI instead of
			// throwing.
			return "!" + key + "!";
		}
	}

	public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	}
}
