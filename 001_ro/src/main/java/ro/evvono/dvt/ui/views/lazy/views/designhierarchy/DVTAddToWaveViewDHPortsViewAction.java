package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Action that adds the given signals of the selected node to the current Wave editor.
 */
public class DVTAddToWaveViewDHPortsViewAction extends AbstractDVTAddToWaveViewFromViewsAction {

	/**
	 * the list of children names that we have to add in the Wave editor
	 */
	private List<String> signalNames;

	/**
	 * CTOR
	 * 
	 * @param treePath
	 *            {@link TreePath} from the root to the selected node
	 * @param signalNames
	 *            see {@link #signalNames}
	 */
	public DVTAddToWaveViewDHPortsViewAction(TreePath treePath, List<String> signalNames) {
		// A null label leaves the action with no text, so it suits callers that only invoke run().
		super(null, treePath);
		this.signalNames = signalNames;
	}

	@Override
	protected List<String> getSignalNames() {
		return signalNames;
	}

	/**
	 * Empty on purpose here: when the empty viewer handles the editor, nothing is added, and
	 * signalNames is used only on the fallback path.
	 */
	@Override
	protected void addToWave(WaveDiagramEditor wde, IRfNamedElement element, ElementPath elementPath,
			IProject project) {
	}
}
