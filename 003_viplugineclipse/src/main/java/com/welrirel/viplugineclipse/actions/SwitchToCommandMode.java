/*
 * Returns the active vi layer to command mode and refreshes its status line. With no active layer
 * the action does nothing.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.jface.action.Action;

public class SwitchToCommandMode extends Action {

    public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.SwitchToCommandMode"; 

    public SwitchToCommandMode() {
        super();
        setActionDefinitionId(ACTIONID);
    }

    @Override
    public void run() {
        ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
        if (layer != null) {
        	layer.switchToCommandMode();
            // The refresh comes after the switch, so the status line reflects the layer's state
            // after the mode change.
            layer.setStatusLine();
        }
    }
}
