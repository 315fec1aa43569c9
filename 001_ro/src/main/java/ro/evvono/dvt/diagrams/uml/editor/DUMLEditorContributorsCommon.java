/*
 * Works out which drawn objects are selected together when the user picks one object in a UML
 * diagram, and builds the context menu for a selection by handing it to the menu action factory.
 * collectSelection and getSelectionGroups apply the same rules. They start from the picked object.
 * An edge pulls in its sub-edges, their labels and any association label. A label pulls in its
 * owner or the edge it belongs to, and a package pulls in its labels. Both return an ordered map
 * whose only key is MAIN_SELECTION, or an empty map when the picked object has no UML element
 * behind it. Drawn objects are found by looking graph elements up in the scene at the editor
 * canvas root.
 */
package ro.evvono.dvt.diagrams.uml.editor;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KNode;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawUtils;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLEdge;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLLabel;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;
import ro.evvono.dvt.diagrams.uml.editor.actions.menu.DUMLMenuActionFactory;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLAbstractEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLAssociationEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLNodeMember;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Ancestor for all contributors used by editor. This takes care about 'all editor contributors have in common'
 */
public abstract class DUMLEditorContributorsCommon {


	/**
	 * Create menu items
	 */
	public List<DMenuItem> createMenuItems(DDiagramEditor editor, Set<DSelectable> selection) {
		// Builds the items against the diagram of the editor's current input, so they always match
		// what the editor now shows.
		return DUMLMenuActionFactory.createMenuItems(selection, editor.getDiagramInput().getDiagram(), editor);
	}

	/**
	 * Get the selection
	 */
	public Map<String, Set<DSelectable>> collectSelection(DDiagramEditor editor, DSelectable selectable) {
		// The linked map and set keep insertion order, so the picked object stays first in its
		// group, and objects reached by several paths below appear only once.
		Map<String, Set<DSelectable>> selectionMap = new LinkedHashMap<String, Set<DSelectable>>();
		Set<DSelectable> selectableSet = new LinkedHashSet<DSelectable>();
		selectableSet.add(selectable);

		Class<IUMLElement> mainObjectType = IUMLElement.class;
		// The cast requires the picked object to be a DUMLObject; one with no IUMLElement behind
		// it yields an empty map and so no selection group.
		if (UMLDrawUtils.getElementAs((DUMLObject) selectable, mainObjectType) == null) {
			return selectionMap;
		}

		DUMLScene scene = (DUMLScene) editor.getCanvas().getRootObject();

		// Does something only when the picked object is itself an edge; labels and nodes pass
		// through unchanged here.
		addEdgeSelections(selectable, selectableSet, scene);

		if (selectable instanceof DUMLLabel.DUMLSelectableLabel) {
			DUMLLabel.DUMLSelectableLabel label = (DUMLLabel.DUMLSelectableLabel) selectable;
			// A selectable label is grouped with the element that owns it, found by taking the
			// parent of its KLabel and looking that up in the scene.
			if (label.isSelectable()) {
				DSelectable owner = null;
				KGraphElement ownerElem = UMLDrawUtils.getGraphElement(label);
				if (ownerElem != null && ((KLabel) ownerElem).getParent() != null) {
					owner = (DSelectable) scene.lookup(((KLabel) ownerElem).getParent());
				}
				if (owner != null) {
					selectableSet.add(owner);
				}
				selectionMap.put("MAIN_SELECTION", selectableSet);
			} else if (label.getEdge() != null) {
				DUMLEdge edgeObj = label.getEdge();
				selectableSet.add(edgeObj);
				addEdgeSelections(edgeObj, selectableSet, scene);
				// for associations the label of the association is selected together with the edge
				UMLAbstractEdge edge = UMLDrawUtils.getElementAs(edgeObj, UMLAbstractEdge.class);
				if (edge.isAssociation()) {
					KLabel edgeLabel = ((UMLAssociationEdge) edge).getLabel();
					if (edgeLabel != null) {
						selectableSet.add((DUMLLabel.DUMLSelectableLabel) scene.lookup(edgeLabel));
					}
				}
			} else {
				// Any other label is read as a member label; if the member has an edge, that edge
				// and its sub-edges join the group, otherwise the label stays alone.
				KEdge edge = UMLDrawUtils.getElementAs(label, UMLNodeMember.class).getEdge();
				if (edge != null) {
					DUMLEdge edgeObj = (DUMLEdge) scene.lookup(edge);
					selectableSet.add(edgeObj);
					addEdgeSelections(edgeObj, selectableSet, scene);
				}
			}
		} else {
			// For a package node, every label of its KNode joins the group.
			if (UMLDrawUtils.getElementAs((DUMLObject) selectable, mainObjectType) instanceof UMLPackage) {
				KNode root = (KNode) UMLDrawUtils.getGraphElement((DUMLObject) selectable);
				if (root != null) {
					for (KLabel label : root.getLabels()) {
						selectableSet.add((DSelectable) scene.lookup(label));
					}
				}
			}
		}

		selectionMap.put("MAIN_SELECTION", selectableSet);
		return selectionMap;
	}

	/**
	 * For an edge, adds each drawn sub-edge listed by its UMLAbstractEdge with that sub-edge's
	 * label, then the association label if the edge is an association. A null sub-edge list
	 * returns before the association label is checked, and non-edges add nothing.
	 */
	private void addEdgeSelections(DSelectable selectable, Set<DSelectable> selectableSet, DUMLScene scene) {
		if (!(selectable instanceof DUMLEdge)) {
			return;
		}
		DUMLEdge edgeObj = (DUMLEdge) selectable;
		UMLAbstractEdge edge = UMLDrawUtils.getElementAs(edgeObj, UMLAbstractEdge.class);
		List<KEdge> edgeSubsections = edge.getEdges();
		if (edgeSubsections == null) {
			return;
		}
		for (KEdge edgeChild : edgeSubsections) {
			DUMLEdge selectableEdge = (DUMLEdge) scene.lookup(edgeChild);
			selectableSet.add(selectableEdge);
			if (selectableEdge.getLabel() != null) {
				selectableSet.add(selectableEdge.getLabel());
			}
		}
		if (edge.isAssociation()) {
			if (((UMLAssociationEdge) edge).getLabel() != null) {
				selectableSet.add((DUMLLabel.DUMLSelectableLabel) scene.lookup(((UMLAssociationEdge) edge).getLabel()));
			}
		}
	}

	
	/**
	 * Gives the same result as createMenuItems; both delegate to the menu action factory.
	 */
	public List<DMenuItem> getMenuItems(DDiagramEditor editor, Set<DSelectable> selected) {
		return DUMLMenuActionFactory.createMenuItems(selected, editor.getDiagramInput().getDiagram(), editor);
	}
	
	/**
	 * Applies the same grouping rules as collectSelection, with an early return per case:
	 * non-label, selectable label, edge label, then member label.
	 */
	public Map<String, Set<DSelectable>> getSelectionGroups(DDiagramEditor editor, DSelectable selected) {
		Map<String, Set<DSelectable>> groups = new LinkedHashMap<String, Set<DSelectable>>();
		
		Set<DSelectable> mainSelection = new LinkedHashSet<>();
		mainSelection.add(selected);
		
		if (UMLDrawUtils.getElementAs((DUMLObject)selected, IUMLElement.class) == null) {
			return groups;
		}
		
		DUMLScene s = (DUMLScene) editor.getCanvas().getRootObject();
		addEdgeSelections(selected, mainSelection, s);
		
		if (!(selected instanceof DUMLLabel.DUMLSelectableLabel)) {
			IUMLElement selectedElement = 
					UMLDrawUtils.getElementAs((DUMLObject)selected, IUMLElement.class); 
			
			if (selectedElement instanceof UMLPackage) {
				KNode node = (KNode) UMLDrawUtils.getGraphElement((DUMLObject)selected);
				if (node != null) {
					for (KLabel l: node.getLabels()) {
						mainSelection.add((DSelectable) s.lookup(l));
					}
				}
			}
			
			groups.put("MAIN_SELECTION", mainSelection);
			return groups;
		}
		
		DUMLLabel.DUMLSelectableLabel effect = (DUMLLabel.DUMLSelectableLabel) selected;
				
		if (effect.isSelectable()) {
			DSelectable parent = null;
			KGraphElement prnt = UMLDrawUtils.getGraphElement((DUMLObject)effect);
			if (prnt != null && (((KLabel)prnt).getParent() != null)) {
				parent = (DSelectable) s.lookup(((KLabel)prnt).getParent());
			}
			
			if (parent != null) {
				mainSelection.add(parent);
			}
			
			groups.put("MAIN_SELECTION", mainSelection);
			return groups;
		}
		
		if (effect.getEdge() != null) {
			DUMLEdge edge = effect.getEdge();
			
			mainSelection.add(edge);
			addEdgeSelections(edge, mainSelection, s);
			
			UMLAbstractEdge kedge = UMLDrawUtils.getElementAs(edge, UMLAbstractEdge.class);
			if (kedge.isAssociation()) {
				KLabel labelInitial = ((UMLAssociationEdge)kedge).getLabel();
				if (labelInitial != null) {

					mainSelection.add((DUMLLabel.DUMLSelectableLabel) 
						s.lookup(labelInitial));
				}				
			} 			
		} else {
			// The cast to UMLNodeMember assumes every non-selectable label without an edge belongs
			// to a member.
			UMLNodeMember member = UMLDrawUtils.getElementAs(effect, UMLNodeMember.class);
			
			KEdge memberEdge = member.getEdge();
			if (memberEdge != null) {
				DUMLEdge duml_edge = (DUMLEdge) s.lookup(memberEdge);				
				mainSelection.add(duml_edge);
				addEdgeSelections(duml_edge, mainSelection, s);
			}
		}
		
		groups.put("MAIN_SELECTION", mainSelection);
		return groups;
	}

}
