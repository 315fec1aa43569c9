package ro.evvono.pssdt.diagrams.action;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.pssdt.diagrams.action.draw.ActionDiagramDrawConverter;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramScene;
import ro.evvono.pssdt.diagrams.action.klay.ActionDiagramKLayConverter;
import ro.evvono.pssdt.diagrams.action.model.ActivityDiagramContainerNode;
import ro.evvono.pssdt.diagrams.action.model.ActivityDiagramModel;

/**
 * Phases for the activity diagram.
 */
public class ActivityDiagramPhases extends DPhases {

	/**
	 * Create the scene containing the prepared graph.
	 *
	 * @param input
	 *            the input
	 * @param monitor
	 *            the monitor
	 * @return the scene
	 */
	public static DActionDiagramScene createScene(final KNode input, final DProgressMonitor monitor) {
		// The monitor is used without a null check, so callers must supply one.
		DPhases.checkNotNull(input);

		monitor.subTask("Converting to scene");
		return ActionDiagramDrawConverter.INSTANCE.convert(input);
	}

	/**
	 * Collects the information about the action and converts to a prepared kgraph.
	 *
	 * @param input
	 *            the input
	 * @param monitor
	 *            the monitor
	 * @return the k node
	 * @throws DCanceledException
	 *             if the chain was interrupted
	 */
	public static KNode createKNode(final ActivityDiagram input, final DProgressMonitor monitor)
			throws DCanceledException {
		DPhases.checkNotNull(input);

		monitor.subTask("Collecting information");
		// The model is collected first. The preference bundle is applied only when converting to
		// the KLay graph, so the same model can be shown with different flags.
		ActivityDiagramContainerNode root = ActivityDiagramModel.INSTANCE.createRoot(input);

		// This can throw DCanceledException when the monitor is cancelled during conversion.
		KNode result = ActionDiagramKLayConverter.INSTANCE.convertActivityContainer(root, input.getPreferenceBundle(),
				monitor);

		return result;
	}
}
