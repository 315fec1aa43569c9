/*
 * Builds the context menu items for scenario and activity diagrams from the current selection. A
 * step-into item comes first, then a go-to-source item, then one show or hide item per member
 * action kind, and only the visible ones are kept, in that order. Each of the first two builders
 * merges the whole selection into at most one item, so the menu holds no more than one of each.
 */
package ro.evvono.pssdt.diagrams.action.editor.actions.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMenuSeparator;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.pssdt.diagrams.action.ActivityDiagram;
import ro.evvono.pssdt.diagrams.action.ScenarioDiagram;
import ro.evvono.pssdt.diagrams.action.draw.ActionDiagramDrawUtils;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramContainer;
import ro.evvono.pssdt.diagrams.action.draw.obj.DActionDiagramLabel;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramMemberNode;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramNode;
import ro.evvono.pssdt.diagrams.action.model.ActivityDiagramNode;
import ro.evvono.pssdt.diagrams.action.model.IActionDiagramElement;

public class DActionDiagramMenuActionFactory {
	private DActionDiagramMenuActionFactory() {
		super();
	}

	public static List<DMenuItem> createActions(DDiagramEditor diagramEditor, Set<DSelectable> selection) {
		DDiagram diagram = diagramEditor.getDiagramEditorInput().getDiagram();

		// Other diagram types get no items at all, so every later step can assume one of these two
		// types.
		if (!(diagram instanceof ScenarioDiagram) && !(diagram instanceof ActivityDiagram)) {
			return Collections.emptyList();
		}

		List<DMenuItem> result = new ArrayList<>();

		for (DMenuItem item : createStepIntoActions(selection, diagram)) {
			if (item.isVisible()) {
				result.add(item);
			}
		}

		for (DMenuItem item : createGoToSourceActions(selection, diagram)) {
			if (item.isVisible()) {
				result.add(item);
			}
		}

		for (IActionDiagramElement.MemberActionKind kind : IActionDiagramElement.MemberActionKind.values()) {
			// Each member action receives its own copy of the selection because its isVisible
			// check removes, from that set, the nodes it would not change.
			DNodeMembersMenuAction action = new DNodeMembersMenuAction(diagram, kind, new HashSet<>(selection));
			if (action.isVisible()) {
				// A single separator goes before the first visible member action only; later ones
				// find it already in the list.
				if (!result.contains(DMenuSeparator.INSTANCE)) {
					result.add(DMenuSeparator.INSTANCE);
				}
				result.add(action);
			}
		}
		return result;
	}

	private static List<DMenuItem> createGoToSourceActions(Set<DSelectable> selection, DDiagram diagram) {
		List<IActionDiagramElement> elements = new ArrayList<>();
		List<GoToInfo> goTos = new ArrayList<>();
		for (Iterator<DSelectable> iterator = selection.iterator(); iterator.hasNext();) {
			DSelectable selectable = iterator.next();
			// Labels are resolved through their parent member node rather than mapped like other
			// selectables.
			if (selectable instanceof DActionDiagramLabel.DActionDiagramSelectableLabel) {
				DActionDiagramLabel.DActionDiagramSelectableLabel label = (DActionDiagramLabel.DActionDiagramSelectableLabel) selectable;
				ActionDiagramMemberNode node = label.getParent();
				if (node != null) {
					boolean isFieldLabel = false;
					for (ActionDiagramMemberNode.MemberKind kind : ActionDiagramMemberNode.MemberKind.values()) {
						// A label whose trimmed search text starts with the name of any member
						// kind counts as a field label.
						if (label.getSearchText().trim().startsWith(kind.name())) {
							isFieldLabel = true;
							break;
						}
					}
					// Field labels prefer the node's own source marker. A non-field label, or a
					// field label whose node has no source marker, falls back to the pool source
					// marker, and a label with neither adds nothing.
					if (isFieldLabel && node.getSourceMarker() != null) {
						goTos.add(node.getSourceMarker());
					} else if (node.getPoolSourceMarker() != null) {
						goTos.add(node.getPoolSourceMarker());
					}
				}
			} else {
				elements.add(ActionDiagramDrawUtils.getADViewSelectable(selectable));
			}
		}
		// Mapped elements that are null or not action diagram nodes, and nodes without a source
		// marker, are ignored.
		for (IActionDiagramElement element : elements) {
			if (element != null && element instanceof ActionDiagramNode
					&& ((ActionDiagramNode) element).getSourceMarker() != null) {
				goTos.add(((ActionDiagramNode) element).getSourceMarker());
			}
		}
		if (goTos.isEmpty()) {
			return Collections.emptyList();
		}
		// All markers collected from labels and nodes go into one action, which opens them
		// together.
		return Collections.singletonList(new DActionDiagramGoToSourceMenuAction(diagram, goTos));
	}

	private static List<DMenuItem> createStepIntoActions(Set<DSelectable> selection, DDiagram diagram) {
		if (!(diagram instanceof ActivityDiagram)) {
			return Collections.emptyList();
		}

		List<RfElementPath> elementPaths = new ArrayList<>();

		for (DSelectable selectable : selection) {
			if (!(selectable instanceof DActionDiagramContainer)) {
				continue;
			}

			IActionDiagramElement element = ActionDiagramDrawUtils.getADViewSelectable(selectable);
			if (!(element instanceof ActivityDiagramNode)) {
				continue;
			}

			ActivityDiagramNode selectedNode = (ActivityDiagramNode) element;
			if (!selectedNode.isCompoundAction()) {
				continue;
			}

			RfElementPath elementPath = selectedNode.getActionElementPath();
			// Compound actions without a path are skipped, as is any whose path equals the
			// diagram's own action path.
			if (elementPath == null || elementPath.equals(((ActivityDiagram) diagram).getActionElementPath())) {
				continue;
			}

			elementPaths.add(elementPath);
		}

		if (elementPaths.isEmpty()) {
			return Collections.emptyList();
		}

		return Collections.singletonList(new DActionDiagramStepIntoMenuAction(diagram, elementPaths));
	}
}
