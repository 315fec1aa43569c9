/*
 * Offers a go-to-declaration entry that is shown and enabled only when the selection maps to
 * exactly one selectable view element. When run, it opens the declaration of each collected target
 * in the diagram's project.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

public class DGoToDeclarationMenuAction extends DMenuAction {


	private final Set<INLViewSelectable2> targets;
	
	protected DGoToDeclarationMenuAction(Set<DSelectable> selectable, DDiagram diagram) {
		super(diagram, formatText(DMenuActionMessages.goToDeclarationTitle, "ro.evvono.dvt.diagrams.design.editor.actions.goToDeclaration")); // $NON-NLS-1$
		
		// Drawn objects with no view element, or that report themselves unselectable, are dropped.
		// The set merges duplicates, so two drawn objects for one element still count as a single
		// target.
		targets = selectable.stream()
			.map(KLayDrawUtils::asViewSelectable2)
			.filter(n -> n != null && n.isSelectable())
			.collect(Collectors.toSet());
	}

	@Override
	public boolean isVisible() {
		if (targets.size() == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void run() {
		
		boolean singleMoreThanOne = targets.size() != 1;
		IProject project = getDiagram().getProject2();
		
		for (INLViewSelectable2 sel : targets) { 
			// The second argument is true exactly when the set holds one target.
			sel.openDeclaration(project, singleMoreThanOne == false);
		}
		
	}

	@Override
	public boolean isEnabled() {
		if (targets.size() == 1) {
			return true;
		}
		else
			return false;
	}
}
