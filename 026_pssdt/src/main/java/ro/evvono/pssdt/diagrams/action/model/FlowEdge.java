/*
 * Edge subclass that fixes the kind to FLOW, with no label.
 */
package ro.evvono.pssdt.diagrams.action.model;

public class FlowEdge extends ActionDiagramEdge {

	public FlowEdge(ActionDiagramNode source, ActionDiagramNode destination) {
		super(source, destination, null, ActionDiagramEdge.EdgeKind.FLOW);
	}
	
}
