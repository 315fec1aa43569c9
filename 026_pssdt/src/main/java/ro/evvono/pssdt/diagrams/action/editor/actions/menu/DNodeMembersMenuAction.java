/*
 * Moves selected action nodes of a scenario diagram into an individual show or hide set for one
 * member kind, then reopens the diagram with that change. isVisible narrows the selection set in
 * place to the nodes the action would actually change. run relies on that, because it casts every
 * remaining entry to an action node, so isVisible must be called first.
 */
package ro.evvono.pssdt.diagrams.action.editor.actions.menu;

import java.util.Iterator;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.pssdt.diagrams.action.ScenarioDiagram;
import ro.evvono.pssdt.diagrams.action.draw.ActionDiagramDrawUtils;
import ro.evvono.pssdt.diagrams.action.editor.DActionDiagramEditorFactory;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramNode;
import ro.evvono.pssdt.diagrams.action.model.IActionDiagramElement;

/**
 * Menu action for showing and hiding (including individual showing and hiding)
 * locks and shares and inputs and outputs
 */
public class DNodeMembersMenuAction extends DMenuAction {
	private Set<DSelectable> selection;
	private IActionDiagramElement.MemberActionKind actionKind;

	public DNodeMembersMenuAction(DDiagram diagram, IActionDiagramElement.MemberActionKind actionKind,
			Set<DSelectable> selection) {
		super(diagram, actionKind.getActionText());
		this.selection = selection;
		this.actionKind = actionKind;
	}

	@Override
	public boolean isVisible() {
		if (selection == null || selection.isEmpty()) {
			return false;
		} else {
			if (!(getDiagram() instanceof ScenarioDiagram)) {
				return false;
			}
			ScenarioDiagram diagram = (ScenarioDiagram) getDiagram();
			for (Iterator<DSelectable> iter = selection.iterator(); iter.hasNext();) {
				DSelectable selected = iter.next();
				IActionDiagramElement element = ActionDiagramDrawUtils.getADViewSelectable(selected);
				if (element instanceof ActionDiagramNode
						&& ((ActionDiagramNode) element).getKind() == ActionDiagramNode.NodeKind.ACTION) {
					// With a per-node map, a node already listed for this kind is dropped.
					// Otherwise it stays if it is listed for the opposite kind or if the kind is
					// not redundant under the diagram's input/output and lock/share preferences.
					// Since && binds before ||, a node in the opposite set is kept even when the
					// kind is redundant.
					if (diagram.getIndividualNodeActions() != null) {
						Set<Integer> previousActions = diagram.getIndividualNodeActions().get(actionKind);
						if (previousActions != null) {
							if (previousActions.contains(((ActionDiagramNode) element).getIndex())) {
								iter.remove();
								continue;
							}
						}
						Set<Integer> oppositeActions = diagram.getIndividualNodeActions().get(actionKind.getOpposite());
						if (oppositeActions != null && oppositeActions.contains(((ActionDiagramNode) element).getIndex())
								|| !actionKind.isRedundant(diagram.getPreferenceBundle().showInputsAndOutputs,
										diagram.getPreferenceBundle().showLocksAndShares)) {
							continue;
						} else {
							iter.remove();
						}
					} else {
						// Without a map, only the global preferences decide, and a redundant kind
						// drops the node.
						if (actionKind.isRedundant(diagram.getPreferenceBundle().showInputsAndOutputs,
								diagram.getPreferenceBundle().showLocksAndShares)) {
							iter.remove();
						}
						continue;
					}
				} else {
					iter.remove();
				}
			}
			return !selection.isEmpty();
		}
	}

	@Override
	public void run() {
		ScenarioDiagram diagram = (ScenarioDiagram) getDiagram();
		int index = -1;
		ActionDiagramNode node;
		for (DSelectable selected : selection) {
			node = (ActionDiagramNode) ActionDiagramDrawUtils.getADViewSelectable(selected);
			index = node.getIndex();
			// Each node moves from the opposite kind's entry to this one, so a later visibility
			// check sees it under this kind.
			diagram.removeIndividualNodeAction(actionKind.getOpposite(), index);
			diagram.addIndividualNodeAction(actionKind, index);
		}
		// A new scenario diagram editor is opened with the same root, instance, seed history and
		// preferences, plus the updated per-node map.
		DActionDiagramEditorFactory
				.newScenarioDiagram(diagram.getRootDescriptor(), diagram.getInstance(),
						diagram.getSeedHistory(), diagram.getPreferenceBundle(), diagram.getIndividualNodeActions(),
						diagram.getRfProject())
				.openEditor();
	}
}
