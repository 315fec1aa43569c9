/*
 * Base for vi commands. The constructor captures the current layer and its editor, document and
 * selection manager, so a command acts on the layer that was current when it was created.
 * Subclasses implement execute. saveUndo defaults to false, and a plain boolean flag can be set
 * and read by callers.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.SelectionManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

public abstract class Command {
	protected EditorImplementation editor;
	protected DocumentAdapter document;
	protected SelectionManager selectionManager;
	protected ViLayer viLayer;
	
	protected boolean flag = false;

	public Command() {
		viLayer = ViLayerManager.getInstance().getCurrentLayer();
		editor = viLayer.getEditor();
		document = viLayer.getDocument();
		selectionManager = viLayer.getSelectionManager();
	}
	
	public abstract void execute();
	public boolean saveUndo() {
		return false;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public boolean getFlag() {
		return this.flag;
	}
}
