package ro.evvono.dvt.ui.editor;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;

/**
 * Sets a document up for one language: its partitioner and the position categories the editor
 * features rely on.
 */
public interface IDVTDocumentSetupParticipant extends IDocumentSetupParticipant {

	/**
	 * Installs the language's partitioner and position categories on the document.
	 */
	void configureDocument(IDocument document);
}
