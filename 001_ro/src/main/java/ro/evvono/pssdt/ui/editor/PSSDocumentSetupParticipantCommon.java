package ro.evvono.pssdt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;

/**
 * Base document setup for PSS editors: installs the PSS partitioner and the position categories
 * that semantic highlighting and reflection rely on.
 */
public abstract class PSSDocumentSetupParticipantCommon implements IDVTDocumentSetupParticipant {


	protected FastPartitioner partitioner;

	@Override
	public void setup(IDocument document)
	{
		if (document == null) {
			return;
		}
		// Null documents are ignored here, but configure itself does not check for null.
		configureDocument(document);

	}
	
	/**
	 * Initializes the partitioning information associated with the given document. The content
	 * types listed must match every token name the scanner returns, or those partitions are
	 * unknown; categories must be registered before positions are added, as
	 * addPositionToCategory skips unregistered ones.
	 *
	 * @param document The document to be initialized
	 */
	@Override
	public void configureDocument(IDocument document) {
		final DVTPositionUpdater semanticHighlightUpdater = new DVTPositionUpdater("SEMANTIC_HIGHLIGHT"); //$NON-NLS-1$
		final DVTPositionUpdater reflectionUpdater = new DVTPositionUpdater("REFLECTION"); //$NON-NLS-1$
		// The partitioner is only installed on documents that support named partitionings; others
		// still get the position categories below.
		if (document instanceof IDocumentExtension3) {
		    IDocumentExtension3 extension3= (IDocumentExtension3) document;
		    partitioner = new FastPartitioner(
					new PSSPartitionScanner(),
		    		new String[] { "__pss_sl_comment", //$NON-NLS-1$
		    					   "__pss_ml_comment", //$NON-NLS-1$
									"__pss_literal", //$NON-NLS-1$
									"__pss_expansion", //$NON-NLS-1$
									"__pss_escaped_id", //$NON-NLS-1$
		    					   IDocument.DEFAULT_CONTENT_TYPE });
		    // Registered under the "__pss_partitioning" name, so callers must ask for partitions
		    // by that name, not the default partitioning.
		    extension3.setDocumentPartitioner("__pss_partitioning", partitioner); //$NON-NLS-1$
		    partitioner.connect(document);
		}
		
		document.addPositionCategory("SEMANTIC_HIGHLIGHT");	//$NON-NLS-1$
		document.addPositionUpdater(semanticHighlightUpdater);
		document.addPositionCategory("REFLECTION");			  //$NON-NLS-1$
		document.addPositionUpdater(reflectionUpdater);
		document.addPositionCategory("__dvt_macro_position"); //$NON-NLS-1$
		
	}	
	
	
	/**
	 * Disposes of the partitioner set up with this Document Setup Participant; futile unless
	 * {@link #configureDocument(IDocument) configureDocument} has run at least once before.
	 * Safe to call more than once: after the first call the partitioner field is null and nothing
	 * is disconnected again.
	 */
	public void release() {
		if (partitioner != null)
			partitioner.disconnect();
		partitioner = null;
	}	

}
