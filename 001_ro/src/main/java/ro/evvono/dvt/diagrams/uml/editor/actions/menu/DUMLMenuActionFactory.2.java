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
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawUtils;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable2;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * This class contains the Factory for the items of the UML diagram context menu.
 * <br>
 *
 */
public final class DUMLMenuActionFactory {

	/**
	 * Constructor for <code>DUMLMenuActionFactory</code>.
	 */
	private DUMLMenuActionFactory() {
		// empty
	}

	/**
	 * Returns the list of menu items for the selected elements. Only the
	 * enabled Go to Source, Select Type and Deselect Type actions are returned,
	 * followed by the Update Members cascade, if any.
	 */
	public static List<DMenuItem> createMenuItems(Set<DSelectable> selected, DDiagram diagram, DDiagramEditor editor) {
		// With no diagram there is nothing to act on, so the menu is empty.
		if (diagram == null) {
			return Collections.emptyList();
		}

		DMenuItem selectTypeItem = createSelectTypeItem(selected, diagram, editor);
		DMenuItem deselectTypeItem = createDeselectTypeItem(selected, diagram, editor);
		DMenuItem updateMembersItem = createUpdateMembersCascade(selected, diagram, editor);
		
		List<DMenuItem> gotoSource = createGoToSourceItems(selected, diagram);
		List<DMenuItem> acceptedItems = new ArrayList<DMenuItem>();
		// Items are added in a fixed order: Go to Source, Select Type, Deselect Type, then the
		// Update Members cascade.
		for (DMenuItem dmi : gotoSource) {
			if (dmi.isEnabled()) {
				acceptedItems.add(dmi);
			}
		}
		if (selectTypeItem != null && selectTypeItem.isEnabled()) {
			acceptedItems.add(selectTypeItem);
		}
		if (deselectTypeItem != null && deselectTypeItem.isEnabled()) {
			acceptedItems.add(deselectTypeItem);
		}
		// The cascade is not checked for isEnabled; a non-null cascade always appears.
		if (updateMembersItem != null) {
			acceptedItems.add(updateMembersItem);
		}
		
		return acceptedItems;
	}

	/**
	 * Return the items for Go to Source.
	 */
	private static List<DMenuItem> createGoToSourceItems(Set<DSelectable> selected,	
			DDiagram diagram) {
		List<IUMLViewSelectable> viewSelectables = new ArrayList<IUMLViewSelectable>();
		for (DSelectable sel : selected) {
			// A null entry is kept here, so the list is empty only when the selection is empty;
			// nulls are skipped below.
			viewSelectables.add(UMLDrawUtils.asViewSelectable(sel));
		}
		
		if (viewSelectables.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<GoToInfo> infos = new ArrayList<GoToInfo>();
		for (IUMLViewSelectable n : viewSelectables) {
			if (n == null) {
				continue;
			}
			
			// The locations of all selected items go into one menu action, so a single click opens
			// all of them.
			infos.addAll(n.getGoToInfos());
		}
		
		if (infos.isEmpty()) {
			return Collections.emptyList();
		} else {
			DMenuItem gosType = 
				new DUMLGoToSourceMenuAction(diagram, infos, 
						DUMLActionMessages.goToSourceTitle);

			return Collections.singletonList(gosType);
		}
	}
	
	/**
	 * Return the item for Select Type.
	 */
	private static DMenuItem createSelectTypeItem(Set<DSelectable> selected, 
			DDiagram diagram, DDiagramEditor editor) {
		List<IUMLViewSelectable> viewSelectables = new ArrayList<IUMLViewSelectable>();
		for (DSelectable sel : selected) {
			viewSelectables.add(UMLDrawUtils.asViewSelectable(sel));
		}
		
		if (viewSelectables.isEmpty()) {
			return null;
		}

		// One selected item uses the singular title, more than one uses the plural; the action
		// itself behaves the same.
		if (viewSelectables.size() == 1) {
			return new DUMLSelectTypeMenuAction(viewSelectables, diagram, editor,
					DUMLActionMessages.selectTypeTitle);
		} else {
			return new DUMLSelectTypeMenuAction(viewSelectables, diagram, editor,
					DUMLActionMessages.selectTypesTitle);
		}
	}

	/**
	 * Return the item for Deselect Type.
	 */
	private static DMenuItem createDeselectTypeItem(Set<DSelectable> selected, 
			DDiagram diagram, DDiagramEditor editor) {
		List<IUMLViewSelectable> viewSelectables = new ArrayList<IUMLViewSelectable>();
		for (DSelectable sel : selected) {
			viewSelectables.add(UMLDrawUtils.asViewSelectable(sel));
		}

		if (viewSelectables.isEmpty()) {
			return null;
		}

		if (viewSelectables.size() == 1) {
			return new DUMLDeselectTypeMenuAction(viewSelectables, diagram, editor,
					DUMLActionMessages.deselectTypeTitle);
		} else {
			return new DUMLDeselectTypeMenuAction(viewSelectables, diagram, editor,
					DUMLActionMessages.deselectTypesTitle);
		}
	}
	
	/**
	 * Return the Update Members cascade, or null if no node qualifies.
	 */
	private static DMenuItem createUpdateMembersCascade(Set<DSelectable> selected, 
			DDiagram diagram, DDiagramEditor editor) {
		
		List<IUMLViewSelectable2> viewSelectables = new ArrayList<IUMLViewSelectable2>();
		for (DSelectable sel : selected) {
			IUMLViewSelectable2 nd = UMLDrawUtils.asViewSelectable2(sel);
			// Locked nodes, nodes with active set and circular-inheritance placeholders cannot
			// have their members changed.
			if (nd != null && !((UMLNode)nd).isLocked() && !((UMLNode)nd).active && 
					!((UMLNode)nd).getFullName().contains("CIRCULAR INHERITANCE")) {
				viewSelectables.add(nd);
			}
		}
	
		if (viewSelectables.isEmpty()) {
			return null;
		}
		
		List<DMenuItem> items = new ArrayList<DMenuItem>();

		// Every action in the cascade gets the same filtered node list.
		items.add(new DUMLToggleFieldsMenuAction(viewSelectables, diagram, editor, DUMLActionMessages.toggleFieldsTitle));
		items.add(new DUMLToggleEventsMenuAction(viewSelectables, diagram, editor, DUMLActionMessages.toggleEventsTitle));
		items.add(new DUMLToggleMethodsMenuAction(viewSelectables, diagram, editor, DUMLActionMessages.toggleMethodsTitle));
		
		items.add(DMenuSeparator.INSTANCE);
		
		items.add(new DUMLShowAllMenuAction(viewSelectables, diagram, editor, DUMLActionMessages.showAllTitle));
		items.add(new DUMLHideAllMenuAction(viewSelectables, diagram, editor, DUMLActionMessages.hideAllTitle));
		
		return new DMenuCascade(DUMLActionMessages.updateMembersTitle, items);
	}
}
