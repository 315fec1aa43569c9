package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Jumps to the declaration of the selected element.
 */
public class DGoToDeclarationMenuAction extends DMenuAction {

	private final Set<INLViewSelectable2> targets;
	
	protected DGoToDeclarationMenuAction(Set<DSelectable> selectables, DDiagram dgm) {
		super(dgm, labelWithKeyBinding(DMenuActionMessages.goToDeclarationTitle, 
				"ro.evvono.dvt.diagrams.design.editor.actions.goToDeclaration"));
		// Only selected items that have a declaration count.
		targets = selectables.stream()
		            .map(KLayDrawUtils::getViewSelectable)
		            .filter(selectable -> selectable != null && selectable.hasDeclaration())
		            .collect(Collectors.toSet());
	}

	@Override
	public boolean isEnabled() {
		// Enabled only for exactly one target; with several targets it is unclear which to open.
		if (targets.size() == 1) {
			return true;
		}
		else
			return false;
	}

	@Override
	public void run() {
		// When run with a single target, the flag passed on becomes true; otherwise every target
		// gets false.
		boolean navigate = targets.size() != 1 ? true : false;
		IProject project = getDiagram().getProject2();
		for (INLViewSelectable2 target : targets) {
			target.goToDeclaration(project, !navigate);
		}
	}
}
