package ro.evvono.dvt.diagrams.klay;

import de.cau.cs.kieler.core.alg.IKielerProgressMonitor;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.kiml.IGraphLayoutEngine;
import de.cau.cs.kieler.kiml.LayoutMetaDataService;
import de.cau.cs.kieler.kiml.RecursiveGraphLayoutEngine;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.service.util.ProgressMonitorAdapter;
import de.cau.cs.kieler.klay.layered.properties.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utility class used for applying KLay layout to KLayout diagrams
 */
public enum KLayDiagramLayout {

	/**
	 * The instance
	 */
	INSTANCE;

	//////////////////////////////////////////////////////////////////////////////////
	// FIELDS
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * The main Klay engine
	 */
	private final IGraphLayoutEngine KLAY_LAYOUT_ENGINE;

	//////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////////////////////////////////////////////////////

	private KLayDiagramLayout() {

		// Create the engine
		KLAY_LAYOUT_ENGINE = new RecursiveGraphLayoutEngine();
	}

	//////////////////////////////////////////////////////////////////////////////////
	// LAYOUT
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * Apply KLay layout to the nodes -> edges diagram layout
	 * 
	 * @param n
	 *            the root node
	 * @param seed
	 *            custom seed
	 * @param monitor
	 */
	public void layout(KNode n, int seed, IProgressMonitor monitor) {

		if (n == null) {
			return;
		}

		try {

			// Wrap the progress monitor for KLay
			IKielerProgressMonitor progressMonitor = new ProgressMonitorAdapter(monitor);

			// layout KGraph
			applyRandomSeed(n, seed);
			// The seed is applied to every node before layout so repeated runs with the same seed
			// give the same placement.
			KLAY_LAYOUT_ENGINE.layout(n, progressMonitor);
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.LAYOUT_ENGINE, "Total layout time ",
					progressMonitor.getExecutionTime(), "s");

		} finally {

			// Clear the instance pool ...
			LayoutMetaDataService.getInstance().getAlgorithmData().stream()
					.forEach(ad -> ad.getInstancePool().clear());
		}
	}

	/**
	 * Used for applying a custom random seed
	 */
	private void applyRandomSeed(final KNode node, final Integer seed) {

		if (node == null) {
			return;
		}

		// Set the seed of current node
		node.getData(KShapeLayout.class).setProperty(Properties.RANDOM_SEED, seed);

		// Set the seed of all the children nodes
		for (KNode child : node.getChildren()) {
			applyRandomSeed(child, seed);
		}
	}
}
