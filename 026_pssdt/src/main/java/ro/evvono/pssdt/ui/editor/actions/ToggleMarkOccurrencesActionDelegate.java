/*
 * Menu action delegate that forwards to the active editor's ToggleMarkOccurrences action and keeps
 * the menu item's checked state equal to the markOccurrences boolean in the DVT plugin preference
 * store.
 */
package ro.evvono.pssdt.ui.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.actions.DVTEditorActionDelegate;

public class ToggleMarkOccurrencesActionDelegate extends DVTEditorActionDelegate {

	public void run(IAction action) {
		IAction retargetedAction=getActiveTextEditor().getAction(
				"ToggleMarkOccurrences" );
		if(retargetedAction != null)
			retargetedAction.run();
			
		// Read after the forwarded action runs so the check mark shows the flipped preference; if
		// the editor has no such action, this only resyncs the mark.
		action.setChecked(getCheckedStatus());
	}

	private boolean getCheckedStatus(){
		IPreferenceStore prefStore = DVTPlugin.getInstance().getPreferenceStore();
		return prefStore.getBoolean("markOccurrences");			
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		
		IPreferenceStore prefStore = DVTPlugin.getInstance().getPreferenceStore();
		boolean checked = prefStore.getBoolean("markOccurrences");
		
		action.setChecked(checked);
	}
}
