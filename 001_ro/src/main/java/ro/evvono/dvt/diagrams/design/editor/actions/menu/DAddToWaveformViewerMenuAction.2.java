package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

public class DAddToWaveformViewerMenuAction extends DWaveformViewerPortsMenuAction {

	protected DAddToWaveformViewerMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		super(selectables, diagram, "Add");
	}

	@Override
	public void run() {
		if (selectables == null || selectables.isEmpty()) {
			return;
		}
		
		// Ports without an element or a path are skipped; the map keeps one path per port, so
		// duplicate selections collapse.
		Map<NLPort, ElementPath> selectedPorts = new HashMap<>();
		
		for (DSelectable drawObj : selectables) {
			NLPort element = KLayDrawUtils.getElementOfType(drawObj, NLPort.class);
			
			if (element == null) {
				continue;
			}
			
			ElementPath portPath = getPortPath(element);
			if (portPath == null) {
				continue;
			}
			
			selectedPorts.put(element, portPath);
		}
		
		WaveDiagramEditor activeEditor = DVTWaveViewIDEFactory.getInstance().getWaveEditor(getProject());
		List availableVars = DVTVCDUtils.getVariables(activeEditor);
		// Emptiness is checked once, before the loop, so every port follows the same branch.
		boolean emptyWaveform = EmptyWaveformViewerUtils.isEmpty(activeEditor);
		
		for (Map.Entry<NLPort, ElementPath> entry : selectedPorts.entrySet()) {
			NLPort port = entry.getKey();
			ElementPath portPath = entry.getValue();
			if (emptyWaveform) {
				// The returned editor replaces the current one, so later ports are added to
				// whatever editor the first call produced.
				activeEditor = EmptyWaveformViewerUtils.getInstance().addToEmptyWaveform(activeEditor, getPortElement(port), portPath, AddToWaveMode.SELECTED_SIGNALS);
				continue;
			}
			
			// Returning here drops the remaining ports, not just the current one.
			if (activeEditor == null) {
				return;
			}
			
			DVTWaveViewIDEFactory.getInstance().addSignals(activeEditor, portPath, Arrays.asList(port.getName()), availableVars);
		}
	}

}
