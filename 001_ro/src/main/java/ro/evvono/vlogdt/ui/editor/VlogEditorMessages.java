/*
 * Holds one static accessor for the editor resource bundle, which returns null.
 */
package ro.evvono.vlogdt.ui.editor;

import java.util.ResourceBundle;

/**
 * Vlog editor messages
 */
public class VlogEditorMessages {
    
    public static ResourceBundle getResourceBundle(){
        return null;
    }

}
