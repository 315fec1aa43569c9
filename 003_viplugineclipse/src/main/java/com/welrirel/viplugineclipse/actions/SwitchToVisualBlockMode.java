/*
 * Toggles visual block mode on the active vi layer and refreshes its status line. It acts only
 * when VersionUtils reports a version of 3.5.0 or higher; below that, or with no active layer, the
 * action does nothing.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.VersionUtils;

import org.eclipse.jface.action.Action;

public class SwitchToVisualBlockMode extends Action {

    public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.SwitchToVisualBlockMode"; 

    public SwitchToVisualBlockMode() {
        super();
        setActionDefinitionId(ACTIONID);
    }

    @Override
    public void run() {
        if (VersionUtils.isVersionHigherOrEqual("3.5.0")) {
            ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
            if (layer != null) {
                layer.toggleVisualBlockMode();
                // The status line is refreshed after the toggle so it matches the layer's new mode
                // state.
                layer.setStatusLine();
            }
        }
    }
}
