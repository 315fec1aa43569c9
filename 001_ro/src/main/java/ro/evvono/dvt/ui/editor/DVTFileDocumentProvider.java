package ro.evvono.dvt.ui.editor;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;

/**
 * File document provider of a language editor: each language sets the participant that sets up
 * its partitioning on new documents, and a parent provider that applies it.
 */
public class DVTFileDocumentProvider extends TextFileDocumentProvider {

	/**
	 * Only stored and returned here; null until setDocumentSetupParticipant is called.
	 */
	private IDocumentSetupParticipant fDocumentSetupParticipant;

	public void setDocumentSetupParticipant(IDocumentSetupParticipant documentSetupParticipant) {
		fDocumentSetupParticipant = documentSetupParticipant;
	}

	public IDocumentSetupParticipant getDocumentSetupParticipant() {
		return fDocumentSetupParticipant;
	}
}
