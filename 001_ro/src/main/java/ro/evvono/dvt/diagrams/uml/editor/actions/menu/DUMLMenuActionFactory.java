package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuCascade;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMenuSeparator;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawUtils;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable2;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * DUMLMenuAction Factory. It create DUMLMenuActions and groups them in menus(like cascades) and commands to be
 * displayed to the context menu.
 * <p>
 * This class contains the Factory for the items of the UML diagram context menu.
 * <br>
 */
public final class DUMLMenuActionFactory {


	private DUMLMenuActionFactory() {
		// class not to be instantiated
	}

	public static List<DMenuItem> createMenuItems(Set<DSelectable> elements, final DDiagram diagram,
			DDiagramEditor editor) {
		if (diagram == null) {
			// Without a diagram there is no menu at all.
			return Collections.<DMenuItem> emptyList();
		}
		// Add menu items to the common Diagram actions
		final DMenuItem selectMenuItem = createSelectTypeItem(elements, diagram, editor);
		final DMenuItem unselectMenuItem = createDeselectTypeItem(elements, diagram, editor);
		final DMenuItem updateMembersMenuItem = createUpdateMembersCascade(elements, diagram, editor);

		final List<DMenuItem> menuItems = new ArrayList<DMenuItem>();

		// add source view action
		for (DMenuItem action : createGoToSourceItems(elements, diagram)) {
			if (action.isVisible()) {
				menuItems.add(action);
			}
		}

		if (selectMenuItem != null && selectMenuItem.isVisible()) {
			menuItems.add(selectMenuItem);
		}
		if (unselectMenuItem != null && unselectMenuItem.isVisible()) {
			menuItems.add(unselectMenuItem);
		}

		// The cascade has no visibility check; it is null only when no node qualifies.
		if (updateMembersMenuItem != null) {
			menuItems.add(updateMembersMenuItem);
		}

		return menuItems;
	}

	private static List<DMenuItem> createGoToSourceItems(Set<DSelectable> selections, final DDiagram diagram) {
		List<IUMLViewSelectable> mObjects = new ArrayList<IUMLViewSelectable>();
		List<GoToInfo> goToInfos = new ArrayList<GoToInfo>();
		for (DSelectable dSelectable : selections) {
			// A null view selectable is still added, so every selection counts toward size.
			mObjects.add(UMLDrawUtils.asViewSelectable(dSelectable));
		}

		if (mObjects.isEmpty()) {
			return Collections.<DMenuItem> emptyList();
		}

		for (IUMLViewSelectable mObj : mObjects) {
			if (mObj != null) {
				// Go-to targets from all selected objects are merged into one action.
				goToInfos.addAll(mObj.getGoToInfos());
			}
		}

		if (goToInfos.isEmpty()) {
			return Collections.<DMenuItem> emptyList();
		}
		return Collections.<DMenuItem> singletonList(new DUMLGoToSourceMenuAction(diagram, goToInfos,
				DUMLActionMessages.goToSourceTitle));
	}

	/**
	 * Creates a menu action responsible for select element in diagram.
	 * 
	 * @param selections the selection
	 * @param diagram the diagram where this menu action is displayed.
	 * @return a menu action or <code>null</code> in case of an empty selection.
	 */
	private static DMenuItem createSelectTypeItem(Set<DSelectable> selections, final DDiagram diagram,
			DDiagramEditor editor) {
		List<IUMLViewSelectable> mObjects = new ArrayList<IUMLViewSelectable>();
		for (DSelectable dSelectable : selections) {
			// Nulls are kept here, so the singular or plural title follows the raw selection size
			// while the action filters to UMLNode.
			mObjects.add(UMLDrawUtils.asViewSelectable(dSelectable));
		}

		if (mObjects.isEmpty()) {
			return null;
		}

		DUMLSelectTypeMenuAction action;

		// Exactly one selection gets the singular title, more get the plural.
		if (mObjects.size() == 1) {
			action = new DUMLSelectTypeMenuAction(mObjects, diagram, editor, DUMLActionMessages.selectTypeTitle);
		} else {
			action = new DUMLSelectTypeMenuAction(mObjects, diagram, editor, DUMLActionMessages.selectTypesTitle);
		}
		return action;
	}

	/**
	 * Creates a menu action responsible for remove the element from diagram.
	 * 
	 * @param selections the selection
	 * @param diagram the diagram where this menu action is displayed.
	 * @return a menu action or <code>null</code> in case of an empty selection.
	 */
	private static DMenuItem createDeselectTypeItem(Set<DSelectable> selections, final DDiagram diagram,
			DDiagramEditor editor) {
		List<IUMLViewSelectable> mObjects = new ArrayList<IUMLViewSelectable>();
		for (DSelectable dSelectable : selections) {
			mObjects.add(UMLDrawUtils.asViewSelectable(dSelectable));
		}

		if (mObjects.isEmpty()) {
			return null;
		}

		DUMLDeselectTypeMenuAction action;

		if (mObjects.size() == 1) {
			action = new DUMLDeselectTypeMenuAction(mObjects, diagram, editor, DUMLActionMessages.deselectTypeTitle);
		} else {
			action = new DUMLDeselectTypeMenuAction(mObjects, diagram, editor, DUMLActionMessages.deselectTypesTitle);
		}
		return action;
	}

	/**
	 * Creates a {@link DMenuCascade} responsible for controlling the extended elements from diagram.
	 * 
	 * @param selections the selection
	 * @param diagram the diagram where this cascade is displayed.
	 * @return a {@link DMenuCascade} or <code>null</code> in case no selected node qualifies.
	 */
	private static DMenuItem createUpdateMembersCascade(Set<DSelectable> selections, final DDiagram diagram,
			DDiagramEditor editor) {
		List<IUMLViewSelectable2> mObjects = new ArrayList<IUMLViewSelectable2>();
		for (DSelectable dSelectable : selections) {
			IUMLViewSelectable2 mObject = UMLDrawUtils.asViewSelectable2(dSelectable);
			if (mObject == null) {
				continue;
			}

			// Every IUMLViewSelectable2 is assumed to be a UMLNode; any other implementation fails
			// here with ClassCastException.
			UMLNode node = (UMLNode) mObject;
			// for notes / predefined we should not show any options to the menu
			if (node.auxiliary || ((UMLDiagram) diagram).getModel().isIncludedElement(node.getElement()) || node.getFullName().contains("CIRCULAR INHERITANCE")) { //$NON-NLS-1$
				continue;
			}

			mObjects.add(mObject);

		}

		if (mObjects.isEmpty()) {
			return null;
		}

		List<DMenuItem> items = new ArrayList<DMenuItem>();

		items.add(new DUMLToggleFieldsMenuAction(mObjects, diagram, editor, DUMLActionMessages.toggleFieldsTitle));
		items.add(new DUMLToggleEventsMenuAction(mObjects, diagram, editor, DUMLActionMessages.toggleEventsTitle));
		items.add(new DUMLToggleMethodsMenuAction(mObjects, diagram, editor, DUMLActionMessages.toggleMethodsTitle));
		// The separator puts the per-kind toggles above the show-all and hide-all actions.
		items.add(DMenuSeparator.INSTANCE);
		items.add(new DUMLShowAllMenuAction(mObjects, diagram, editor, DUMLActionMessages.showAllTitle));
		items.add(new DUMLHideAllMenuAction(mObjects, diagram, editor, DUMLActionMessages.hideAllTitle));

		return new DMenuCascade(DUMLActionMessages.updateMembersTitle, items);
	}
}
