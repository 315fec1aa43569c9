/*
 * In insert or replace mode, inserts the text of yank buffer "1" at the caret and moves the caret
 * past it. It also appends the text to Buffer's insert buffer, so the pasted text is kept with the
 * rest of the inserted text.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.Buffer;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.registers.TextBuffer;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;

import org.eclipse.jface.action.Action;

public class PasteBufferInInsertMode extends Action {
    
    public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.PasteBufferInInsertMode"; 
    
    public PasteBufferInInsertMode() {
        super();
        setActionDefinitionId(ACTIONID);
    }
    
    @Override
    public void run() {
        ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
        if (layer == null) {
            return;
        }
        
        if (layer.isInInsertMode() || layer.isInReplaceMode()) {
            TextBuffer buffer = YankBufferHandler.getInstance().getBuffer("1");
            
            // A replace of length 0 is a pure insertion, even in replace mode, so no existing
            // characters are overwritten.
            layer.getDocument().replace(layer.getEditor().getCaretPosition(), 0, buffer.getText());
            
            // The caret is advanced by the pasted length. With the caret at 10 and text "abc", it
            // ends at 13 if the insertion left it at 10.
            layer.getEditor().setCaretPosition(layer.getEditor().getCaretPosition() + buffer.getText().length());
            
            Buffer.getInstance().getInsertBuffer().append(buffer.getText());
        }
    }

}
