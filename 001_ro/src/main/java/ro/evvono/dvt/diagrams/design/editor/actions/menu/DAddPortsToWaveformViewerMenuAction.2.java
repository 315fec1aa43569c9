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

	protected DAddPortsToWaveformViewerMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		super(selectables, diagram, "Add Ports");
	}

	@Override
	public boolean isEnabled() {
		if (selectables == null || selectables.isEmpty()) {
			return false;
		}
		
		// Only the first selected object decides enablement; any instance gate, logic gates
		// included, qualifies.
		DSelectable drawObj = selectables.iterator().next();
		INLViewSelectable2 element = KLayDrawUtils.getViewSelectable(drawObj);
		
		if (!(element instanceof NLInstanceGate)) {
			return false;
		}
		
		return true;
	}

	@Override
	public void run() {
		if (selectables == null || selectables.isEmpty()) {
			return;
		}
		
		DSelectable drawObj = selectables.iterator().next();
		INLViewSelectable2 element = KLayDrawUtils.getViewSelectable(drawObj);
		if (!(element instanceof NLInstanceGate)) {
			return;
		}
		
		ElementPath gatePath = getGatePath((NLInstanceGate) element);
		if (gatePath == null) {
			return;
		}
	
		WaveDiagramEditor activeEditor = DVTWaveViewIDEFactory.getInstance().getWaveEditor(getProject());
		// An empty viewer is filled in ports mode from the gate itself, without looking up
		// variables.
		if (EmptyWaveformViewerUtils.isEmpty(activeEditor)) {
			EmptyWaveformViewerUtils.getInstance().addToEmptyWaveform(activeEditor, ((NLInstanceGate)element).getRfElement(), gatePath, AddToWaveMode.PORTS);
			return;
		}
		
		if (activeEditor == null) {
			return;
		}
		
		// Signals are matched against the variables the editor already holds; with none loaded,
		// nothing is added.
		List allVars = DVTVCDUtils.getVariables(activeEditor);
		
		if (allVars == null || allVars.isEmpty()) return;
		
		List<String> portNames = getPortNames((NLInstanceGate) element);
		
		DVTWaveViewIDEFactory.getInstance().addSignals(activeEditor, gatePath, portNames, allVars);
	}
	
	/**
	 * Collects port names in the gate's port order; a gate without ports yields an empty list.
	 */
	private List<String> getPortNames(NLInstanceGate element) {
		List<String> result = new ArrayList<>();
		
		for (NLPort port : element.getPorts()) {
			result.add(port.getName());
		}
		
		return result;
	}

}
