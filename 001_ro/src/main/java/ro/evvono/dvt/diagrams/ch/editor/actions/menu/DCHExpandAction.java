/*
 * Expand menu action for the selected containers. It mirrors the collapse action, but accepts a
 * container only when some child is hidden, and it sets the EXPAND flag on the copied config.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * 
 * Action used to expand multiple containers
 *
 */
public class DCHExpandAction extends DCHExpandCollapseBase {
	
	public DCHExpandAction(DDiagram diagram, Set<DSelectable> set) {
		super(diagram, DMenuActionMessages.expandTitle, set);
	}

	@Override
	void applyFlag(CHConfig config) {
		config.setActionFlag(DCHActionFlags.EXPAND);
	}

	@Override
	boolean isApplicable(CHContainer container) {
		if (container.getChildren().isEmpty()) {
			return false;
		}
		
		// One hidden child is enough: for example, three children with one hidden qualify.
		return container.getChildren().stream().anyMatch(c -> !c.isVisible());
	}

	
	
}
