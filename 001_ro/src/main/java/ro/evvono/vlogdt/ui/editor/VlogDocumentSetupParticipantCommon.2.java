package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;

/**
 * This is the class that will initialize the document for Vlog files
 * 
 * The methods herein tell Eclipse how to set up the document for working with Vlog Files.
 * Currently it creates and registers a Vlog specific <code>FastPartitioner</code> and defines
 * position updaters for the document.
 *
 */
public abstract class VlogDocumentSetupParticipantCommon 
              implements IDVTDocumentSetupParticipant {

	/**
	 * Set only when the document supports IDocumentExtension3; otherwise it stays null.
	 */
	protected FastPartitioner partitioner;
	
    /* (non-Javadoc)
     * @see org.eclipse.core.filebuffers.IDocumentSetupParticipant#setup(org.eclipse.jface.text.IDocument)
     */
    @Override
    public void setup(IDocument document) {
		// Null documents are ignored instead of failing during setup.
		if(document == null)
			return;
		
        configureDocument(document);
    }
    
    /**
     * This method sets up the position categories and their updaters and also registers the <code>FastPartitioner</code>
     * to interpret the document partitions correctly, which enables the syntax highlighting and all those goodies
     * @param document the document that is being used
     */
    @Override
    public void configureDocument(IDocument document) {
    	//setup the updaters
        DVTPositionUpdater semanticUpdater = new DVTPositionUpdater("SEMANTIC_HIGHLIGHT");
        // Each updater handles only the category name passed to it, which must match the category
        // added below.
        DVTPositionUpdater reflectionUpdater = new DVTPositionUpdater("REFLECTION");
        // Folding positions use the stock updater, which shrinks and shifts; macro positions use
        // MacroPositionUpdater, which drops any position that is touched.
        DefaultPositionUpdater foldingUpdater = new DefaultPositionUpdater("__dvt_folding_position");
        MacroPositionUpdater macroUpdater = new MacroPositionUpdater("__dvt_macro_position");

        //setup the partitioner
         if (document instanceof IDocumentExtension3) {
         	// Partitioning is registered under its own name, so documents without this extension
         	// get no Verilog partitions.
         	IDocumentExtension3 docExt = (IDocumentExtension3)document;
         	// we create an instance of vlog fast partitioner
         	partitioner =
 	            new FastPartitioner(
 	                new VlogPartitionScanner(),
 	                new String[] {
 	                		"__vlog_sl_comment",
 	                		"__vlog_ml_comment",
 	                		"__vlog_literal",
 	                		"__vlog_escaped_id",
 	                		"__dftl_partition_content_type"
 	                });
         	
         	// The partitioner is attached under "__vlog_partitioning", the same ID getEditorId
         	// returns.
         	docExt.setDocumentPartitioner("__vlog_partitioning", partitioner);
         	// connect must follow registration so the initial partitioning covers the whole
         	// document.
         	partitioner.connect(document);
         }
         // setup the position categories
        document.addPositionCategory("SEMANTIC_HIGHLIGHT");
        document.addPositionUpdater(semanticUpdater);
        document.addPositionCategory("__dvt_folding_position");
        document.addPositionUpdater(foldingUpdater);
        document.addPositionCategory("REFLECTION");
        document.addPositionUpdater(reflectionUpdater);
        // Each category is added before its updater so the updater's positions can be stored.
        document.addPositionCategory("__dvt_macro_position");
        document.addPositionUpdater(macroUpdater);
    }

	/**
	 * Safe to call more than once; the field is cleared so a later setup starts fresh.
	 */
	public void disconnectPartitioner() {
		if (partitioner != null) {
			partitioner.disconnect();
		}
		partitioner = null;
	}
}
