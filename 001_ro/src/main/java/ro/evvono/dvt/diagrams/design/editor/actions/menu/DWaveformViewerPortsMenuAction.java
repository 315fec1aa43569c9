/*
 * Base for waveform actions that apply only to ports: the action is visible only when every
 * selected object, mapped through KLayDrawUtils.asViewSelectable, is an NLPort.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

public abstract class DWaveformViewerPortsMenuAction extends DWaveformViewerMenuAction {

	protected DWaveformViewerPortsMenuAction(Set<DSelectable> selectables, DDiagram diag, String title) {
		super(selectables, diag, title);
	}

	/**
	 * One non-port object hides the action; with an empty selection the loop runs zero times, so
	 * the action is visible.
	 */
	@Override
	public boolean isVisible() {
		for (DSelectable s : selectables) {
			Object elem = KLayDrawUtils.asViewSelectable(s);
			if (!(elem instanceof NLPort)) {
				return false;
			}
		}
		return true;
	}

}
