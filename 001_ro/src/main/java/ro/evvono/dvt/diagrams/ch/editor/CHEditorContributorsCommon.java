/*
 * Builds three things for a CH diagram editor from the current selection: the context-menu
 * actions, the set of objects to highlight, and the flagged ports to keep visible in focus mode.
 * getContextMenuItems scans the selection and collects type and instance go-to targets into
 * ordered sets. It then appends each standard action whose isVisible() is true, and adds go-to
 * actions built from those sets at the end. getSelectionContributors turns a selected edge or edge
 * label into every drawn edge that shares an endpoint with it. getSceneObjects relies on the
 * recursive collectPorts. All methods are static and share no state.
 */
package ro.evvono.dvt.diagrams.ch.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDEdge;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDLabel;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDObject;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDPort;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHCollapseAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHExpandAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHGoToInstanceAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHGoToTypeAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHShowConnectionsAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHShowDesignDiagramAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHShowDestinationsAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHShowSourcesAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHStepIntoAction;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHStepOutAction;
import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHDesign;
import ro.evvono.dvt.diagrams.ch.model.CHInterface;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMenuSeparator;
import ro.evvono.dvt.diagrams.editor.DSelectionContributor;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class CHEditorContributorsCommon {
	/** Creates the menu actions items. */
	public static List<DMenuItem> getContextMenuItems(DDiagramEditor editor, Set<DSelectable> selectedObjects){
		DDiagram diagram = editor.getDiagramEditorInput().getDiagram();
		List<DMenuItem> results = new ArrayList<DMenuItem>();
		
		// LinkedHashSet keeps the go-to targets in selection order and drops equal duplicates, so
		// two selected edges with the same source produce one target.
		Set<GoToInfo> toGoTos = new LinkedHashSet<GoToInfo>(4);
		Set<GoToInfo> inTos = new LinkedHashSet<GoToInfo>(4);
		// Becomes true once any selected component wraps an instance element, and is passed on to
		// the go-to-instance action.
		boolean isInTosFull = false;
		
		// Collections.emptyList() is immutable, so callers must not add to the list returned here.
		if(diagram == null) return Collections.emptyList();
		
		for(DSelectable o: selectedObjects) {
			CHConnection c = null;
			// An edge, or a label attached to an edge, counts as its connection; only the
			// connection's source go-to is collected.
			if(o instanceof CHDEdge) {
				c = CHAdapters.adaptTo((CHDObject)o, CHConnection.class);
			} else if(o instanceof CHDLabel.CHDSelectableLabel && ((CHDLabel.CHDSelectableLabel)o).getEdge() != null) {
				c = CHAdapters.adaptTo(((CHDLabel.CHDSelectableLabel)o).getEdge(), CHConnection.class);
			}
			if(c != null) {
				if(c.getSourceGoTo() != null)
					toGoTos.add(c.getSourceGoTo());
				// The continue keeps edge labels out of the port-label branch further down.
				continue;
			}
			
			if(o instanceof CHDContainer) {
				CHUVMComponent comp = CHAdapters.adaptTo((CHDContainer)o, CHUVMComponent.class);
				// Containers that do not adapt to a UVM component add nothing to the menu.
				if(comp == null) {
					CHDesign d = CHAdapters.adaptTo((CHDContainer)o, CHDesign.class);
					continue;
				}
				IDVTElementWrapper w = comp.getWrapper();
				if(w != null) {
					Object rfElement = w.getRfElement();
					if(rfElement instanceof IRfInstanceElement) {
						isInTosFull = true;
					}
					else if(rfElement instanceof IRfDesignElement) {
						// The dotted component id becomes the tree path, e.g. "top.env.agent"
						// gives segments top, env, agent. It is stored on the wrapper before the
						// show-design-diagram action receives it.
						TreePath tp = TreePath.createPath(null, comp.getId().split("\\."), null);
						tp.setElement(rfElement);
						w.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, tp);
						
						results.add(new DCHShowDesignDiagramAction(diagram, w));
					}
				}
				
				if(comp instanceof CHUVMComponent) {
					CHUVMComponent cc = comp;
					// The fallback resolution feeds the go-to-type target set, while the primary
					// resolution feeds the go-to-instance target set.
					GoToInfo fallback = cc.resolveFallbackGoToInfo();
					if(fallback != null) toGoTos.add(fallback);
					GoToInfo info = cc.resolveGoToInfo();
					if(info != null) inTos.add(info);
				}
				continue;
			}
			
			// A port label on an interface returns at once with only a go-to-type action. Any
			// later selected objects and all standard actions are skipped, though targets gathered
			// from earlier objects stay in the shared set.
			if(o instanceof CHDLabel.CHDSelectableLabel) {
				CHPort p = CHAdapters.adaptTo(((CHDLabel.CHDSelectableLabel)o).getPort(), CHPort.class);
				if(p != null && p instanceof CHInterface) {
					CHInterface i = (CHInterface)p;
					if(i != null) {
						toGoTos.add(i.getGoTo2());
						// add goto type here only for interfaces
						results.add(new DCHGoToTypeAction(diagram, toGoTos));
					}
					return results;
				}
			}
		}
		
		// Step into and step out are offered only for a single selection. A separator follows each
		// visible one only when go-to actions will be appended at the end.
		if(selectedObjects.size() == 1) {
			DCHStepIntoAction a = new DCHStepIntoAction(diagram, selectedObjects);
			if(a.isVisible()) {
				results.add(a);
				if(!toGoTos.isEmpty() || !inTos.isEmpty()) results.add(DMenuSeparator.INSTANCE);
			}
			DCHStepOutAction b = new DCHStepOutAction(diagram, selectedObjects);
			if(b.isVisible()) {
				results.add(b);
				if(!toGoTos.isEmpty() || !inTos.isEmpty()) results.add(DMenuSeparator.INSTANCE);
			}
		}
		DCHShowDestinationsAction c = new DCHShowDestinationsAction(diagram, selectedObjects);
		if(c.isVisible()) results.add(c);
		DCHShowSourcesAction d = new DCHShowSourcesAction(diagram, selectedObjects);
		if(d.isVisible()) results.add(d);
		// One separator closes the destinations/sources group when at least one of them was added.
		if(c.isVisible() || d.isVisible()) results.add(DMenuSeparator.INSTANCE);
		DCHShowConnectionsAction e = new DCHShowConnectionsAction(diagram, selectedObjects);
		if(e.isVisible()) results.add(e);
		DCHExpandAction f = new DCHExpandAction(diagram, selectedObjects);
		if(f.isVisible()) results.add(f);
		DCHCollapseAction g = new DCHCollapseAction(diagram, selectedObjects);
		if(g.isVisible()) results.add(g);
		// Go-to actions come last, built from the sets collected in the loop.
		if(!toGoTos.isEmpty()) results.add(new DCHGoToTypeAction(diagram, toGoTos));
		if(!inTos.isEmpty()) results.add(new DCHGoToInstanceAction(diagram, inTos, isInTosFull));
		
		return results;
	}
	
	/**
	 * Contributor used for selection the objects in diagram (highlighting)
	 */
	public static Map<String, Set<DSelectable>> getSelectionContributors(DDiagramEditor editor, DSelectable selectedObject) {
		// The canvas root is used, so the edge search below runs only when the root is a CHDScene.
		DObject diagram = editor.getCanvas().getRootObject();
		Set<DSelectable> result = new HashSet<DSelectable>();
		
		// An edge label stays in the result itself, and its edge is processed in its place. Port
		// labels, which have no edge, skip this step.
		if(selectedObject instanceof CHDLabel.CHDSelectableLabel && ((CHDLabel.CHDSelectableLabel)selectedObject).getEdge() != null) {
			// map label to edge if present, except port labels
			result.add(selectedObject);
			selectedObject = ((CHDLabel.CHDSelectableLabel)selectedObject).getEdge();
		}
		
		// Only a null input reaches this line, and it yields an empty selection map.
		if(selectedObject == null) {
			return DSelectionContributor.toSelectionMap(result);
		}
		
		if((diagram instanceof CHDScene) && (selectedObject instanceof CHDEdge)) {
			CHConnection connection = CHAdapters.adaptTo((CHDEdge)selectedObject, CHConnection.class);
			
			if(connection != null){
				Set<CHConnection> connections = new HashSet<CHConnection>();
				// The expansion covers two hops. For A->B, the connections of A (say A->B and
				// A->C) are collected first, then every connection of A, B and C.
				connections.addAll(connection.getSource().getConnections());
				
				// add the connections of both ends of each connection found so far
				for (CHConnection c : new HashSet<CHConnection>(connections)) {
					connections.addAll(c.getTarget().getConnections());
					connections.addAll(c.getSource().getConnections());
				}
				
				//search for linked connections in the scene
				for(CHConnection c : connections) {
					// Connections with no drawn edge in this scene are skipped; drawn edges bring
					// their labels with them.
					CHDEdge e = (CHDEdge)CHAdapters.findDrawObject((CHDScene)diagram, c);
					if(e != null){
						result.add(e);
						if(e.getLabel() != null){
							result.add(e.getLabel());
						}
					}
				}
				
				// If none of the connections is drawn, the selected edge is still highlighted
				// alone.
				if (result.isEmpty()) {
					result.add(selectedObject);
				}
				
				return DSelectionContributor.toSelectionMap(result);
			}
		}
		
		// A selected port label highlights every label linked to the same port.
		if ( (selectedObject instanceof CHDLabel.CHDSelectableLabel) && (((CHDLabel.CHDSelectableLabel)selectedObject).getPort() != null)) {
			// if port is selected then all it's labels on the canvas are linked to select
			Set<CHDLabel.CHDSelectableLabel> linkedLabels = ((CHDLabel.CHDSelectableLabel)selectedObject).getLinkedLabels();
			
			result.addAll(linkedLabels);
			return DSelectionContributor.toSelectionMap(result);
		}
		
		// An edge label whose edge could not be resolved to a connection ends up here with only
		// the edge, so the label itself is not included.
		return DSelectionContributor.toSelectionMap(selectedObject);
	}
	
	/**
	 * Finds the leaf ports under the first container of the scene, in order to keep them visible
	 * in focus mode
	 */
	public static DObject[] getSceneObjects(DDiagramEditor editor, DObject diagram) {
		Set<DObject> portsToShow = new HashSet<DObject>();
		
		// Returns null, not an empty array, when the diagram is not a scene, has no children or
		// has no flagged ports.
		if(!(diagram instanceof CHDScene)) return null;
		List<DObject> parentContainers = ((CHDScene)diagram).getChildren();
		if(parentContainers != null && !parentContainers.isEmpty()) {
			// Only the scene's first child is searched; any other top-level containers are
			// ignored.
			Set<DObject> leafPorts = collectPorts((CHDObject) parentContainers.get(0));
			if(leafPorts != null && !leafPorts.isEmpty()) {
				portsToShow.addAll(leafPorts);
			}
			
			return !portsToShow.isEmpty() ? 
			        portsToShow.toArray(new DObject[portsToShow.size()]) :
			        null;
		} else {
			return null;
		}
	}
	
	/**
	 * Recursively collects the ports under the given object that have flags set
	 */
	public static Set<DObject> collectPorts(CHDObject o){
		// Returns null when the object has no child list, and callers check for it.
		List<DObject> objects = o.getChildren();
		if(objects == null) return null;
		
		Set<DObject> result = new HashSet<DObject>();
		
		for(DObject candidate : objects) {
			// The container and port checks are separate, so a child that is both is searched
			// recursively and may also be added.
			if(candidate instanceof CHDContainer) {
				Set<DObject> collectedPorts = collectPorts((CHDObject)candidate);
				if(collectedPorts != null) result.addAll(collectedPorts);
			}
			if(candidate instanceof CHDPort) {
				// Ports with null flags are left out.
				if(((CHDPort)candidate).getFlags() != null)
					result.add(candidate);
			}
		}
		return result;
	}
}
