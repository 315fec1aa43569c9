/*
 * Reveals a selected port's signal in the waveform viewer. run adapts one selection to a port,
 * gets its element path from the inherited pathForPort, and asks the wave view to select the
 * signal named after the port under that path.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * Action to reveal the current element in Waveform Viewer
 *
 */
public class DRevealInWaveformViewer extends DWaveformViewerPortsMenuAction {

	/**
	 * Constructor
	 * 
	 * @param selectables
	 * @param diagram
	 */
	protected DRevealInWaveformViewer(Set<DSelectable> selectables, DDiagram diagram) {
		super(selectables, diagram, "Reveal");
	}

	@Override
	public void run() {
		if (selectables == null || selectables.isEmpty()) {
			return;
		}
		// Only the first element the set's iterator yields is used, so with several selections the
		// chosen one depends on set order.
		DSelectable selectable = selectables.iterator().next();
		NLPort port = KLayDrawUtils.adaptTo(selectable, NLPort.class);
		if (port == null) {
			return;
		}
		
		// Without a path there is nowhere to look up the signal, so the action does nothing.
		ElementPath path = pathForPort(port);
		if (path == null) {
			return;
		}
		DVTWaveViewIDEFactory.getInstance().selectSignalNamed(path, port.getName());
	}

}
