/*
 * Toggles mark occurrences by running the active text editor's own ToggleMarkOccurrences action,
 * then keeps this action's check mark matched to the markOccurrences preference.
 */
package ro.evvono.edt.base.ui.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.actions.DVTEditorActionDelegate;

public class ToggleMarkOccurrencesActionDelegate extends DVTEditorActionDelegate {
    public void run(IAction action) {
        // invoke the action defined in the standard text editor
        IAction delegateAction = getActiveTextEditor().getAction("ToggleMarkOccurrences");
        // Editors without that action are skipped, but the check state is still refreshed.
        if (delegateAction != null)
            delegateAction.run();

        // update the action's state
        action.setChecked(getCheckedStatus());
    }

    private boolean getCheckedStatus() {
        IPreferenceStore store = DVTPlugin.getInstance().getPreferenceStore();
        return store.getBoolean("markOccurrences");
    }

    /**
     * Re-reads the preference on each selection change so the check mark follows changes made
     * elsewhere.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        IPreferenceStore store = (DVTPlugin.getInstance()).getPreferenceStore();
        boolean checked = store.getBoolean("markOccurrences");
        action.setChecked(checked);
    }
}
