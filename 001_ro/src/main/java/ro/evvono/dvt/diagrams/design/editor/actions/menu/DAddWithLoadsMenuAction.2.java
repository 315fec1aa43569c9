package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Arrays;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

public class DAddWithLoadsMenuAction extends DWaveformViewerPortsMenuAction {

	protected DAddWithLoadsMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		super(selectables, diagram, "Add With Loads");
	}

	@Override
	public void run() {
		if (selectables == null || selectables.isEmpty()) {
			return;
		}
		
		// Each selected port is handled on its own; ports without a reflected element or a path
		// are skipped.
		for (DSelectable drawObj : selectables) {
			NLPort element = KLayDrawUtils.getElementOfType(drawObj, NLPort.class);
			
			if (element == null) {
				continue;
			}
			
			IRfNamedElement rfPeer = getPortElement(element);
			if (rfPeer == null) {
				continue;
			}
			
			ElementPath portPath = getPortPath(element);
			if (portPath == null) {
				continue;
			}
			
			// loads are the elements that read the port
			DVTWaveViewIDEFactory.getInstance().addWithReferences(portPath, Arrays.asList(rfPeer), getProject(), RWKind.READ);
		}
	}

	/**
	 * Reports whether the project's waveform viewer is empty, independently of the selection.
	 */
	public boolean isWaveformEmpty() {
		return EmptyWaveformViewerUtils.isEmptyForProject(getProject());
	}
}
