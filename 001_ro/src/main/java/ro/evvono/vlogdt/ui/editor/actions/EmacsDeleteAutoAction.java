/*
 * Emacs action that runs the verilog-batch-delete-auto function on the editor's file through the
 * shared run logic.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

public class EmacsDeleteAutoAction extends AbstractEmacsAutoAction {

	public EmacsDeleteAutoAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super("verilog-batch-delete-auto", bundle, prefix, editor);
	}
}
