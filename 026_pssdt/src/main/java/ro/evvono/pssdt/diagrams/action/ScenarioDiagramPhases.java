package ro.evvono.pssdt.diagrams.action;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.pssdt.diagrams.action.draw.ActionDiagramDrawConverter;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramScene;
import ro.evvono.pssdt.diagrams.action.klay.ActionDiagramKLayConverter;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramNode;

/**
 * Phases for the scenario diagram.
 */
public class ScenarioDiagramPhases extends DPhases {

	/**
	 * Create the scene containing the prepared graph.
	 *
	 * @param input
	 *            the input
	 * @param monitor
	 *            the monitor
	 * @return the scene
	 */
	public static DActionDiagramScene createScene(final KNode input, DProgressMonitor monitor) {
		// The monitor is used without a null check, so callers must supply one.
		DPhases.checkNotNull(input);

		monitor.subTask("Converting to scene");
		return ActionDiagramDrawConverter.INSTANCE.convert(input);
	}

	/**
	 * Collects the information about the action and converts to a prepared k graph.
	 *
	 * @param input
	 *            the input
	 * @param monitor
	 *            the monitor
	 * @return the k node
	 * @throws DCanceledException
	 *             the exception
	 */
	public static KNode createKNode(final ScenarioDiagram input, final DProgressMonitor monitor)
			throws DCanceledException {
		DPhases.checkNotNull(input);

		monitor.subTask("Collecting information");
		// The same bundle is used both to build the model root and to convert it to KLay, so both
		// steps see the same flags.
		ADPreferenceBundle bundle = input.getPreferenceBundle();
		ActionDiagramNode root = input.getModel().createRoot(input.getInstance(), bundle);

		// The node action map may be null when no node action has ever been added. It is passed on
		// unchanged.
		return ActionDiagramKLayConverter.INSTANCE.convertScenarioRoot(root, bundle, input.getIndividualNodeActions(),
				monitor);
	}
}
