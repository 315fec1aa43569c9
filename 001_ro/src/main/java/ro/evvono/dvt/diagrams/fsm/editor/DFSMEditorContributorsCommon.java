package ro.evvono.dvt.diagrams.fsm.editor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.fsm.FSMDiagram;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDEdge;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDLabel;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMMenuActionFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable2;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Static helpers shared by FSM editor contributors, so they hold no state and every call gets the
 * editor it acts on.
 * <p>
 * Contains callback methods for dynamically contributing to the editor
 */
public abstract class DFSMEditorContributorsCommon {


    public static List<DMenuItem> buildMenuItems(DDiagramEditor editor, Set<DSelectable> selected) {
        return DFSMMenuActionFactory.createMenuItems(selected, editor.getDiagramEditorInput().getDiagram());
    }

    /**
     * Returns a map keyed by role; the "MAIN_SELECTION" entry is always present, and the remaining
     * steps only widen it or hand it to fillSelectionMap.
     */
    public static Map<String, Set<DSelectable>> getSelectionHighlights(DDiagramEditor editor, DSelectable selection) {
        Map<String, Set<DSelectable>> collectedSet = new LinkedHashMap<>();
        collectedSet.put("MAIN_SELECTION", Collections.singleton(selection));
        if (!(selection instanceof FSMDObject)) {
            return collectedSet;
        }
        // if it is not activated, just take out
        if (!DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("designdiagrams.fsm_highlight_prev_and_next_states")) {
            return collectedSet;
        }
        IFSMViewSelectable2 v = FSMDrawUtils.getWrappedObjectAs((FSMDObject) selection, IFSMViewSelectable2.class);
        if (v == null) {
            return collectedSet;
        }

        DDiagramEditorInput i = editor.getDiagramEditorInput();
        // Assumes the canvas root is an FSMDScene; a different root object throws
        // ClassCastException here.
        FSMDScene s = (FSMDScene) editor.getCanvas().getRootObject();
        if (i != null && v instanceof FSMTransition) {
            DDiagram dd = i.getDiagram();
            FSMDiagramConfiguration cfg = dd instanceof FSMDiagram ? ((FSMDiagram) dd).getConfiguration() : null;
            FSMTransition t = (FSMTransition) v;
            // A selected transition label is paired with its edge, so both show as the main
            // selection.
            if (selection instanceof FSMDLabel.FSMDSelectableLabel) {
                FSMDObject o = FSMDrawUtils.findTransitionObject(s, t);
                if (o instanceof FSMDEdge) {
                	collectedSet.put("MAIN_SELECTION",
                			new HashSet<>(Arrays.asList(selection, (FSMDEdge) o)));
                }
            } else if (selection instanceof FSMDEdge) {
            	// Edges pick up their label only in INDEX label mode, and only the first label
            	// found is added.
            	if (cfg!=null && cfg.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.showEdgeTransitionLabels) == TransitionLabelType.INDEX) {
            		List<? extends DSelectable> labels = FSMDrawUtils.findTransitionLabels(s, t);
            		if (labels!=null && !labels.isEmpty()) {
            		    collectedSet.put("MAIN_SELECTION",
            		    		new HashSet<>(Arrays.asList(selection, labels.get(0))));
            		}
            	}
            }

        }

        // The neighbour lookup runs on the wrapped model object, so it works the same whether an
        // edge or a label was clicked.
        return FSMDrawUtils.fillSelectionMap(collectedSet, v, s);
    }

    /**
     * Reuses the editor's own table, refilling its rows from the diagram; a missing table data
     * leaves the previous rows in place.
     */
    public static FSMTransitionTable getTransitionTable(DDiagramEditor editor) {
        FSMDiagram diagram = (FSMDiagram) editor.getDiagramEditorInput().getDiagram();

        FSMTransitionTable t = editor.getTransitionTable();
        FSMTransitionTableData td = diagram.getTransitionTableData();
        if (td == null) {
            return t;
        }

        List<FSMTransitionTableRow> rows = td.getRows();
        if (rows != null) {
            t.setRows(rows);
        } else {
            // Rows that are null become an empty list, so later row loops never meet a null list.
            t.setRows(Collections.emptyList());
        }
        return t;
    }

	

	/**
	 * Returns items to be added in context menu
	 */
	public static List<DMenuItem> getContextMenuItems(DDiagramEditor editor, Set<DSelectable> selection) {
		return DFSMMenuActionFactory.
			createMenuItems(selection, 
							editor.getDiagramInput().getDiagram());
	}
	

	/**
	 * Contributes additional elements (other than the ones selected) to those directly
	 * selected and returns the contributed objects in a map.<br>
	 * The key of an entry in the map helps the handling of objects
	 * that need a special treatment in mouse actions.
	 * <p>
	 * Example with FSM diagrams: if you select a label, you also select the corresponding edge.
	 * In this case, you'll have:<br>
	 * <code>
	 * Map[
	 * <ul>
	 * <li>["MAIN_SELECTION", [edge,label]
	 * </ul>
	 * ]
	 * </code>
	 * 
	 * @param editor the diagram editor
	 * @param sourceObject the selected source object
	 * 
	 * @return a map between which objects should be processed and certain keys. Certain keys
	 * are used when objects need a special treatment in mouse actions
	 */
	public static Map<String, Set<DSelectable>> collectSelectionMap(DDiagramEditor editor, DSelectable sourceObject){
		Map<String, Set<DSelectable>> result = new LinkedHashMap<String, Set<DSelectable>>();
		
		// The main selection is seeded with the clicked object alone, so every early return below
		// still yields a usable map with just that entry.
		result.put("MAIN_SELECTION", Collections.singleton(sourceObject));
		if(!(sourceObject instanceof FSMDObject)){
			return result;
		}
		// Extra objects and neighbour states are only collected when the
		// highlight-previous-and-next-states preference is on.
		if(!DVTPlugin.getInstance().getPreferenceStore().getBoolean("designdiagrams.fsm_highlight_prev_and_next_states")){
			return result;
		}
		IFSMViewSelectable2 selected = FSMDrawUtils.getWrappedObjectAs((FSMDObject)sourceObject,IFSMViewSelectable2.class);
		
		if(selected == null){
			return result;
		}
		
		DDiagramEditorInput diagramInput = editor.getDiagramInput();
		
		// Read before the transition branch because addNeighbourStates at the end needs the scene
		// for states and transitions alike.
		FSMDScene scene = (FSMDScene)editor.getCanvas().getRootObject();
		
		if(diagramInput!=null && selected instanceof FSMTransition){
			FSMDiagramConfiguration config = null;
			DDiagram fsmDiagram = diagramInput.getDiagram();
			if(fsmDiagram instanceof FSMDiagram){
				config = ((FSMDiagram)fsmDiagram).getConfiguration();
			}
			
			FSMTransition transition = (FSMTransition)selected;
			
			// A label click pulls in its edge, replacing the single-object entry, so both move and
			// highlight together.
			if(sourceObject instanceof FSMDLabel.FSMDSelectableLabel){
				//selected a label
				FSMDObject edgeObj = FSMDrawUtils.findTransitionObject(scene, transition);
				if(edgeObj instanceof FSMDEdge){
					result.put("MAIN_SELECTION", 
								new HashSet<DSelectable>(
										Arrays.asList(
												sourceObject,
												(FSMDEdge)edgeObj)));
				}
			}else if(sourceObject instanceof FSMDEdge && 
					config!=null &&
					//with index labels, the first label is selected together with the edge
					config.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.showEdgeTransitionLabels)==
						TransitionLabelType.INDEX){
				//selected an edge
				List<? extends DSelectable> labels = FSMDrawUtils.findTransitionLabels(scene, transition);
				// No label for the transition keeps the edge-only selection rather than failing on
				// get(0).
				if(labels!=null && !labels.isEmpty()){
					result.put("MAIN_SELECTION",
							new HashSet<DSelectable>(
									Arrays.asList(
											sourceObject,
											labels.get(0))));
					
				}
			}
		}
		// Neighbour states are added last, after the main selection has its final contents.
		return FSMDrawUtils.fillSelectionMap(result, selected, scene);
	}
	
	/**
	 * Fills in the transition table with the rows of the editor's FSM diagram.
	 * 
	 * @param editor the diagram editor
	 * @return the transition table populated with valid data
	 */
	public static FSMTransitionTable fillTransitionTable(DDiagramEditor editor) {
		FSMDiagram fsmDiagram = (FSMDiagram) editor.getDiagramInput().getDiagram();
		FSMTransitionTable transitionTable = editor.getTransitionTable();
		FSMTransitionTableData transitionTableData = fsmDiagram.getTransitionTableData();
		// With no table data the table keeps whatever rows it already had.
		if (transitionTableData == null) {
			return transitionTable;
		}

		List<FSMTransitionTableRow> rows = transitionTableData.getRows();
		// Null rows become an empty list so later table code never iterates null.
		if (rows != null) {
			transitionTable.setRows(rows);
		} else {
			transitionTable.setRows(Collections.<FSMTransitionTableRow> emptyList());
		}

		return transitionTable;
	}

}
