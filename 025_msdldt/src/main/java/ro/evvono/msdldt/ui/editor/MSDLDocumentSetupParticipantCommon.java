/*
 * Prepares an MSDL document for editing. setup ignores a null document, then calls
 * addPositionCategories. That method installs a FastPartitioner under the MSDL partitioning and
 * adds the semantic-highlight and reflection categories with their updaters. Subclasses extend
 * addPositionCategories and call super. disconnect releases the partitioner created by the most
 * recent setup.
 */
package ro.evvono.msdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;

public abstract class MSDLDocumentSetupParticipantCommon implements IDVTDocumentSetupParticipant {
	
	/**
	 * Set by each addPositionCategories call on an IDocumentExtension3 document; null before that
	 * and after disconnect.
	 */
	protected FastPartitioner partitioner;

	public MSDLDocumentSetupParticipantCommon() {
	}
	
	@Override
	public void setup(IDocument document) {
		if (document == null)
			return;

		addPositionCategories(document);
	}

	public void addPositionCategories(IDocument document) {
		DVTPositionUpdater semanticHightlightUpdater = new DVTPositionUpdater("SEMANTIC_HIGHLIGHT"); //$NON-NLS-1$
		DVTPositionUpdater reflectionUpdater         = new DVTPositionUpdater("REFLECTION");
		
		// Only documents supporting IDocumentExtension3 can hold a named partitioner; other
		// documents get just the position categories.
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;

			// These content types are the only ones the partitioner reports; the name passed next
			// must match the editor's getCodePartition.
			partitioner = new FastPartitioner(new MSDLPartitionScanner(), 
					new String[] { 
							"__msdl_sl_comment", 
							"__msdl_ml_comment",
							"__msdl_literal",
							"__msdl_literal_interpol",							
							"__dftl_partition_content_type"
							});
			extension3.setDocumentPartitioner("__msdl_partitioning", partitioner);
			partitioner.connect(document);
		}

		document.addPositionCategory("SEMANTIC_HIGHLIGHT");
		document.addPositionUpdater(semanticHightlightUpdater);
		document.addPositionCategory("REFLECTION");
		document.addPositionUpdater(reflectionUpdater);
	}

	public void disconnect() {
		// After a disconnect the field is null, so a second call does nothing.
		if (partitioner != null)
			partitioner.disconnect();

		partitioner = null;		
	}

	
}
