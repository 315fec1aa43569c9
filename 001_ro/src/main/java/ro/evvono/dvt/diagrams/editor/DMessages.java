package ro.evvono.dvt.diagrams.editor;

import org.eclipse.osgi.util.NLS;

/**
 * Localized texts of the diagram editor; each public static field is filled from the message bundle with the
 * same base name as this class.
 */
public class DMessages extends NLS {
    /**
     * The base name is this class's full name, so renaming or moving the class means moving the
     * bundle too.
     */
    private static final String bundleName = DMessages.class.getName();

    public static String DiagramPanel_Refresh_Button_TT;

    public static String DiagramPanel_Preferences_Button_TT;

    static {
        NLS.initializeMessages(bundleName, DMessages.class);
    }

    private DMessages() {
    }
}
