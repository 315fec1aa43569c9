/*
 * Prepares a document for the Vlog editor by installing a fast partitioner under
 * "__vlog_partitioning" and registering four position categories, each with its updater. setup
 * skips null documents and delegates to configureDocument. disconnect detaches the last
 * partitioner that was created.
 */
package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;

public abstract class VlogDocumentSetupParticipantCommon implements IDVTDocumentSetupParticipant {
	protected FastPartitioner partitioner;

	@Override
	public void setup(IDocument document) {
		if(document == null)
			return;

		configureDocument(document);
	}

	@Override
	public void configureDocument(IDocument document) {
		DVTPositionUpdater semanticUpdater = new DVTPositionUpdater("SEMANTIC_HIGHLIGHT");
		DVTPositionUpdater reflectionUpdater = new DVTPositionUpdater("REFLECTION");
		DefaultPositionUpdater foldingUpdater = new DefaultPositionUpdater("__dvt_folding_position");
		MacroPositionUpdater macroUpdater = new MacroPositionUpdater("__dvt_macro_position");

		// A partitioner is installed only on documents that support multiple partitionings; the
		// macro expand action reads content types from this partitioning.
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;

			partitioner = new FastPartitioner(
					new VlogPartitionScanner(),
					new String[] {
							"__vlog_sl_comment",
							"__vlog_ml_comment",
							"__vlog_literal",
							"__vlog_escaped_id",
							IDocument.DEFAULT_CONTENT_TYPE,
					});
			extension3.setDocumentPartitioner("__vlog_partitioning", partitioner);
			// Connecting after registration lets the partitioner scan the document's current text.
			partitioner.connect(document);

		}

		// Each category is added next to the updater of the same name, so positions stored in it
		// shift with edits.
		document.addPositionCategory("SEMANTIC_HIGHLIGHT");
		document.addPositionUpdater(semanticUpdater);
		document.addPositionCategory("__dvt_folding_position");
		document.addPositionUpdater(foldingUpdater);
		document.addPositionCategory("REFLECTION");
		document.addPositionUpdater(reflectionUpdater);
		document.addPositionCategory("__dvt_macro_position");
		document.addPositionUpdater(macroUpdater);
	}

	/**
	 * Clearing the field makes a second call do nothing. The field holds only the partitioner from
	 * the most recent configureDocument call.
	 */
	public void disconnect() {
		if(partitioner != null)
			partitioner.disconnect();

		partitioner = null;
	}
}
