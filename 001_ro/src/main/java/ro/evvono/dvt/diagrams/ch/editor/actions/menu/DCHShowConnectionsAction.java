/*
 * Show-connections menu action for a selected Verilog port. The base class run resolves the
 * breadcrumb, the element wrapper and a depth of at least 10, and then calls showPorts. showPorts
 * sorts the selected port into the destination or source list by its drawn shape. It copies the
 * config with the SHOW_CONNECTIONS flag and adds an action diagram editor built from the current
 * model.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.ArrayList;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHModel;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDPort;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class DCHShowConnectionsAction extends AbstractDCHShowAction {

	/**
	 * The default constructors that init properties. Will call the superclass
	 * constructor and store the selected port
	 * 
	 * @param diagram
	 * @param set
	 */
	public DCHShowConnectionsAction(DDiagram diagram, Set<DSelectable> set) {
		super(diagram, set, DMenuActionMessages.showConnections);
	}

	@Override
	public boolean isVisible() {

		// The port check comes first because resolveLanguageKind reads the port's parent for any
		// diagram that is not a CHDiagram.
		if (getPort() != null && (resolveLanguageKind(diagram) == LanguageKind.VLOG)) {
			return true;
		} 
		return false;
	}

	@Override
	public void showPorts(IDVTElementWrapper wrapper, CHConfig baseConfig, ArrayList<CHPort> destinationPorts,
			ArrayList<CHPort> sourcePorts, int depth) {

		// A rectangle port is added to the destination list and a circle port to the source list;
		// any other shape leaves both lists empty.
		if (getPortType().equals(CHDPort.Type.RECTANGLE)) {
			destinationPorts.add(getPort());
		}
		if (getPortType().equals(CHDPort.Type.CIRCLE)) {
			sourcePorts.add(getPort());
		}
		
		CHConfig newConfig = baseConfig.copy();
		newConfig.setActionFlag(DCHActionFlags.SHOW_CONNECTIONS);
		ICHModel currentModel = null;

		// Any diagram that is not a CHDiagram2 is read as a CHActionDiagram to get its model.
		if (diagram instanceof CHDiagram2) {
			currentModel = ((CHDiagram2) diagram).getModel();
		} else {
			currentModel = ((CHActionDiagram) diagram).getModel();
		}
		
		addEditorWithFlag(CHEditorFactory.forActionDiagram(wrapper, getProject(), currentModel, newConfig, depth, getPort(),
				sourcePorts, destinationPorts), false);
	}
	
}
