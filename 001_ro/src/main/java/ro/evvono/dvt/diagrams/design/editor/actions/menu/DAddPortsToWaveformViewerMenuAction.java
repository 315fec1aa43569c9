/*
 * Context menu action that adds the ports of the first selected instance gate to the waveform
 * viewer. Visibility and enablement only require that the first selection adapts to an
 * NLInstanceGate, and the gate kind is not checked. run resolves the gate path. When supported, it
 * takes the empty-viewer route with PORTS mode. Otherwise it collects the gate's port names and
 * passes them, with the editor's signal wrappers, to DVTWaveViewIDEFactory.addSignalsToEditor.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

public class DAddPortsToWaveformViewerMenuAction extends DWaveformViewerMenuAction {

	protected DAddPortsToWaveformViewerMenuAction(final Set<DSelectable> selectables, DDiagram diagram) {
		super(selectables, diagram, "Add Ports");
	}

	@Override
	public boolean isVisible() {
		if (selectables == null || selectables.isEmpty()) {
			return false;
		}
		// Only the first object of the set, in iteration order, is examined; further selections do
		// not affect visibility.
		DSelectable dSelectable = selectables.iterator().next();
		INLViewSelectable2 selectable = KLayDrawUtils.asViewSelectable2(dSelectable);
		if (!(selectable instanceof NLInstanceGate)) {
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		if (selectables == null || selectables.isEmpty()) {
			return;
		}
		DSelectable dSelectable = selectables.iterator().next();
		INLViewSelectable2 _selectable = KLayDrawUtils.asViewSelectable2(dSelectable);
		if (!(_selectable instanceof NLInstanceGate)) {
			return;
		}
		NLInstanceGate instanceGate = (NLInstanceGate) _selectable;
		ElementPath path = pathForGate(instanceGate);
		if (path == null) {
			return;
		}

		WaveDiagramEditor editor = DVTWaveViewIDEFactory.getInstance().getEditor(getProject());
		// The empty-viewer route does not need port names or loaded signals and ends the run.
		if (EmptyWaveformViewerUtils.isSupported(editor)) {
			EmptyWaveformViewerUtils.getInstance().addElementToWave(editor, instanceGate.getDesign(), path, AddToWaveMode.PORTS);
			return;
		}

		if (editor == null) {
			return;
		}

		// The fallback route needs signals already loaded in the editor, and with none nothing is
		// added.
		List signals = DVTVCDUtils.getSignalWrappers(editor);
		if (signals == null || signals.isEmpty()) {
			return;
		}

		// For a gate with ports clk and rst, the list is [clk, rst] in getPorts order, paired with
		// the gate's path.
		List<String> portNameList = getPortNames(instanceGate);
		DVTWaveViewIDEFactory.getInstance().addSignalsToEditor(editor, path, portNameList, signals);
	}

	/**
	 * Collects each port name in getPorts order; a gate without ports yields an empty list.
	 */
	private List<String> getPortNames(NLInstanceGate instanceGate) {
		List<String> portNames = new ArrayList<>();
		for (NLPort gatePort : instanceGate.getPorts()) {
			portNames.add(gatePort.getName());
		}
		return portNames;
	}

	@Override
	public boolean isEnabled() {
		if (selectables == null || selectables.isEmpty()) {
			return false;
		}
		
		DSelectable drawObj = selectables.iterator().next();
		INLViewSelectable2 element = KLayDrawUtils.asViewSelectable2(drawObj);
		
		// Unlike the add-all-signals action, gates of kind LOGIC are accepted here.
		if (!(element instanceof NLInstanceGate)) {
			return false;
		}
		
		return true;
	}

}
