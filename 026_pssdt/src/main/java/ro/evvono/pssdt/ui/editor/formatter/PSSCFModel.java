/*
 * PSS code model that passes true as the base model's first flag and forwards both first-line
 * indent settings.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;

/**
 * The PSS code model.
 */
public class PSSCFModel extends CFModel {

	public PSSCFModel(boolean indentFirstLine, int firstLineIndent) {
		super(true, indentFirstLine, firstLineIndent);
	}

}
