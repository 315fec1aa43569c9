package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Shows the connections around the selected items of a design diagram.
 */
public class DShowConnectionsAroundMenuAction extends DShowConnectionsAroundMenuActionCommon {

	public DShowConnectionsAroundMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		// This menu title is fixed text and is not taken from DMenuActionMessages.
		super(selectables, diagram, "Show Connections");
	}
}
