/*
 * Emacs action that runs the verilog-batch-auto function on the editor's file through the shared
 * run logic.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

public class EmacsAutoAction extends AbstractEmacsAutoAction {

	public EmacsAutoAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super("verilog-batch-auto", bundle, prefix, editor);
	}
	
}
