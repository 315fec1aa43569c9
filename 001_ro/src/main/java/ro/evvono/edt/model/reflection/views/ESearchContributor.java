package ro.evvono.edt.model.reflection.views;

import org.eclipse.jface.text.IDocument;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractESearchContributor;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.ui.editor.EDocumentSetupParticipant;

/** Class that allows the user to search inside E files
 * for the extension: E
 * 
 */
public class ESearchContributor extends AbstractESearchContributor {

	/**
	 * @return the plugin configuration
	 */
	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	/**
	 * @return the nature to apply the search
	 */
	@Override
	public String getNature() {
		// Search is limited to projects carrying this nature id.
		return "ro.evvono.edt.enature";
	}

	/** 
	 * installs the document partitioner for the file
	 */
	@Override
	public void installPartitionerForFile(IDocument doc) {
		// A new setup participant is used per call to attach the E partitioner to the given
		// document.
		EDocumentSetupParticipant partitioner = new EDocumentSetupParticipant();
		partitioner.setup(doc);
	}

}
