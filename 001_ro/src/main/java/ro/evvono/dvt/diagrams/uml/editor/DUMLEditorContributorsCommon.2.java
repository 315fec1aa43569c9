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

public abstract class DUMLEditorContributorsCommon {
	
	public List<DMenuItem> getMenuItems(DDiagramEditor editor, Set<DSelectable> selected) {
		return DUMLMenuActionFactory.createMenuItems(selected, editor.getDiagramInput().getDiagram(), editor);
	}
	
	/**
	 * Groups the clicked object with the parts that belong with it under the single key
	 * "MAIN_SELECTION". Returns an empty map when the object carries no UML element.
	 */
	public Map<String, Set<DSelectable>> getSelectionGroups(DDiagramEditor editor, DSelectable selected) {
		Map<String, Set<DSelectable>> groups = new LinkedHashMap<String, Set<DSelectable>>();
		
		Set<DSelectable> mainSelection = new LinkedHashSet<>();
		mainSelection.add(selected);
		
		// Stops before any group is built, so an object with no IUMLElement gives an empty map,
		// not a group holding only itself.
		if (UMLDrawUtils.getElementAs((DUMLObject)selected, IUMLElement.class) == null) {
			return groups;
		}
		
		DUMLScene s = (DUMLScene) editor.getViewer().getScene();
		// Does nothing unless the selection is an edge; for an edge it adds every drawn segment of
		// the model edge and their labels.
		addEdgeSelections(selected, mainSelection, s);
		
		if (!(selected instanceof DUMLLabel.DUMLSelectableLabel)) {
			IUMLElement selectedElement = 
					UMLDrawUtils.getElementAs((DUMLObject)selected, IUMLElement.class); 
			
			// Selecting a package also selects its labels, so they are highlighted along with the
			// package box.
			if (selectedElement instanceof UMLPackage) {
				KNode node = (KNode) UMLDrawUtils.getGraphElement((DUMLObject)selected);
				if (node != null) {
					for (KLabel l: node.getLabels()) {
						mainSelection.add((DSelectable) s.getDrawObject(l));
					}
				}
			}
			
			groups.put("MAIN_SELECTION", mainSelection);
			return groups;
		}
		
		DUMLLabel.DUMLSelectableLabel effect = (DUMLLabel.DUMLSelectableLabel) selected;
				
		// A label that belongs to a node selects that node together with the label.
		if (effect.isNodeLabel()) {
			DSelectable parent = null;
			KGraphElement prnt = UMLDrawUtils.getGraphElement((DUMLObject)effect);
			// The graph element is cast to KLabel here, so a node label must map to a KLabel in
			// the scene.
			if (prnt != null && (((KLabel)prnt).getParent() != null)) {
				parent = (DSelectable) s.getDrawObject(((KLabel)prnt).getParent());
			}
			
			if (parent != null) {
				mainSelection.add(parent);
			}
			
			groups.put("MAIN_SELECTION", mainSelection);
			return groups;
		}
		
		// An edge label pulls in its edge, all sibling segments, and the association label if
		// there is one.
		if (effect.getEdge() != null) {
			DUMLEdge edge = effect.getEdge();
			
			mainSelection.add(edge);
			addEdgeSelections(edge, mainSelection, s);
			
			UMLAbstractEdge kedge = UMLDrawUtils.getElementAs(edge, UMLAbstractEdge.class);
			// Only association edges carry a separate label that must be added by hand.
			if (kedge.isAssociation()) {
				KLabel labelInitial = ((UMLAssociationEdge)kedge).getLabel();
				if (labelInitial != null) {

					mainSelection.add((DUMLLabel.DUMLSelectableLabel) 
						s.getDrawObject(labelInitial));
				}				
			} 			
		} else {
			// A label with no edge is treated as a member label; its member edge, if any, is
			// selected with it.
			UMLNodeMember member = UMLDrawUtils.getElementAs(effect, UMLNodeMember.class);
			
			KEdge memberEdge = member.getEdge();
			if (memberEdge != null) {
				DUMLEdge duml_edge = (DUMLEdge) s.getDrawObject(memberEdge);				
				mainSelection.add(duml_edge);
				addEdgeSelections(duml_edge, mainSelection, s);
			}
		}
		
		groups.put("MAIN_SELECTION", mainSelection);
		return groups;
	}
	
	/**
	 * Retrieve and add the selectable parts of an edge: all the edges of the
	 * model edge, their labels and, for associations, the association label.
	 */
	private void addEdgeSelections(DSelectable selected,Set<DSelectable> mainSelection, DUMLScene s) {
		if (!(selected instanceof DUMLEdge)) {
			return;
		}
		
		UMLAbstractEdge kedge = UMLDrawUtils.getElementAs((DUMLEdge)selected, UMLAbstractEdge.class);
		
		// A model edge with no edge list adds nothing.
		List<KEdge> edges = kedge.getEdges();
		if (edges == null) {
			return;
		}
		
		for (KEdge e : edges) {
			// The set removes duplicates, so a segment already added from the clicked edge is not
			// listed twice.
			DUMLEdge duml_edge = (DUMLEdge) s.getDrawObject(e);				
			mainSelection.add(duml_edge);
			
			if (duml_edge.getSelectableLabel() != null) {
				mainSelection.add(duml_edge.getSelectableLabel());
			}	
		}
		
		if (kedge.isAssociation() && 
				((UMLAssociationEdge)kedge).getLabel() != null) {
			mainSelection.add((DUMLLabel.DUMLSelectableLabel) 
					s.getDrawObject(((UMLAssociationEdge)kedge).getLabel()));						
		}
	}

}
