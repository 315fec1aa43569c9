/*
 * Scrolls the view one line up through the platform scroll command. Then, only when
 * isCursorOutOfView reports false, it moves the caret to the start of the line after the one
 * getBottomIndex reports.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

import org.eclipse.jface.action.Action;

public class ScrollLineUpAction extends Action {
    
    public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.ScrollLineUp"; 
    
    public ScrollLineUpAction() {
        super();
        setActionDefinitionId(ACTIONID);
    }
    
    @Override
    public void run() {
    	ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
    	if (layer == null) {
    		return;
    	}
    	EditorImplementation editor = layer.getEditor();
        editor.callAction("org.eclipse.ui.edit.text.scroll.lineUp");
        if (!editor.isCursorOutOfView()) {
            Line line = layer.getDocument().getLine(editor.getBottomIndex() + 1);
            editor.setCaretPosition(line.getOffset());
        }
    }
    
}
