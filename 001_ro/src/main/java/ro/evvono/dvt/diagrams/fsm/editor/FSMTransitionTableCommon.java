package ro.evvono.dvt.diagrams.fsm.editor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.tables.ITableRowData;
import ro.evvono.dvt.diagrams.tables.ITableWrapper;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Base for transition tables; the subclass decides how selected rows are marked and how highlights
 * get shown.
 */
public abstract class FSMTransitionTableCommon implements ITableWrapper {
    public static final String COLUMN_ROW_NUMBER = "#";
    public static final String COLUMN_CURRENT_STATE = "Current State";
    public static final String COLUMN_NEXT_STATE = "Next State";
    public static final String COLUMN_CONDITION = "Condition";

    /**
     * Order must match the indexes in getCell: 0 #, 1 current, 2 next, 3 condition.
     */
    protected static final String[] COLUMN_NAMES = new String[] { COLUMN_ROW_NUMBER, COLUMN_CURRENT_STATE,
            COLUMN_NEXT_STATE, COLUMN_CONDITION };

    private static final String DEFAULT_TITLE = "FSM Transitions Table";

    protected List<FSMTransitionTableRow> rows;
    protected DDiagramEditor editor;
    private boolean visible=true;

    public void setRows(List<FSMTransitionTableRow> rows) {
        this.rows = rows;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    protected abstract boolean markRow(boolean changed, FSMTransitionTableRow row);

    public void highlightRows(Map<String, Set<DSelectable>> collectedSet, List<FSMTransitionTableRow> rows) {
        // If it is not activated, just take out
        if (!DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("designdiagrams.fsm_highlight_prev_and_next_states")) {
            return;
        }
        // Neighbour highlighting applies only when exactly one row is selected; with several rows
        // there would be no single transition to expand from.
        if (rows.size() == 1) {
            FSMDrawUtils.fillSelectionMap(collectedSet, rows.get(0).getTransition(), (FSMDScene) editor.getCanvas()
                    .getRootObject());
        }
    }

    /**
     * Replaces "MAIN_SELECTION" with the scene children whose wrapped object is either a selected
     * transition or one of its label objects.
     */
    public void collectRowSelection(Map<String, Set<DSelectable>> collectedSet, DGroup g, List<FSMTransitionTableRow> rows) {
        List<Object> infos = rows.stream().map(r -> (Object) r.getTransition()).collect(Collectors.toList());
        List<Object> labelInfos = rows.stream().map(r -> r.getLabel().getObjects()).flatMap(Collection::stream)
                .collect(Collectors.toList());
        collectedSet.put("MAIN_SELECTION",
                g.getChildren()
                .stream()
                .filter(c -> infos.contains(FSMDrawUtils.getWrappedObject((FSMDObject) c))
                        || labelInfos.contains(FSMDrawUtils.getWrappedObject((FSMDObject) c)))
                .map(c -> (DSelectable) c)
                .collect(Collectors.toSet()));
    }

    public abstract void highlightSelection(Map<String, Set<DSelectable>> collectedSet);

    public abstract void selectDiagramObjects(Set<DSelectable> collectedSet);

    /**
     * The order matters: main selection first, then neighbours added to it, then the mouse manager
     * and the highlight both get the finished map.
     */
    public void selectTransitions(List<FSMTransitionTableRow> rows) {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        Map<String, Set<DSelectable>> collectedSet = new HashMap<>();
        DGroup g = (DGroup) editor.getCanvas().getRootObject();
        collectRowSelection(collectedSet, g, rows);
        highlightRows(collectedSet, rows);
        editor.getMouseManager().setSelection(collectedSet);
        highlightSelection(collectedSet);
    }

    protected void updateRowStates(Set<Object> infos) {
        boolean changed = false;
        // Each row keeps flag bits telling which of its parts match the selected objects
        for (FSMTransitionTableRow row : rows) {
            // Masks are reset on every call, so a row not matching this time loses its earlier
            // selection.
            row.selectionMask = 0;
            if (infos.contains(row.getCurrentState())) {
                // 4 marks the current state and 2 the next state; a transition or label match sets
                // 0xf, which covers both state bits too.
                row.selectionMask |= 4;
                changed = markRow(changed, row);
            }
            if (infos.contains(row.getNextState())) {
                row.selectionMask |= 2;
                changed = markRow(changed, row);
            }
            // A row also matches when any of its label's objects is selected, not only its
            // transition.
            if (infos.contains(row.getTransition()) || !Collections.disjoint(infos, row.getLabel().getObjects())) {
                row.selectionMask |= 0xf;
                changed = markRow(changed, row);
            }
        }
    }

    @Override
    public String getTableName() {
        DDiagramEditorInput i = editor.getDiagramEditorInput();
        if (i == null) {
            return DEFAULT_TITLE;
        }
        DDiagram dd = i.getDiagram();
        if (dd == null) {
            return DEFAULT_TITLE;
        }
        // Only the first "FSM" substring is not special; every occurrence is replaced, e.g. "FSM
        // state" becomes "FSM Transitions Table state". A null name throws here.
        return dd.getName().replace("FSM", DEFAULT_TITLE);
    }

    @Override
    public List<String> getHeaders() {
        return Arrays.asList(COLUMN_NAMES);
    }

    @Override
    public List<FSMTransition> getRows() {
        // Sorted by transition order, which getCell shows as "#". Subtraction can overflow only
        // for orders far apart near int limits.
        return rows.stream().map(FSMTransitionTableRow::getTransition).sorted((t1, t2) -> t1.getOrder()-t2.getOrder()).collect(Collectors.toList());
    }

    @Override
    public String getCell(ITableRowData rowData, int i) {
        // Non-transition rows and unknown column indexes yield an empty cell rather than an error.
        if (!(rowData instanceof FSMTransition)) {
            return "";
        }
        FSMTransition t = (FSMTransition) rowData;
        switch (i) {
            case 0: // #
                return String.valueOf(t.getOrder());
            case 1: // Current State
                return t.getSource().toString();
            case 2: // Next State
                return t.getTarget().toString();
            case 3: // Condition
                return t.getInput().toString();
        }
        return "";
    }

}
