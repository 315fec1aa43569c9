/*
 * Prepares a document for the PSS editor. setup ignores null and otherwise calls
 * addPositionCategories, which attaches a FastPartitioner under the "__pss_partitioning" id and
 * registers the semantic highlight, reflection and macro position categories. The partitioner is
 * kept in a field so disconnect can detach it later; a later addPositionCategories call overwrites
 * that field.
 */
package ro.evvono.pssdt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;

public abstract class PSSDocumentSetupParticipantCommon implements IDVTDocumentSetupParticipant {

	protected FastPartitioner partitioner;

	public void setup(IDocument document) {
		if (document == null) {
			return;
		}

		addPositionCategories(document);
	}

	public void addPositionCategories(IDocument document) {
		DVTPositionUpdater positionUpdaterSemanticHighlight = new DVTPositionUpdater("SEMANTIC_HIGHLIGHT");
		DVTPositionUpdater positionUpdaterReflection = new DVTPositionUpdater("REFLECTION");
		
		// Partitioning by id needs IDocumentExtension3. Other documents still get the categories,
		// but no partitioner, and the field is left unchanged.
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 docExtension = (IDocumentExtension3)document;

			// These are the legal content types the partition scanner may report, including the
			// default type also used by PSSPairMatcherAccessor.
			partitioner = new FastPartitioner(new PSSPartitionScanner(), new String[] { "__pss_sl_comment", "__pss_ml_comment",
					"__pss_literal", "__pss_expansion", "__pss_escaped_id",
					"__dftl_partition_content_type" });

			docExtension.setDocumentPartitioner("__pss_partitioning", partitioner);
			partitioner.connect(document);
		}

		document.addPositionCategory("SEMANTIC_HIGHLIGHT");
		document.addPositionUpdater(positionUpdaterSemanticHighlight);
		
		document.addPositionCategory("REFLECTION");
		document.addPositionUpdater(positionUpdaterReflection);

		document.addPositionCategory("__dvt_macro_position");
	}

	public void disconnect() {
		// The null check lets disconnect run before setup or a second time; either way the field
		// ends up null.
		if (partitioner != null) {
			partitioner.disconnect();
		}
		partitioner = null;
	}

}
