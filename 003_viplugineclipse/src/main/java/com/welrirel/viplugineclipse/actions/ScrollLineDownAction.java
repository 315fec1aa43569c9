/*
 * Scrolls the editor view one line down through the platform's text scroll command. Then, only
 * when isCursorOutOfView reports false, it puts the caret at the start of the line numbered by
 * getTopIndex.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

import org.eclipse.jface.action.Action;

public class ScrollLineDownAction extends Action {
    
    public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.ScrollLineDown"; 
    
    public ScrollLineDownAction() {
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
        // The scroll runs first, so getTopIndex below reads the index after scrolling.
        editor.callAction("org.eclipse.ui.edit.text.scroll.lineDown");
        if (!editor.isCursorOutOfView()) {
            int topIndex = editor.getTopIndex();
            Line line = layer.getDocument().getLine(topIndex);
            editor.setCaretPosition(line.getOffset());
        }
    }
    
}
