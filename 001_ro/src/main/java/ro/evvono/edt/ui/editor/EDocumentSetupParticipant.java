/*
 * Connects the shared document-setup participant to the e-language plugin configuration, which is
 * all it adds.
 */
package ro.evvono.edt.ui.editor;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.AbstractEDocumentSetupParticipant;
import ro.evvono.edt.core.EPluginConfig;

public class EDocumentSetupParticipant extends AbstractEDocumentSetupParticipant {

	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

}
