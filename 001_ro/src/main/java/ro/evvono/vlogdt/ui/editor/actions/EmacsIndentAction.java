/*
 * Emacs action that runs the verilog-batch-indent function on the editor's file through the shared
 * run logic.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

public class EmacsIndentAction extends AbstractEmacsAutoAction {

	public EmacsIndentAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super("verilog-batch-indent", bundle, prefix, editor);
	}

}
