/*
 * Show-destinations menu action for a selected Verilog port. The base class run prepares the
 * wrapper, the config and a depth of at least 10, and then calls showPorts. showPorts takes the
 * model, and in an action diagram its port lists, from the current diagram. It copies the config
 * with the SHOW_DESTINATIONS flag and adds an action diagram editor for the selected port.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.ArrayList;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHModel;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class DCHShowDestinationsAction extends AbstractDCHShowAction {
	/**
	 * The default constructors that init properties. Will call the superclass
	 * constructor and store the selected port
	 * 
	 * @param diagram
	 * @param set
	 */
	public DCHShowDestinationsAction(DDiagram diagram, Set<DSelectable> set) {

		super(diagram, set, DMenuActionMessages.showDestinations);
	}

	@Override
	public boolean isVisible() {
		// Checking the port before the language keeps resolveLanguageKind from reading a null port
		// on diagrams that are not a CHDiagram.
		if (getPort() != null && (resolveLanguageKind(diagram) == LanguageKind.VLOG)) {
			return true;
		} 
		return false;
	}

	@Override
	public void showPorts(IDVTElementWrapper wrapper, CHConfig baseConfig, ArrayList<CHPort> destinationPorts,
			ArrayList<CHPort> sourcePorts, int depth) {
		
		ICHModel currentModel = null;
		
		// From a CHDiagram2 only the model is taken, so the empty lists built by the base class
		// are passed on unchanged.
		if (diagram instanceof	CHDiagram2) {
			currentModel = ((CHDiagram2) diagram).getModel();
		}
		// Inside an action diagram, its own source and destination lists replace the empty ones,
		// so the new diagram is built with the current diagram's lists.
		if(diagram instanceof CHActionDiagram) {
			sourcePorts = ((CHActionDiagram) diagram).getSourcePorts();
			destinationPorts = ((CHActionDiagram) diagram).getDestinationPorts();
			currentModel = ((CHActionDiagram) diagram).getModel();
		}
		
		CHConfig newConfig = baseConfig.copy();
		newConfig.setActionFlag(DCHActionFlags.SHOW_DESTINATIONS);

		addEditorWithFlag(CHEditorFactory.forActionDiagram(wrapper, getProject(), currentModel, newConfig, depth, getPort(),
				sourcePorts, destinationPorts), false);
	}

}
