/*
 * Moves to the next editor tab through the EditorManager held by the ViLayerManager singleton.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.EditorManager;
import com.welrirel.viplugineclipse.ViLayerManager;

import org.eclipse.jface.action.Action;

public class CycleEditorsAction extends Action {
    
    public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.CycleEditors"; 
    
    public CycleEditorsAction() {
        super();
        setActionDefinitionId(ACTIONID);
    }
    
    @Override
    public void run() {
        EditorManager editorManager = ViLayerManager.getInstance().getEditorManager();
        // A null editor manager turns the action into a no-op instead of a failure.
        if (editorManager != null) {
            editorManager.gotoNextEditorTab();
        }
    }

}
