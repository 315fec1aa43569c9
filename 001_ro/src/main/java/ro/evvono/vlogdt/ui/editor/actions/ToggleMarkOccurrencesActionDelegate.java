package ro.evvono.vlogdt.ui.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.actions.DVTEditorActionDelegate;

/**
 * Keeps the Toggle Mark Occurrences checked state in sync with the DVT preference
 */
public class ToggleMarkOccurrencesActionDelegate extends DVTEditorActionDelegate {

	/**
	 * Calls the editor's ToggleMarkOccurrences action
	 */
	public void run(IAction action) {
		// The real toggle is the editor's own action; if the editor does not provide it, only the
		// checked state is refreshed.
		IAction dvtAction = getActiveTextEditor().getAction("ToggleMarkOccurrences");
		if (dvtAction != null) {
			dvtAction.run();
		}

		// anyway update the checked status
		action.setChecked(getCheckedStatus());
	}

	/**
	 * @return status of markOccurrences - stored in DVT preferences !
	 */
	private boolean getCheckedStatus() {
		// enabled status is in DVT Preferences
		IPreferenceStore store = DVTPlugin.getInstance().getPreferenceStore();
		return store.getBoolean("markOccurrences");
	}

	/*
	 * Updates the enablement and syncs the checked state with the DVT preference
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// first call super to do the enablement
		super.selectionChanged(action, selection);

		// The preference store, not the action, is the source of truth; this keeps the checkbox in
		// step with changes made elsewhere.
		IPreferenceStore store = DVTPlugin.getInstance().getPreferenceStore();
		boolean enabled = store.getBoolean("markOccurrences");
		action.setChecked(enabled);
	}

}
