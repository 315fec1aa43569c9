package ro.evvono.pssdt.diagrams.action.model;

/**
 * Model class representing edges in the Action Diagram.
 * 
 */
public class ActionDiagramEdge implements IActionDiagramElement {

	/**
	 * Kind of an Edge.
	 */
	public enum EdgeKind {
		FLOW, DATA
	}

	private ActionDiagramNode source;
	private ActionDiagramNode destination;
	private EdgeKind kind;
	private String label;

	/**
	 * Constructs an Action Diagram Edge
	 * 
	 * @param source where edge starts
	 * @param destination where the edge ends
	 * @param label an edge can have a label
	 * @param kind an {@link EdgeKind} value
	 */
	public ActionDiagramEdge(ActionDiagramNode source, ActionDiagramNode destination, String label, EdgeKind kind) {
		this.source = source;
		this.destination = destination;
		this.label = label;
		this.kind = kind;
	}

	/**
	 * @return edge source
	 */
	public ActionDiagramNode getSource() {
		return source;
	}

	/**
	 * @return edge destination
	 */
	public ActionDiagramNode getDestination() {
		return destination;
	}

	/**
	 * @return edge kind
	 */
	public EdgeKind getKind() {
		return kind;
	}

	@Override
	public String getIdentifier() {
		// Unlabelled edges share the identifier "NONE", so it does not tell edges apart.
		return (label != null) ? label : "NONE";
	}

	/**
	 * @return edge label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return true if this is a flow edge, false in not
	 */
	public boolean isFlowEdge() {
		// A null kind is neither flow nor data.
		if (kind == EdgeKind.FLOW)
			return true;
		return false;
	}

	/**
	 * @return true if this is a data edge, false in not
	 */
	public boolean isDataEdge() {
		if (kind == EdgeKind.DATA)
			return true;
		return false;
	}

}
