/*
 * Runs the editor's own mark-occurrences toggle and sets the menu action's checked state from the
 * "markOccurrences" preference, both after a toggle and on each selection change.
 */
package ro.evvono.msdldt.ui.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.actions.DVTEditorActionDelegate;

/**
 * 
 * Toggles mark occurrences in the active editor and keeps the action's
 * checked state in sync with the preference.
 * 
 */
public class ToggleMarkOccurrencesActionDelegate extends DVTEditorActionDelegate {

	@Override
	public void run(IAction action) {

		IAction toggleMarkOccurrencesAction = getActiveTextEditor().getAction(
				"ToggleMarkOccurrences");
		// If the active editor has no action under this id, the toggle is skipped and only the
		// checked state is refreshed.
		if (toggleMarkOccurrencesAction != null) {
			toggleMarkOccurrencesAction.run();
		}

		// The preference is read after the toggle runs, so the check mark shows the new value.
		action.setChecked(getCheckedStatus());
	}

	private boolean getCheckedStatus() {
		IPreferenceStore store = DVTPlugin.getInstance().getPreferenceStore();
		return store.getBoolean("markOccurrences");
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);

		IPreferenceStore store = DVTPlugin.getInstance().getPreferenceStore();
		boolean markOccurences = store.getBoolean("markOccurrences");
		// This keeps the check mark in step when the preference was changed elsewhere.
		action.setChecked(markOccurences);

	}

}
