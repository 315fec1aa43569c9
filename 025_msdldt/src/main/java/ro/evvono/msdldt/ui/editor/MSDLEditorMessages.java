/*
 * Looks up editor strings in a resource bundle named after this class; a missing key comes back
 * wrapped in exclamation marks, e.g. "!Foo!", instead of throwing.
 */
package ro.evvono.msdldt.ui.editor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MSDLEditorMessages {

    private static final String RESOURCE_BUNDLE = MSDLEditorMessages.class.getName();

    /**
     * Loaded once during class initialisation; if the bundle cannot be found, the class fails to
     * initialise.
     */
    private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

    private MSDLEditorMessages() {}

    public static String getString(String key) {
        try {
            return fgResourceBundle.getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!"; //$NON-NLS-2$ //$NON-NLS-1$
        }
    }

    public static ResourceBundle getResourceBundle() {
        return fgResourceBundle;
    }

}
