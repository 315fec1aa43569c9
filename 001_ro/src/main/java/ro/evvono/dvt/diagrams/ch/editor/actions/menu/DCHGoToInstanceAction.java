/*
 * Menu action that opens each GoToInfo it was given in the project of the current diagram. The
 * entry is hidden while that set is null or empty.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class DCHGoToInstanceAction extends DMenuAction {

	private final Set<GoToInfo> infos;

	public DCHGoToInstanceAction(DDiagram diagram, Set<GoToInfo> infos, boolean hasInstances) {
		// A Verilog diagram without instances gets the create-call title, and every other case
		// gets the go-to-instance title; the diagram must be an ICHDiagram for this cast.
		super(diagram, ((ICHDiagram) diagram).getLanguage() == LanguageKind.VLOG
				&& !hasInstances ? DMenuActionMessages.goToCreateCallTitle : DMenuActionMessages.goToInstanceTitle);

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
		for (GoToInfo i : infos) {
			i.open(getDiagram().getProject2(), true);
		}
	}

}
