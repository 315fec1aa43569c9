/*
 * Resolves VHDL editor strings from a resource bundle named after this class's fully qualified
 * name, loaded once and shared through static methods.
 */
package ro.evvono.vhdldt.ui.editor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get VHDL Editor NLS strings
 */
public class VhdlEditorMessages
{

    private static final String RESOURCE_BUNDLE= VhdlEditorMessages.class.getName ();

    /**
     * Loaded when the class initializes, so if the bundle cannot be found the class fails to load
     * instead of failing per lookup.
     */
    private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle (RESOURCE_BUNDLE);

    private VhdlEditorMessages ()
    {   
    }

    public static String getString (String key)
    {
        try
        {
            return fgResourceBundle.getString (key);
        }
        catch (MissingResourceException e)
        {
            // A missing key such as "title" yields "!title!" rather than an exception.
            return "!" + key + "!";//$NON-NLS-2$ //$NON-NLS-1$
        }
    }

    public static ResourceBundle getResourceBundle ()
    {
        return fgResourceBundle;
    }

}
