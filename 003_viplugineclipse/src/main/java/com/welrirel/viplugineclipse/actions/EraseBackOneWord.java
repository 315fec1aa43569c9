/*
 * In insert or replace mode, deletes back to the previous word. It runs the word-back motion,
 * selects the span the caret crossed and executes a selection delete on it. Other modes are left
 * untouched.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.command.actions.delete.DeleteSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveWordBack;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.jface.action.Action;

public class EraseBackOneWord extends Action {

	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.EraseBackOneWord";
	
	public EraseBackOneWord() {
		super();
		setActionDefinitionId(ACTIONID);
	}
	
	@Override
	public void run() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return;
		}
		if (layer.isInInsertMode() || layer.isInReplaceMode()) {
			// The caret must be read before the motion, because the motion moves it and the new
			// position becomes the start.
			int end = layer.getEditor().getCaretPosition();
			new MoveWordBack(1, false).execute();
			int start = layer.getEditor().getCaretPosition();
			// If the motion leaves the caret where it was, length is 0 and the selection is empty.
			int length = end - start;
			layer.getSelectionManager().setInternalSelection(start, length);
			new DeleteSelection("1", false).execute();
		}
	}
}
