/*
 * Forwards the command to the active text editor's action registered as EmacsIndent, and does
 * nothing without one.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.ui.editor.actions.DVTEditorActionDelegate;

public class EmacsIndentActionDelegate extends DVTEditorActionDelegate {

	@Override
	public void run(IAction action) {
		if (getActiveTextEditor() == null)
			return;

		getActiveTextEditor().getAction("EmacsIndent").run();
	}

}
