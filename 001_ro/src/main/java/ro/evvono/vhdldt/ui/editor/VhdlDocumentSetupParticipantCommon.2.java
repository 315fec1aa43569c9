package ro.evvono.vhdldt.ui.editor;

import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;

/**
 * Sets up a VHDL document with partitioning plus the semantic highlight, reflection and folding
 * position categories; keeps the partitioner it creates so releasePartitioner can disconnect it.
 */
public abstract class VhdlDocumentSetupParticipantCommon implements IDVTDocumentSetupParticipant {
	/**
	 * The partitioner
	 */
	protected FastPartitioner partitioner;
	
	@Override
	public void setup(IDocument document) {
	    // A null document is ignored here, whereas setupDocument called directly assumes a
	    // non-null document.
	    if (document==null)
	        return;
	    setupDocument(document);
	}
	
	@Override
	public void setupDocument(IDocument document) {
	    // -- SEMANTIC HIGHLIGHT -- category position and position updater
        DVTPositionUpdater semanticHighlightUpdater 
            = new DVTPositionUpdater("SEMANTIC_HIGHLIGHT");
        // -- REFLECTION -- category position and position updater
        DVTPositionUpdater reflectionPositionUpdater
            = new DVTPositionUpdater("REFLECTION"); 
        // -- FOLDING -- category position and position updater
        DefaultPositionUpdater foldingUpdater 
            = new DefaultPositionUpdater("__dvt_folding_position"); 
        
        // add partitioning of the document
        if (document instanceof IDocumentExtension3) {
            // Partitioning is installed only on documents supporting IDocumentExtension3; the
            // position categories below are added either way.
            IDocumentExtension3 docExtension = (IDocumentExtension3)document;

            // Each call creates a new partitioner and overwrites the field, so only the most
            // recent one can later be released.
            partitioner = new FastPartitioner(
                new VhdlPartitionScanner(),
                new String[] {
                        "__vhdl_sl_comment",
                        "__vhdl_ml_comment",
                        "__vhdl_literal",
                        "__vhdl_psl_code",
                        IDocument.DEFAULT_CONTENT_TYPE
                    });

            // The partitioner is registered under "__vhdl_partitioning", the same id the pair
            // matcher accessor and getEditorId use.
            docExtension.setDocumentPartitioner("__vhdl_partitioning", partitioner);
            // Connecting makes the partitioner compute partitions over the current document
            // content.
            partitioner.connect(document);
        }
        
        // add the position category and position updater for semantic highlighting
        document.addPositionCategory("SEMANTIC_HIGHLIGHT");
        document.addPositionUpdater(semanticHighlightUpdater);
        
        // add the position category and position updater for reflection
        document.addPositionCategory("REFLECTION");
        document.addPositionUpdater(reflectionPositionUpdater);
        
        // add position category and position updater for folding
        document.addPositionCategory("__dvt_folding_position");
        // The folding category name must match the one VhdlNonRuleBasedDamagerRepairer removes
        // positions from.
        document.addPositionUpdater(foldingUpdater);
	}
	
	/**
	 * Safe to call repeatedly: the field is cleared, so a second call does nothing.
	 */
	public void releasePartitioner() {
	    if (partitioner!=null)
	        partitioner.disconnect();
	    
	    partitioner = null;
	}
}
