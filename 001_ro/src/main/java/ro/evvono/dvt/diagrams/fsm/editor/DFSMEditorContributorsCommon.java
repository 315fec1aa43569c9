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
            	if (cfg!=null && cfg.getValue(FSMDiagramConfiguration.FSMDiagramConfigurationKey.TRANSITION_LABEL_TYPE) == TransitionLabelType.INDEX) {
            		List<DSelectable> labels = FSMDrawUtils.findTransitionLabels(s, t);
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
}
