/*
 * Activity diagram node that can point back to the action or statement block it was drawn from,
 * through an element path and a source marker set after construction.
 */
package ro.evvono.pssdt.diagrams.action.model;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfStruct;

public class ActivityDiagramNode extends ActionDiagramNode {

	private RfElementPath actionElementPath; // either an action or a block
	/**
	 * True only after setAction with a compound action; setBlock resets it to false.
	 */
	private boolean isCompoundAction;

	protected ActivityDiagramNode(String name, ActionDiagramNode parent,
			NodeKind kind) {
		super(name, null, parent, kind);
	}

	protected void setAction(RfStruct action) {
		// Structs failing isAction(false) are ignored, leaving the node without a path or marker.
		if (action == null || !action.isAction(false)) {
			return;
		}
		this.actionElementPath = RfElementPath.path(action);
		isCompoundAction = action.isCompoundAction();
		setSourceMarker(GoToInfo.sourceOf(action));
	}

	protected void setBlock(RfBlock block) {
		if(block == null) {
			return;
		}
		this.actionElementPath = RfElementPath.path(block);
		isCompoundAction = false;
		setSourceMarker(GoToInfo.sourceOf(block));
	}
	
	public RfElementPath getActionElementPath() {
		return actionElementPath;
	}

	public boolean isCompoundAction() {
		return isCompoundAction;
	}
	
	
}
