package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * Abstract class for actions that add nodes in the current opened Wave editor in the Waves Viewer. Related to nodes from
 * Design Hierarchy and Ports Views.
 */
public abstract class AbstractDVTAddToWaveViewFromViewsAction extends Action {

	/**
	 * Path from the tree root to the selected node.
	 */
	protected TreePath treePath;

	/**
	 * CTOR
	 * 
	 * @param text
	 *            label
	 * @param treePath
	 *            {@link TreePath} from the root to the selected node
	 */
	protected AbstractDVTAddToWaveViewFromViewsAction(String text, TreePath treePath) {
		super(text);
		this.treePath = treePath;
	}

	@Override
	public void run() {
		if (treePath == null) {
			return;
		}

		ElementPath elementPath = TreePathUtils.toElementPath(treePath);
		if (elementPath == null) {
			return;
		}
		IRfNamedElement element = treePath.getNamedElement();
		if (element == null) {
			return;
		}

		// The element's own project wins; the viewer's project is used only when the element has
		// no reflection project.
		final IRfSingleLangProject rfProject = element.getRfProject();
		IProject project = rfProject != null ? rfProject.getProject()
				: DVTVCDUtils.getInstance().getProject();
		if (project == null) {
			return;
		}

		WaveDiagramEditor wde = DVTWaveViewIDEFactory.getInstance().getEditor(project);
		// The check runs before the null check on the editor, so a null editor can still go
		// through addToWave if isSupported accepts it.
		if (EmptyWaveformViewerUtils.isSupported(wde)) {
			addToWave(wde, element, elementPath, project);
		} else {
			if (wde == null) {
				return;
			}
			// Subclasses may return null here; the fallback path passes it to addSignalsToEditor
			// unchanged.
			List<String> childrenNames = getSignalNames();
			// The raw List matches what getSignalWrappers returns and is handed on without type
			// checks.
			List waveSignals = DVTVCDUtils.getSignalWrappers(wde);
			DVTWaveViewIDEFactory.getInstance().addSignalsToEditor(wde, elementPath, childrenNames, waveSignals);
		}
	}

	/**
	 * @return the names of the children that we have to add
	 */
	protected abstract List<String> getSignalNames();

	/**
	 * Adds the element to the Wave editor when it is handled by {@link EmptyWaveformViewerUtils}.
	 */
	protected abstract void addToWave(WaveDiagramEditor wde, IRfNamedElement element,
			ElementPath elementPath, IProject project);
}
