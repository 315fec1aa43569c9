/*
 * Menu action that opens each GoToInfo it was given in the diagram's project; unlike the instance
 * action, its title is fixed.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class DCHGoToTypeAction extends DMenuAction {

	private final Set<GoToInfo> infos;


	public DCHGoToTypeAction(DDiagram diagram, Set<GoToInfo> infos){

		super(diagram, DMenuActionMessages.goToTypeTitle);

		this.infos = infos;
	}


	@Override
	public boolean isVisible() {
		if (infos == null || infos.isEmpty()) {
			return false;
		}

		return true;
	}


	@Override
	public void run() {
		// Entries are opened one after another, so several infos lead to several open calls.
		for( GoToInfo i : infos){
			i.open(getDiagram().getProject2(), true);
		}
	}

}
