/*
 * Context menu action that adds each selected port, together with its writers, to the waveform
 * viewer. It passes the port's named element and path to addReferencesToWave with RWKind.WRITE.
 * Selections that are not ports, or whose element or path cannot be found, are skipped one at a
 * time.
 */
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


	protected DAddWithDriversMenuAction(final Set<DSelectable> selectables, DDiagram diagram) {
		super(selectables, diagram, "Add With Drivers");
	}

	@Override
	public void run() {
		if (selectables == null || selectables.isEmpty()) {
			return;
		}

		// Every selection is tried, so one failed lookup does not stop the others.
		for (DSelectable dSelectable : selectables) {
			NLPort port = KLayDrawUtils.adaptTo(dSelectable, NLPort.class);
			if (port == null) {
				continue;
			}

			// find the element to be added to wave viewer
			IRfNamedElement element = findNamedElement(port);
			if (element == null) {
				continue;
			}
			// find the path to the element
			ElementPath path = pathForPort(port);
			if (path == null) {
				continue;
			}
			// Each port is sent on its own as a single-element list, with WRITE selecting the
			// driving references.
			DVTWaveViewIDEFactory.getInstance().addReferencesToWave(path, Arrays.asList(element), getProject(), RWKind.WRITE);
		}
	}

	/**
	 * Asks EmptyWaveformViewerUtils whether the project has a viewer.
	 */
	public boolean isWaveformViewerEmpty() {
		return EmptyWaveformViewerUtils.hasViewer(getProject());
	}

	public boolean isWaveformEmpty() {
		// Checks the project's current wave editor for a missing file through hasNoFile.
		return EmptyWaveformViewerUtils.hasNoFile(DVTWaveViewIDEFactory.getInstance().getEditor(getProject()));
	}
}
