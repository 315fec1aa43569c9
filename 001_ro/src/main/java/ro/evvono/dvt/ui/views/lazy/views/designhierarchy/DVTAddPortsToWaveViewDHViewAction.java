/*
 * Adds the selected node's ports to the project's Wave editor. The inherited run does the path,
 * element and project checks. This class supplies port names for the signal-list route and PORTS
 * mode for the EmptyWaveformViewerUtils route.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * Adds the selected node's ports in the current Wave Diagram Viewer
 */
public class DVTAddPortsToWaveViewDHViewAction extends AbstractDVTAddToWaveViewFromViewsAction {

	public DVTAddPortsToWaveViewDHViewAction(TreePath treePath) {
		super("Add Ports", treePath);
	}

	@Override
	protected List<String> getSignalNames() {
		// When called from run, treePath and its element are already known to be non-null.
		return DVTVCDUtils.getPortNames(treePath.getNamedElement());
	}

	@Override
	protected void addToWave(WaveDiagramEditor wde, IRfNamedElement element, ElementPath elementPath,
			IProject project) {
		EmptyWaveformViewerUtils.getInstance().addElementToWave(wde, element, elementPath, AddToWaveMode.PORTS);
	}
}
