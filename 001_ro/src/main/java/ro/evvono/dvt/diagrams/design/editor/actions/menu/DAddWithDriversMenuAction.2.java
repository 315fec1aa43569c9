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

public class DAddWithDriversMenuAction extends DWaveformViewerPortsMenuAction {

	protected DAddWithDriversMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		super(selectables, diagram, "Add With Drivers");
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
			
			ElementPath path = getPortPath(element);
			if (path == null) continue;
			
			// drivers are the elements that write the port
			DVTWaveViewIDEFactory.getInstance().addWithReferences(path, Arrays.asList(rfPeer), getProject(), RWKind.WRITE);
		}
	}

	/**
	 * Reports whether the project's waveform viewer is empty, independently of the selection.
	 */
	public boolean isWaveformEmpty() {
		return EmptyWaveformViewerUtils.isEmptyForProject(getProject());
	}
}
