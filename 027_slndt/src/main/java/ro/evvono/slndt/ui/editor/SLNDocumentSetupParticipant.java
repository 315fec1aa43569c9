/*
 * Sets up SLN documents through the shared setup logic, which needs only the SLN plugin
 * configuration from this subclass.
 */
package ro.evvono.slndt.ui.editor;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.AbstractEDocumentSetupParticipant;
import ro.evvono.slndt.core.SLNPluginConfig;

@SuppressWarnings("restriction")
public class SLNDocumentSetupParticipant extends
		AbstractEDocumentSetupParticipant {

	@Override
	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}

}
