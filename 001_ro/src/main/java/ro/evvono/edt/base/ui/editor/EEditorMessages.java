package ro.evvono.edt.base.ui.editor;

import java.util.ResourceBundle;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Messages resource bundle wrapper.
 */
public class EEditorMessages {

	private static final String RESOURCE_BUNDLE= EEditorMessages.class.getName();

	/**
	 * Loaded once when the class initializes, from a properties bundle named after this class.
	 */
	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private EEditorMessages() {
	}

	/**
	 * Gets the string of the resource bundle corresponding to given key.
	 *
	 * @param key of resource bundle entry
	 * @return message from the resource bundle
	 */
	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			// A missing key shows as "!key!" in the UI instead of failing, and the error is
			// logged.
			return '!' + key + '!';
		}
	}

	/**
	 * Gets the wrapped resource bundle.
	 *
	 * @return resource bundle
	 */
	public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	}
}
