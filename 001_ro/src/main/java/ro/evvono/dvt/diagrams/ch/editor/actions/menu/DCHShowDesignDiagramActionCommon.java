/*
 * Shared base for show-design-diagram actions. It stores the element wrapper given at construction
 * and shows the menu entry only when that wrapper is non-null, leaving run to subclasses.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Common part for the design diagram
 *
 */
public abstract class DCHShowDesignDiagramActionCommon extends DMenuAction {

	protected IDVTElementWrapper wrapper;
	
	protected DCHShowDesignDiagramActionCommon(DDiagram diagram, IDVTElementWrapper wrapper) {
		super(diagram, DMenuActionMessages.showDesignDiagramTitle);
		this.wrapper = wrapper;
	}

	@Override
	public boolean isVisible() {
		if (wrapper != null) {
			return true;
		}
		return false;
	}

	@Override
	public abstract void run();
}
