/*
 * In insert or replace mode, passes "<<" to the shared BufferEvaluator. In every other mode it
 * instead scrolls half a page down, repeated by any count in the command Buffer, and keeps a
 * visual selection following the caret.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.Buffer;
import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.HalfPageDown;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.jface.action.Action;

public class EraseOneLevelOfIndentation extends Action {

	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.EraseOneLevelOfIndentation";
	
	public EraseOneLevelOfIndentation() {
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
            BufferEvaluator.getInstance().appendAndEval("<<");
		}
		else {
			int counter = 1;
			// The pending command text is used as a count. Empty text keeps 1 and "3" gives 3,
			// while text parseInt rejects, such as "3d", is ignored and also leaves 1.
			if (Buffer.getInstance().getCommand().length() > 0) {
				try {
					counter = Integer.parseInt(Buffer.getInstance().getCommand());
				}
				catch (NumberFormatException e) {
					/* ignore */
				}
			}
			new HalfPageDown(counter).execute();
			// After the move, a visual selection is stretched to the new caret position.
			if (layer.isInAnyVisualMode()) {
				layer.getSelectionManager().updateVisualSelection(
						layer.getEditor().getCaretPosition());
			}
		}
	}
}
