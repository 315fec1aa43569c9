/*
 * Menu delegate that toggles mark occurrences by running the active editor's ToggleMarkOccurrences
 * action, then keeps the menu item's check mark in step with the markOccurrences preference in the
 * DVT plugin's store.
 */
package ro.evvono.vhdldt.ui.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.actions.DVTEditorActionDelegate;

/**
 * Implementation for Toggle Mark Occurrences menu action 
 *
 */
public class ToggleMarkOccurrencesActionDelegate extends DVTEditorActionDelegate {
	
	@Override
	public void run(IAction action) {
		IAction delegateAction = getActiveTextEditor().getAction("ToggleMarkOccurrences");
		if (delegateAction != null) {
			delegateAction.run();
		}
		// The check state is read back from the preference instead of being flipped locally, so it
		// stays correct even when the editor has no such action.
		action.setChecked(getCheckedStatus());
	}
	
	/**
	 * Get preference for MARK OCCURRENCES from the DVT preference store
	 * 
	 * @return true: activated; false: deactivated
	 */
	private boolean getCheckedStatus() {
		IPreferenceStore store = DVTPlugin.getInstance().getPreferenceStore();
		
		return store.getBoolean("markOccurrences");
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Re-reading the preference on each selection change keeps the check mark current when the
		// value changes elsewhere.
		super.selectionChanged(action, selection);
	
		IPreferenceStore store = DVTPlugin.getInstance().getPreferenceStore();
		
		boolean checked = store.getBoolean("markOccurrences");
		action.setChecked(checked);
	}
}
