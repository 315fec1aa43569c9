/*
 * Scrolls one page up when a vi layer is active, using Buffer's pending command text as a repeat
 * count. A visual selection is then extended to the caret's new position.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.Buffer;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.PageUp;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.jface.action.Action;

public class PageUpAction extends Action {
    
    public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.PageUp"; 
    
    public PageUpAction() {
        super();
        setActionDefinitionId(ACTIONID);
    }
    
    @Override
    public void run() {
        ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
        if (layer != null) {
            int counter = 1;
            // An empty command means one page, while "5" means five. A command parseInt cannot
            // read keeps the default of 1 instead of propagating the exception.
            if (Buffer.getInstance().getCommand().length() > 0) {
                try {
                    counter = Integer.parseInt(Buffer.getInstance().getCommand());
                }
                catch (NumberFormatException e) {
                    /* ignore */
                }
            }
            new PageUp(counter).execute();
            // Visual modes need the selection refreshed, because PageUp moved only the caret.
            if (layer.isInAnyVisualMode()) {
                layer.getSelectionManager().updateVisualSelection(
                        layer.getEditor().getCaretPosition());
            }
        }
    }

}
