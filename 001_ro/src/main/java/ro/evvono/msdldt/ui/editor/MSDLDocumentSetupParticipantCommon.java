/*
 * Prepares an MSDL document for the editor. When the document supports IDocumentExtension3, it
 * installs a FastPartitioner that uses MSDLPartitionScanner under the "__msdl_partitioning"
 * partitioning. Every document gets the SEMANTIC_HIGHLIGHT and REFLECTION position categories,
 * each with its own DVTPositionUpdater. disconnectPartitioner undoes only the partitioner step.
 */
package ro.evvono.msdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;

public abstract class MSDLDocumentSetupParticipantCommon implements IDVTDocumentSetupParticipant {

	
    /**
     * Holds only the partitioner from the latest configureDocument call, so a later call replaces
     * it and disconnectPartitioner releases just that one.
     */
    protected FastPartitioner partitioner;

	@Override
	public void setup(IDocument document) {
		if (document == null)
			return;
		configureDocument(document);
	}

	@Override
	public void configureDocument(IDocument document) {
		DVTPositionUpdater semanticPu = new DVTPositionUpdater("SEMANTIC_HIGHLIGHT");
		DVTPositionUpdater reflectionPu = new DVTPositionUpdater("REFLECTION");

		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;

			partitioner = new FastPartitioner(new MSDLPartitionScanner(),
					new String[] { "__msdl_sl_comment", "__msdl_ml_comment", "__msdl_literal", "__msdl_literal_interpol",
							IDocument.DEFAULT_CONTENT_TYPE });

			extension3.setDocumentPartitioner("__msdl_partitioning", partitioner);
			partitioner.connect(document);
		}

		document.addPositionCategory("SEMANTIC_HIGHLIGHT");
		document.addPositionUpdater(semanticPu);
		document.addPositionCategory("REFLECTION");
		document.addPositionUpdater(reflectionPu);
	}
	
	public void disconnectPartitioner() {
		if (partitioner != null)
			partitioner.disconnect();
		partitioner = null;
	}

}
