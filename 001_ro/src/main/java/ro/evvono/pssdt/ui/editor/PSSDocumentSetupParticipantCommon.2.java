package ro.evvono.pssdt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;

public abstract class PSSDocumentSetupParticipantCommon implements IDVTDocumentSetupParticipant {
	protected FastPartitioner partitioner;

	@Override
	public void setup(IDocument document) {
		if (document == null)
			return;

		setupDocument(document);
	}

	/**
	 * Initializes the partitioning information associated with the given document.
	 *
	 * @param document The document to be initialized
	 */
	@Override
	public void setupDocument(IDocument document) {
		DVTPositionUpdater UPDATER_SEMANTIC = new DVTPositionUpdater("SEMANTIC_HIGHLIGHT");
		DVTPositionUpdater REFLECTION_UPDATER = new DVTPositionUpdater("REFLECTION");

		// Documents without partitioning support still get the position categories below.
		if (document instanceof IDocumentExtension3) {
			//Create the partitioner.
			PSSPartitionScanner pss = new PSSPartitionScanner();
			// The content types listed must match every token name the scanner returns, or those
			// partitions are unknown.
			partitioner = new FastPartitioner(pss, new String[] { "__pss_sl_comment",
				"__pss_ml_comment", "__pss_literal",
				"__pss_expansion", "__pss_escaped_id",
				IDocument.DEFAULT_CONTENT_TYPE });

			//Install the partitioner in the document.
			((IDocumentExtension3) document).setDocumentPartitioner("__pss_partitioning", partitioner);
			partitioner.connect(document);
		}

		// Categories must be registered before positions are added; addPositionToCategory skips
		// unregistered ones.
		document.addPositionCategory("SEMANTIC_HIGHLIGHT");
		document.addPositionUpdater(UPDATER_SEMANTIC);

		document.addPositionCategory("REFLECTION");
		document.addPositionUpdater(REFLECTION_UPDATER);

		document.addPositionCategory("__dvt_macro_position");
	}

	/**
	 * Disposes of the partitioner set up with this Document Setup Participant.
	 * <br><br>
	 * This method call is futile unless {@link #setupDocument(IDocument) setupDocument} has
	 * been executed at least once before.
	 */
	public void disposePartitioner() {
		// Reset to null even when there is no partitioner, so repeated calls are harmless.
		if (partitioner != null) {
			partitioner.disconnect();
		}
		partitioner = null;
	}

}
