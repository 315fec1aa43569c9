/*
 * Turns a click on a design diagram into the set of objects to select, picks the context menu
 * kinds for a diagram, and returns the objects to focus on, all as static helpers that take the
 * editor as input. Selection grows outward from the clicked object. An edge part in a design scene
 * pulls in the related parts of its edge. A label pulls in its edge, its leaf owner's selectable
 * parent, or its owner's selectable labels. Anything else is selected alone. The menu helpers
 * choose between a long and a short list of kinds and pass it, with the selection and the diagram,
 * to DMenuActionFactory. Each of the three tasks is offered under two method names.
 */
package ro.evvono.dvt.diagrams.design.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionFactory;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DSelectionContributor;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.draw.obj.design.DEdge;
import ro.evvono.dvt.draw.obj.design.DLabel;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

public abstract class DDesignEditorContributorsCommon {


	/**
	 * Kinds for every diagram except a locally elaborated top path diagram. SEPARATOR entries
	 * split the kinds into groups, and the list goes to the menu factory in this order.
	 * Arrays.asList gives a fixed-size list.
	 */
	private static final List<DMenuActionKind> defaultMenuKinds = Arrays.asList(
			DMenuActionKind.STEP_INTO, DMenuActionKind.SHOW_DESTINATIONS, DMenuActionKind.SHOW_SOURCES,
			DMenuActionKind.SEPARATOR, DMenuActionKind.EXPAND, DMenuActionKind.COLLAPSE, DMenuActionKind.SEPARATOR,
			DMenuActionKind.GO_TO_SOURCE, DMenuActionKind.GO_TO_DECLARATION, DMenuActionKind.SEPARATOR,
			DMenuActionKind.SHOW_CONNECTIONS, DMenuActionKind.SHOW_CONNECTIONS_BETWEEN,
			DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC, DMenuActionKind.SEPARATOR,
			DMenuActionKind.TRACE_DRIVE_AND_LOAD, DMenuActionKind.SEPARATOR, DMenuActionKind.DELETE,
			DMenuActionKind.SEPARATOR, DMenuActionKind.SHOW_IN_PF_DIAGRAM);

	/**
	 * Short list for a top path diagram that elaborates locally: source and declaration
	 * navigation, one separator, then delete.
	 */
	private static final List<DMenuActionKind> topPathMenuKinds = Arrays.asList(DMenuActionKind.GO_TO_SOURCE,
			DMenuActionKind.GO_TO_DECLARATION, DMenuActionKind.SEPARATOR, DMenuActionKind.DELETE);

	/**
	 * Returns the selection map for a clicked object, widening the selection for edge parts and
	 * labels; any other object is returned alone.
	 */
	public static Map<String, Set<DSelectable>> collectSelection(DDiagramEditor ddedit, DSelectable rootSelect) {
		// The canvas root decides whether edge widening applies, since it is attempted only when
		// the root is a design scene.
		DObject designOrSelectable = ddedit.getCanvas().getRootObject();
		// maybe parts of the same edge need to be selected
		if (designOrSelectable instanceof DDesignScene && rootSelect instanceof DEdge.DSelectableEdge) {
			// KLayDrawUtils gathers from the scene the selectables that belong to the same edge as
			// the clicked part.
			Set<DSelectable> items = KLayDrawUtils.collectEdgeSelection((DDesignScene) designOrSelectable,
					(DEdge.DSelectableEdge) rootSelect);
			return DSelectionContributor.toSelectionMap(items);
		}
		// maybe for a label generate a selection on the owner
		if (rootSelect instanceof DLabel.DSelectableLabel) {
			Set<DSelectable> items = new HashSet<>();
			DLabel.DSelectableLabel label = (DLabel.DSelectableLabel) rootSelect;
			DDesignObject dobject = label.getOwner();
			// For a label on an edge, the edge and the label are selected together.
			if (dobject instanceof DEdge.DSelectableEdge) {
				items.add((DSelectable) dobject);
				items.add(label);
			} else if (KLayDrawUtils.isLeafNode(dobject)) {
				items.add(KLayDrawUtils.findSelectableParent((DDesignScene) designOrSelectable, dobject));
			} else if (dobject != null && dobject.getChildren() != null) {
				for (DObject child : dobject.getChildren()) {
					if (child instanceof DLabel.DSelectableLabel) {
						items.add((DLabel.DSelectableLabel) child);
					}
				}
			}
			// If no branch added anything, the empty set is still passed to toSelectionMap.
			return DSelectionContributor.toSelectionMap(items);
		}
		// Any other selectable becomes a single-entry selection, and so does an edge when the root
		// is not a design scene.
		return DSelectionContributor.toSelectionMap(rootSelect);
	}

	/**
	 * Builds the context menu for a selection. The list of kinds depends only on the diagram, not
	 * on what is selected.
	 */
	public static List<DMenuItem> createMenuItems(DDiagramEditor editor, Set<DSelectable> selectables) {
		DDiagram diagram = editor.getDiagramEditorInput().getDiagram();
		List<DMenuActionKind> menuActionsKinds = defaultMenuKinds;
		// Both conditions must hold, so a top path diagram that does not elaborate locally keeps
		// the default list.
		if (diagram instanceof DTopPathDiagram && ((DTopPathDiagram) diagram).isElaborateLocally()) {
			menuActionsKinds = topPathMenuKinds;
		}
		return DMenuActionFactory.getInstance().getMenuItems(menuActionsKinds, selectables, diagram);
	}

	/**
	 * Hands focus computation to KLayDrawUtils.getFocusedObjects for the given object.
	 */
	public static DObject[] getChildObjects(DDiagramEditor ddedit, DObject object) {
		return KLayDrawUtils.getFocusedObjects(object);
	}



	/** The menu kinds used for a full diagram */
	private static final List<DMenuActionKind> fullMenuKinds = Arrays.asList(DMenuActionKind.STEP_INTO, DMenuActionKind.SHOW_DESTINATIONS, DMenuActionKind.SHOW_SOURCES,
			DMenuActionKind.SEPARATOR, DMenuActionKind.EXPAND, DMenuActionKind.COLLAPSE, DMenuActionKind.SEPARATOR, DMenuActionKind.GO_TO_SOURCE,
			DMenuActionKind.GO_TO_DECLARATION, DMenuActionKind.SEPARATOR, DMenuActionKind.SHOW_CONNECTIONS, DMenuActionKind.SHOW_CONNECTIONS_BETWEEN,
			DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC, DMenuActionKind.SEPARATOR, DMenuActionKind.TRACE_DRIVE_AND_LOAD, DMenuActionKind.SEPARATOR,
			DMenuActionKind.DELETE, DMenuActionKind.SEPARATOR,
			DMenuActionKind.SHOW_IN_PF_DIAGRAM );


	/**
	 * Contributes the actual selection for this editor.
	 *
	 * @param editor
	 *            Editor that contributes
	 * @param initial
	 *            Put what the editor have selected.
	 * @return Map of selection pairs name->elements
	 */
	public static Map<String, Set<DSelectable>> contributeSelection( DDiagramEditor editor, DSelectable initial ) {

		// Follows the same widening rules as collectSelection, keyed on the canvas root and the
		// kind of the initial selectable.
		DObject scene = editor.getCanvas().getRootObject();

		if( scene instanceof DDesignScene && initial instanceof DEdge.DSelectableEdge ) {

			return DSelectionContributor.toSelectionMap( KLayDrawUtils.collectEdgeSelection( (DDesignScene) scene, (DEdge.DSelectableEdge) initial ) );
		} else if( initial instanceof DLabel.DSelectableLabel ) {

			Set<DSelectable> newSelected = new HashSet<>();

			DLabel.DSelectableLabel label = (DLabel.DSelectableLabel) initial;
			// The label's owner decides how the selection is widened.
			DDesignObject source = label.getOwner();

			if( source instanceof DEdge.DSelectableEdge ) {

				newSelected.add( (DSelectable) source );
				newSelected.add( label );
			} else {

				// The cast to DDesignScene is unchecked here; this branch assumes the scene is a
				// design scene whenever the owner is a leaf node.
				if( KLayDrawUtils.isLeafNode( source ) ) {

					newSelected.add( KLayDrawUtils.findSelectableParent( (DDesignScene) scene, source ) );
				} else if( source == null || source.getChildren() == null ) {
					// do nothing
				} else {

					// For an owner that is not a leaf, all selectable labels sharing that owner are
					// selected as a group.
					for( DObject o : source.getChildren() ) {

						if( o instanceof DLabel.DSelectableLabel ) {
							newSelected.add( (DLabel.DSelectableLabel) o );
						}
					}
				}
			}

			// The set can be empty, for example when the owner's children list is null.
			return DSelectionContributor.toSelectionMap( newSelected );
		}

		// Anything else is selected on its own, including an edge when the root is not a design
		// scene.
		return DSelectionContributor.toSelectionMap( initial );
	}


	public static List<DMenuItem> contributeMenu( DDiagramEditor editor, Set<DSelectable> selections ) {

		// Reads the diagram through getDiagramInput, whereas createMenuItems reads it through
		// getDiagramEditorInput.
		DDiagram diagram = editor.getDiagramInput().getDiagram();

		// The full menu is the default; only a locally elaborated top path diagram gets the reduced menu.
		List<DMenuActionKind> kinds = fullMenuKinds;

		if( diagram instanceof DTopPathDiagram ) {

			DTopPathDiagram d = (DTopPathDiagram) diagram;

			if( d.isElaborateLocally() ) {
				kinds = topPathMenuKinds;
			}
		}

		// The chosen kinds, the selections and the diagram go to the shared menu factory
		// singleton.
		return DMenuActionFactory.getInstance().getMenuItems( kinds, selections, diagram );
	}


	public static DObject[] contributeFocus( DDiagramEditor editor, DObject initial ) {

		// Gives the same result as getChildObjects: whatever KLayDrawUtils.getFocusedObjects
		// returns for initial.
		return KLayDrawUtils.getFocusedObjects( initial );
	}
}
