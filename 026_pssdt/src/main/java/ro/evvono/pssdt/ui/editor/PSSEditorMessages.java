/*
 * Looks up editor strings in a resource bundle named after this class, loaded once when the class
 * initialises.
 */
package ro.evvono.pssdt.ui.editor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PSSEditorMessages {

	private static final String RESOURCE_BUNDLE= PSSEditorMessages.class.getName();

	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private PSSEditorMessages() {
	}

	/**
	 * Gets a string from the resource bundle.
	 */
	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, so "foo" yields "!foo!"
			// instead of an exception.
			return "!" + key + "!";
		}
	}

	/**
	 * Returns the resource bundle.
	 */
	public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	}

}
