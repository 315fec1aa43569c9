/*
 * Context menu action that adds all signals of a selected instance gate to the waveform viewer.
 * Only the first selected object is examined. It must adapt to an NLInstanceGate whose kind is not
 * LOGIC for the action to be visible and enabled. run repeats these checks and resolves the gate's
 * path through pathForGate. It then takes the EmptyWaveformViewerUtils route when the editor
 * supports it, and otherwise adds the path through DVTWaveViewIDEFactory.
 */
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

	protected DAddAllSignalsToWaveformViewerMenuAction(final Set<DSelectable> selectables, DDiagram diagram) {
		super(selectables, diagram, "Add All Signals");
	}

	@Override
	public boolean isVisible() {
		if (selectables == null || selectables.isEmpty()) {
			return false;
		}
		// The set's iteration order decides which object is examined when several are selected,
		// and the rest are ignored.
		DSelectable dSelectable = selectables.iterator().next();
		INLViewSelectable2 selectable = KLayDrawUtils.asViewSelectable2(dSelectable);
		if (!(selectable instanceof NLInstanceGate)) {
			return false;
		}
		NLInstanceGate instanceGate = (NLInstanceGate) selectable;
		// LOGIC gates are excluded, so for example a plain gate instance kind hides the action
		// while a module instance keeps it.
		if (instanceGate.getKind2() == NLGateKind.LOGIC) {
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
		// Without a path the action does nothing.
		ElementPath path = pathForGate(instanceGate);
		if (path == null) {
			return;
		}

		WaveDiagramEditor editor = DVTWaveViewIDEFactory.getInstance().getEditor(getProject());
		// The empty-viewer route uses ALL_SIGNALS mode and ends the run. The null check below
		// applies only to the other route.
		if (EmptyWaveformViewerUtils.isSupported(editor)) {
			EmptyWaveformViewerUtils.getInstance().addElementToWave(editor, instanceGate.getDesign(), path, AddToWaveMode.ALL_SIGNALS);
			return;
		}

		if (editor == null) {
			return;
		}

		DVTWaveViewIDEFactory.getInstance().addPathToWave(path);
	}

	@Override
	public boolean isEnabled() {
		if (selectables == null || selectables.isEmpty()) {
			return false;
		}
		
		DSelectable drawObj = selectables.iterator().next();
		INLViewSelectable2 element = KLayDrawUtils.asViewSelectable2(drawObj);
		
		if (!(element instanceof NLInstanceGate)) {
			return false;
		}
		
		// Uses the same condition as isVisible, so the action is never shown disabled.
		if (((NLInstanceGate) element).getKind2() == NLGateKind.LOGIC) {
			return false;
		}
		
		return true;
	}

}
