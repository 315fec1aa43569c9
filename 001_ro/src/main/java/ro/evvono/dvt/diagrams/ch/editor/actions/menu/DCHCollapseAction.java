/*
 * Collapse menu action for the selected containers. The base class keeps only containers that pass
 * isApplicable, and its run sets the COLLAPSE flag on the copied config before the editor is
 * replaced.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * 
 * Action used to collapse multiple containers
 *
 */
public class DCHCollapseAction extends DCHExpandCollapseBase {
	
	public DCHCollapseAction(DDiagram diagram, Set<DSelectable> set) {
		super(diagram, DMenuActionMessages.collapseTitle, set);
	}

	@Override
	void applyFlag(CHConfig config) {
		config.setActionFlag(DCHActionFlags.COLLAPSE);
	}

	@Override
	boolean isApplicable(CHContainer container) {
		// A container with no children has nothing to hide, so it is rejected; one visible child
		// is enough to accept it.
		if (container.getChildren().isEmpty()) {
			return false;
		}
		
		return container.getChildren().stream().anyMatch(c -> c.isVisible());
	}
}
