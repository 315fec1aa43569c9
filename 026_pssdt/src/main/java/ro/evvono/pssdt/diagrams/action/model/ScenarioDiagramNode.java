/*
 * A diagram node used by the scenario model that carries an inferred flag, fixed at construction,
 * and two display flags for locks/shares and inputs/outputs, which stay false until their setters
 * are called.
 */
package ro.evvono.pssdt.diagrams.action.model;

public class ScenarioDiagramNode extends ActionDiagramNode {
	
	private boolean isInferred;
	private boolean showLocksAndShares;
	private boolean showInputsAndOutputs;

	public ScenarioDiagramNode(String name, String path, ActionDiagramNode parent, NodeKind kind, boolean isInferred) {
		super(name, path, parent, kind);
		this.isInferred = isInferred;
	}
	
	/**
	 * There is no setter, so this value can differ only on a newly built node.
	 */
	public boolean isInferred() {
		return this.isInferred;
	}
	
	public boolean showLocksAndShares() {
		return showLocksAndShares;
	}

	public void setShowLocksAndShares(boolean showLocksAndShares) {
		this.showLocksAndShares = showLocksAndShares;
	}

	public boolean showInputsAndOutputs() {
		return showInputsAndOutputs;
	}

	public void setShowInputsAndOutputs(boolean showInputsAndOutputs) {
		this.showInputsAndOutputs = showInputsAndOutputs;
	}
	
	
}
