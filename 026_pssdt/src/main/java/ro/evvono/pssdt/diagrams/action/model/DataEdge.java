/*
 * Edge subclass that fixes the kind to DATA and keeps the caller's label.
 */
package ro.evvono.pssdt.diagrams.action.model;

public class DataEdge extends ActionDiagramEdge {

	public DataEdge(ActionDiagramNode source, ActionDiagramNode destination,
			String label) {
		super(source, destination, label, ActionDiagramEdge.EdgeKind.DATA);
	}
	
}
