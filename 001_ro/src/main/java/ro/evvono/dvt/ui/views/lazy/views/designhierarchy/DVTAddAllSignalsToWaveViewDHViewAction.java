/*
 * Adds every signal under the selected Design Hierarchy node to the project's Wave editor. run
 * repeats the base class checks in the same order, resolving the element path, the named element
 * and then the project, and returns quietly when any of them is missing. It then either takes the
 * EmptyWaveformViewerUtils route in ALL_SIGNALS mode or hands the whole element path to the
 * factory.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * Adds all signals under the selected node into the Wave Diagram editor
 */
public class DVTAddAllSignalsToWaveViewDHViewAction extends AbstractDVTAddToWaveViewFromViewsAction {

	public DVTAddAllSignalsToWaveViewDHViewAction(TreePath treePath) {
		super("Add All Signals", treePath);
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

		final IRfSingleLangProject rfProject = element.getRfProject();
		// The project comes from the element's own project if it has one, and otherwise from the
		// VCD utilities.
		IProject project = rfProject != null ? rfProject.getProject()
				: DVTVCDUtils.getInstance().getProject();
		if (project == null) {
			return;
		}
		WaveDiagramEditor wde = DVTWaveViewIDEFactory.getInstance().getEditor(project);
		if (EmptyWaveformViewerUtils.isSupported(wde)) {
			addToWave(wde, element, elementPath, project);
		} else {
			if (wde == null) {
				return;
			}
			// This adds the whole path rather than a list of named children, so no signal names
			// are needed.
			DVTWaveViewIDEFactory.getInstance().addPathToWave(elementPath);
		}
	}

	@Override
	protected List<String> getSignalNames() {
		// This class's run never reads this value.
		return null;
	}

	@Override
	protected void addToWave(WaveDiagramEditor wde, IRfNamedElement element, ElementPath elementPath, IProject project) {
		EmptyWaveformViewerUtils.getInstance().addElementToWave(wde, element, elementPath, AddToWaveMode.ALL_SIGNALS);
	}
}
