/*
 * Lets an insert-mode key add indentation by passing the two-character command ">>" to the shared
 * BufferEvaluator, which evaluates it as typed command text. In any mode other than insert or
 * replace the action does nothing.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.jface.action.Action;

public class AddOneLevelOfIndentation extends Action {

	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.AddOneLevelOfIndentation";
	
	public AddOneLevelOfIndentation() {
		super();
		// Setting the definition id ties this action to the command id, so key bindings for that
		// command reach run().
		setActionDefinitionId(ACTIONID);
	}
	
	@Override
	public void run() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return;
		}
		if (layer.isInInsertMode() || layer.isInReplaceMode()) {
            BufferEvaluator.getInstance().appendAndEval(">>");
		}
	}
}
