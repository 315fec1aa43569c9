/*
 * Binds the base document setup to SLN by returning the SLN plugin config; all setup behaviour
 * comes from the base class.
 */
package ro.evvono.slndt.ui.editor;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.AbstractEDocumentSetupParticipant;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * 
 * SLN Extension of the {@link AbstractEDocumentSetupParticipant}
 * 
 */
public class SLNDocumentSetupParticipant extends AbstractEDocumentSetupParticipant {

	@Override
	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}

}
