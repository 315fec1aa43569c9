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
 * <p>
 * Class that defines a FSMTransition Table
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
        List<Object> labelInfos = rows.stream().map(r -> r.getInput().getConditions()).flatMap(Collection::stream)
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
            row.flags = 0;
            if (infos.contains(row.getSourceState())) {
                // 4 marks the current state and 2 the next state; a transition or label match sets
                // 0xf, which covers both state bits too.
                row.flags |= 4;
                changed = markRow(changed, row);
            }
            if (infos.contains(row.getTargetState())) {
                row.flags |= 2;
                changed = markRow(changed, row);
            }
            // A row also matches when any of its label's objects is selected, not only its
            // transition.
            if (infos.contains(row.getTransition()) || !Collections.disjoint(infos, row.getInput().getConditions())) {
                row.flags |= 0xf;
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


	/**
	 * The string values used for the headers of the FSM Transition table.
	 */
	public static final String HEADER_NUMBER = "#";
	public static final String HEADER_CURRENT_STATE = "Current State";
	public static final String HEADER_NEXT_STATE = "Next State";
	public static final String HEADER_CONDITION = "Condition";
	/**
	 * The order matches the column numbers in getCellText: 0 index, 1 source, 2 target, 3 input.
	 */
	protected static final String[] HEADERS = {
		HEADER_NUMBER,
		HEADER_CURRENT_STATE,
		HEADER_NEXT_STATE,
		HEADER_CONDITION
	};
	
	private static final String TABLE_TITLE = "FSM Transitions Table";

	/**
	 * Selects all the objects found on the canvas that belong to the
	 * transitions given.<br>
	 * This method goes through the objects found on the canvas and puts into
	 * the main selection the ones that stand for one of the transitions or
	 * for one of their conditions.
	 * 
	 * @param rows
	 *            to be selected
	 */
	public void selectRowObjects(Map<String, Set<DSelectable>> selectionMap,
									DGroup group,
									List<FSMTransitionTableRow> rows) {
		// Transitions and their conditions are both collected so a canvas object standing for
		// either one gets selected.
		List<Object> transitionSelection = rows.stream().
				map((row) -> row.getTransition()).
				collect(Collectors.toList());
		List<Object> conditionsSelection = rows.stream().
				map((row) -> row.getInput().getConditions()).
				flatMap(Collection::stream).
				collect(Collectors.toList());
		
		// Every child of the group is cast to FSMDObject, so the group must hold only FSM drawing
		// objects; this replaces any earlier main selection.
		selectionMap.put("MAIN_SELECTION", group.getChildren().stream().
				filter((object) -> 
						transitionSelection.contains(FSMDrawUtils.getWrappedObject((FSMDObject) object)) || 
						conditionsSelection.contains(FSMDrawUtils.getWrappedObject((FSMDObject) object))
				).
				map((object) -> (DSelectable)object).
				collect(Collectors.toSet()));
	}

	/**
	 * Method that selects the objects from the rows given.<br>
	 * The source and target states of a single selected transition are
	 * highlighted too, then the selection is handed to the mouse manager and
	 * applied to the table.
	 * 
	 * @param tableRows
	 *            to be selected
	 */
	public void updateSelection(List<FSMTransitionTableRow> tableRows) {
		// Empty or null input leaves both the canvas selection and the table unchanged.
		if (tableRows == null || tableRows.isEmpty()) {
			return;
		}

		Map<String, Set<DSelectable>> selectionMap = new HashMap<>();
		selectRowObjects(selectionMap, (DGroup) this.editor.getCanvas().getRootObject(), tableRows);
		highlightStates(selectionMap, tableRows);

		// The mouse manager gets the selection first, then the subclass applies it to the table
		// view.
		this.editor.getMouseManager().setSelection(selectionMap);
		applySelectionMap(selectionMap);
	}

	// NOTE: This is valid only for one selected transition table row
	/**
	 * Calls the static method with the same purpose from {@link FSMDrawUtils}.<br>
	 * Does nothing if more than one transition was selected in the transition table.
	 */
	public void highlightStates(Map<String, Set<DSelectable>> selectionMap, List<FSMTransitionTableRow> tableRows) {
		DVTPlugin plugin = DVTPlugin.getInstance();
		// Neighbour states only make sense for one transition, so multi-row selections skip this.
		if (plugin.getPreferenceStore().getBoolean("designdiagrams.fsm_highlight_prev_and_next_states") && tableRows.size() == 1) {
			FSMTransitionTableRow selectedRow = tableRows.get(0);
			FSMTransition selectedTransition = selectedRow.getTransition();
			FSMDScene scene = (FSMDScene) editor.getCanvas().getRootObject();
			FSMDrawUtils.fillSelectionMap(selectionMap, selectedTransition, scene);
		}
	}

	protected abstract boolean updateRowState(boolean currentState, FSMTransitionTableRow row);

	public abstract void applySelectionMap(Map<String, Set<DSelectable>> selectionMap);

	public abstract void applySelectedObjects(Set<DSelectable> selectedObjects);

	/**
	 * Flags a row of the table model based on the selected objects.
	 * <p>
	 * This method goes through rows of the table model and it flags them only
	 * when their properties match with an item from the set given. The flags
	 * can be of three types from which a combination of flags can be applied.<br>
	 * The three flags are:
	 * <ul>
	 * <li>Current State
	 * <li>Next State
	 * <li>All (used when the transition or one of its conditions is selected)
	 * </ul>
	 * 
	 * @param objects
	 *            to be used to filter the rows.
	 */
	protected void updateRowFlags(Set<Object> objects) {
		boolean state = false;

		for (FSMTransitionTableRow row : rows) {
			// Every row is reset first, so rows not matching the current selection lose earlier
			// highlighting.
			row.flags = FSMTransitionTableRow.FLAG_NONE;

			if (objects.contains(row.getSourceState())) {
				row.flags |= FSMTransitionTableRow.FLAG_CURRENT;
				state = updateRowState(state, row);
			}

			if (objects.contains(row.getTargetState())) {
				row.flags |= FSMTransitionTableRow.FLAG_NEXT;
				state = updateRowState(state, row);
			}

			// A transition matches when it is itself selected or shares at least one condition
			// with the selection.
			if (objects.contains(row.getTransition()) || Collections.disjoint(objects, row.getInput().getConditions())==false) {
				// FLAG_ALL is 0xF and also covers the CURRENT (4) and NEXT (2) bits, so such rows
				// test true for all three checks.
				row.flags |= FSMTransitionTableRow.FLAG_ALL;
				state = updateRowState(state, row);
			}
		}
	}

	public String getTitle() {
		DDiagramEditorInput di = editor.getDiagramInput();
		if(di == null){
			return TABLE_TITLE;
		}
		
		DDiagram diagram = di.getDiagram();
		if(diagram == null){
			return TABLE_TITLE;
		}
		// For example a display name "My FSM" becomes "My FSM Transitions Table"; a name without
		// "FSM" is returned unchanged.
		return diagram.getDisplayName().replace("FSM", TABLE_TITLE);
	}
	

	public List<FSMTransition> getRowData() {
		//ordering by index
		return rows.stream().
				map((row) -> row.getTransition()).
				sorted((t1, t2) -> t1.getOrder() - t2.getOrder()).
				collect(Collectors.toList());
	}

	public String getCellText(ITableRowData rowData, int col) {
		if(!(rowData instanceof FSMTransition)){
			// Non-transition rows render as empty cells rather than failing.
			return "";
		}
		FSMTransition transition = (FSMTransition)rowData;
		switch(col){
		case 0: return String.valueOf(transition.getOrder());
		case 1: return transition.getSource().toString();
		case 2: return transition.getTarget().toString();
		case 3: return transition.getInput().toString();
		default: return "";
		}
	}
}
