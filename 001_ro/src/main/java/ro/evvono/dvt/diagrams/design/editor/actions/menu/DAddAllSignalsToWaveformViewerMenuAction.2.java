package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

public class DAddAllSignalsToWaveformViewerMenuAction extends DWaveformViewerMenuAction {

	protected DAddAllSignalsToWaveformViewerMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		super(selectables, diagram, "Add All Signals");
	}

	@Override
	public boolean isEnabled() {
		if (selectables == null || selectables.isEmpty()) {
			return false;
		}
		
		// Only the first selected object is considered, even when several are selected.
		DSelectable drawObj = selectables.iterator().next();
		INLViewSelectable2 element = KLayDrawUtils.getViewSelectable(drawObj);
		
		if (!(element instanceof NLInstanceGate)) {
			return false;
		}
		
		// Logic gates are excluded; only instance-like gates offer "Add All Signals".
		if (((NLInstanceGate) element).getKind() == NLGateKind.LOGIC) {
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
		// An empty viewer takes the gate's element and path directly, before the null check on the
		// editor, so this branch may run with a null editor.
		if (EmptyWaveformViewerUtils.isEmpty(activeEditor)) {
			EmptyWaveformViewerUtils.getInstance().addToEmptyWaveform(activeEditor, ((NLInstanceGate)element).getRfElement(), gatePath, AddToWaveMode.ALL_SIGNALS);
			return;
		}
		
		// A non-empty result with no editor means there is nothing to add signals to.
		if (activeEditor == null) {
			return;
		}
		
		DVTWaveViewIDEFactory.getInstance().addAllSignals(gatePath);
	}

}
