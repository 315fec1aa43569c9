package ro.evvono.vhdldt.ui.editor;

import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;

/**
 * Participant for setting the various needed regions.
 */
public abstract class VhdlDocumentSetupParticipantCommon implements IDVTDocumentSetupParticipant {

	@Override
	public void setup(IDocument document) {
		// A null document is ignored rather than configured.
		if (document == null) {
			return;
		}
		configureDocument(document);
	}

	/** Partitioner instance. */
	protected FastPartitioner partitioner;

	@Override
	public void configureDocument(IDocument document) {
		// The category names given to these updaters must match the addPositionCategory calls
		// below.
		DVTPositionUpdater semanticHighlighPositionUpdater = new DVTPositionUpdater("SEMANTIC_HIGHLIGHT"); //$NON-NLS-1$
		DVTPositionUpdater reflectionPositionUpdater = new DVTPositionUpdater("REFLECTION"); //$NON-NLS-1$
		DefaultPositionUpdater foldingPositionUpdater = new DefaultPositionUpdater("__dvt_folding_position"); //$NON-NLS-1$

		// set up the partitioning
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			// The legal content types must cover every token type VhdlPartitionScanner returns,
			// including the default type for code.
			partitioner = new FastPartitioner(new VhdlPartitionScanner(),
					new String[] { "__vhdl_sl_comment", "__vhdl_ml_comment", "__vhdl_literal", "__vhdl_psl_code", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							IDocument.DEFAULT_CONTENT_TYPE });
			// Registered under "__vhdl_partitioning", the same id that getPartitioningId returns
			// and the partition scanner queries.
			extension3.setDocumentPartitioner("__vhdl_partitioning", partitioner); //$NON-NLS-1$
			partitioner.connect(document);
		}

		// Setup highlight's position updater
		document.addPositionCategory("SEMANTIC_HIGHLIGHT"); //$NON-NLS-1$
		document.addPositionUpdater(semanticHighlighPositionUpdater);
		// set up reflection position updater
		document.addPositionCategory("REFLECTION"); //$NON-NLS-1$
		document.addPositionUpdater(reflectionPositionUpdater);
		// set up folding position updater
		document.addPositionCategory("__dvt_folding_position"); //$NON-NLS-1$
		document.addPositionUpdater(foldingPositionUpdater);
	}

	/**
	 * Disconnects and releases the partitioner.
	 */
	public void disconnect() {
		// Safe to call more than once; the field is cleared so a later call does nothing.
		if (partitioner != null) {
			partitioner.disconnect();
		}
		partitioner = null;
	}

}
