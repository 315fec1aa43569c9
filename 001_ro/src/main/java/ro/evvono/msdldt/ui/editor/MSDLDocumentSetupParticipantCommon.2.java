package ro.evvono.msdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.DVTPositionUpdater;
import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;

public abstract class MSDLDocumentSetupParticipantCommon implements IDVTDocumentSetupParticipant {
    protected FastPartitioner partitioner;

    public MSDLDocumentSetupParticipantCommon() {
        super();
    }

    @Override
    public void setup(IDocument document) {
        // A null document is ignored instead of configured.
        if (document == null) {
            return;
        }

        configureDocument(document);
    }

    @Override
    public void configureDocument(IDocument document) {
        // Set up our position updaters.

        // For syntax highlighting.
        DVTPositionUpdater hlUpdater = new DVTPositionUpdater("SEMANTIC_HIGHLIGHT");

        // For reflection positions.
        DVTPositionUpdater reflUpdater = new DVTPositionUpdater("REFLECTION");

        // Set up document partitioning.
        if (document instanceof IDocumentExtension3) {
            IDocumentExtension3 extension3 = (IDocumentExtension3) document;

            // The content types listed must match the token names returned by
            // MSDLPartitionScanner.
            partitioner = new FastPartitioner(new MSDLPartitionScanner(), new String[] {
                    "__msdl_sl_comment",
                    "__msdl_ml_comment",
                    "__msdl_literal",
                    "__msdl_literal_interpol",
                    IDocument.DEFAULT_CONTENT_TYPE
            });

            // The partitioning name must match what the editor reports from getEditorId.
            extension3.setDocumentPartitioner(
                    "__msdl_partitioning", partitioner);

            partitioner.connect(document);
        }

        // Add in our position updaters.
        document.addPositionCategory("SEMANTIC_HIGHLIGHT");
        document.addPositionUpdater(hlUpdater);
        document.addPositionCategory("REFLECTION");
        document.addPositionUpdater(reflUpdater);
    }

    /**
     * Safe to call repeatedly: the field is cleared whether or not a partitioner was connected.
     */
    public void disconnectPartitioner() {
        if (partitioner != null) {
            partitioner.disconnect();
        }
        partitioner = null;
    }

}
