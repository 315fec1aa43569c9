package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.IDocument;

/**
 * Verilog AMS editor
 */
public class VlogAmsEditor extends VlogEditor {

    /**
     * Constructor
     * 
     * @param document
     */
    public VlogAmsEditor(IDocument document) {
        // All behaviour comes from VlogEditor; this type only gives the AMS editor its own class.
        super(document);
    }

}
