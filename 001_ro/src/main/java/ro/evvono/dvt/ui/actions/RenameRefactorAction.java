package ro.evvono.dvt.ui.actions;

import java.util.ResourceBundle;

import ro.evvono.dvt.ui.editor.DVTEditor;

public class RenameRefactorAction {

	/**
	 * The bundle, prefix and editor arguments are accepted but not stored, so constructing this
	 * action has no effect beyond creating the object.
	 */
	public RenameRefactorAction(ResourceBundle bundle, String prefix, DVTEditor editor) {
	}
}
