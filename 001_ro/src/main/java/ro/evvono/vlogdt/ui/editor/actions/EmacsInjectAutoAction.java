/*
 * Emacs action that runs the verilog-batch-inject-auto function on the editor's file through the
 * shared run logic.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

public class EmacsInjectAutoAction extends AbstractEmacsAutoAction {

	public EmacsInjectAutoAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super("verilog-batch-inject-auto", bundle, prefix, editor);
	}

}
