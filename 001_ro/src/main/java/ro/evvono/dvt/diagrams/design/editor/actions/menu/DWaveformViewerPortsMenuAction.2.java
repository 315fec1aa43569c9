package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

public abstract class DWaveformViewerPortsMenuAction extends DWaveformViewerMenuAction {

	protected DWaveformViewerPortsMenuAction(Set<DSelectable> selectables, DDiagram diagram, String name) {
		super(selectables, diagram, name);
	}

	// applicable only when every selected object is a port
	@Override
	public boolean isApplicable() {
		for (DSelectable selectable : selectables) {
			Object obj = KLayDrawUtils.getModelElement(selectable);
			if (!(obj instanceof NLPort))
				return false;
		}
		return true;
	}

}
