/*
 * Wraps a plain file as editor input: its absolute path becomes a ParserPath owned by the
 * mixed-language batch project.
 */
package ro.evvono.vhdldt.ui.editor;

import java.io.File;

import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * Editor input for VHDL files
 * 
 */
public class VhdlFileEditorInput extends FileEditorInput {
    /**
     * Constructor
     * 
     * @param absoluteFile
     */
    public VhdlFileEditorInput(File absoluteFile) {
	// getAbsolutePath resolves a relative file against the working directory.
	super(new ParserPath(absoluteFile.getAbsolutePath()), RfMixedLangManager.BATCH_PROJECT);
    }
}
