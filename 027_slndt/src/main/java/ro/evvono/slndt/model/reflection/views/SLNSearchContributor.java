/*
 * Sets up text search over SLN files. It names the SLN plugin config and nature, and prepares each
 * document by running the SLN document setup on it.
 */
package ro.evvono.slndt.model.reflection.views;

import org.eclipse.jface.text.IDocument;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractESearchContributor;
import ro.evvono.slndt.core.SLNPluginConfig;
import ro.evvono.slndt.ui.editor.SLNDocumentSetupParticipant;

/**
 * Implements the AbstractESearchContributor for SLN files
 */
public class SLNSearchContributor extends AbstractESearchContributor {

    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }

    @Override
    public String getNature() {
        return "ro.evvono.slndt.slnnature";
    }

    @Override
    public void installPartitionerForFile(IDocument pDoc) {
        // A new setup participant is made on each call and applied to the document passed in.
        SLNDocumentSetupParticipant sdsp = new SLNDocumentSetupParticipant();
        sdsp.setup(pDoc);
    }
}
