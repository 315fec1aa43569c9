package ro.evvono.pssdt.diagrams.action.model;

import ro.evvono.pssdt.model.reflection.RfStruct;

/**
 * Node that stores additional information if the diagram displays the activity of an action.
 */
public class ActivityDiagramContainerNode extends ActivityDiagramNode {

	private ActivityDiagramNode activityRoot;

	/**
	 * Constructor for action activity diagram node for an {@link RfStruct} action. This node will
	 * have the name of the action.
	 * 
	 * @param action the activity's action
	 */
	protected ActivityDiagramContainerNode(RfStruct action) {
		// Always created as an ACTION node with no path; getPath then returns an empty string.
		super(action.getName(), null, ActionDiagramNode.NodeKind.ACTION);
		setAction(action);
	}

	/**
	 * Sets the activity's root node.
	 * 
	 * @param root the activity's root node (specifies the starting node of the activity)
	 */
	protected void setActivityRootNode(ActivityDiagramNode root) {
		// This may stay null; the converter then treats the activity as having no inner nodes.
		activityRoot = root;
	}

	/**
	 * Returns the root node of the activity.
	 * 
	 * @return the {@link ActivityDiagramNode} that represents the beginning of the activity
	 */
	public ActivityDiagramNode getActivityRootNode() {
		return activityRoot;
	}

}
