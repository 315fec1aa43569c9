/*
 * Shared base label provider; cfg is not kept, so subclasses read any settings from it themselves.
 */
package ro.evvono.edt.base.model.reflection.views;

import ro.evvono.dvt.core.IPluginConfig;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;

/**
 * E specific label provider common implementation
 * 
 */
public class ELabelProvider extends DVTBaseLabelProvider {

    public ELabelProvider(IPluginConfig cfg) {
        super();
    }
}
