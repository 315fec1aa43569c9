/*
 * Connects the shared search to SLN by giving the SLN config and nature, and by preparing each
 * searched document with a fresh SLNDocumentSetupParticipant.
 */
package ro.evvono.slndt.model.reflection.views;

import org.eclipse.jface.text.IDocument;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractESearchContributor;
import ro.evvono.edt.base.ui.editor.AbstractEDocumentSetupParticipant;
import ro.evvono.slndt.core.SLNDTPlugin;
import ro.evvono.slndt.core.SLNPluginConfig;
import ro.evvono.slndt.ui.editor.SLNDocumentSetupParticipant;

public class SLNSearchContributor extends AbstractESearchContributor {

	@Override
	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}

	@Override
	public String getNature() {
		return SLNDTPlugin.NATURE_ID;
	}

	@Override
	public void installPartitionerForFile(IDocument document) {
		// A new participant is made on each call; it takes its settings from SLNPluginConfig.
		AbstractEDocumentSetupParticipant participant = new SLNDocumentSetupParticipant();
		participant.setup(document);
	}

}
