package ro.evvono.vhdldt.ui.editor;

import java.io.File;

/**
 * Editor input for VHDL files
 * 
 */
public class VhdlFileEditorInput {
    /**
     * Constructor
     * 
     * @param absoluteFile
     */
    public VhdlFileEditorInput(File absoluteFile) {
    }
}
