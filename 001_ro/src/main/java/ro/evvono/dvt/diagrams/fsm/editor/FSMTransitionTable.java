/*
 * Keeps the FSM transition table's rows in step with the diagram selection and builds its context
 * menu. A map of selected canvas objects is exported to JSON and handed to the editor, while a set
 * of selected objects is unwrapped to model objects so the base class can set flag bits on each
 * matching row. Methods come in pairs doing the same steps: one pair writes JSON to setJson or
 * setJsonState, another drives updateRowStates or updateRowFlags. Rows with any flag set count as
 * selected, and the menu's "Go to Source" action opens the first row's source location.
 */
package ro.evvono.dvt.diagrams.fsm.editor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.render.canvas.DCanvasExporter;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class FSMTransitionTable extends FSMTransitionTableCommon {


    /**
     * Null until setMenuItems or buildMenuItems runs; each of those calls replaces the list.
     */
    private List<DMenuItem> menuItems;

    /**
     * This constructor leaves editor unset, so methods that reach the editor need the other
     * constructor.
     */
    public FSMTransitionTable() {
        this.rows = new ArrayList<FSMTransitionTableRow>();
    }

    public FSMTransitionTable(DDiagramEditor editor) {
        this.rows = new ArrayList<FSMTransitionTableRow>();
        this.editor = editor;
    }

    /**
     * Keys are ignored: every non-null object under any key is exported into one array, and each
     * must be a DObject or the cast throws.
     */
    public void highlightSelection(Map<String, Set<DSelectable>> collectedSet) {
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Set<DSelectable>> kv : collectedSet.entrySet()) {
            for (DSelectable ds : kv.getValue()) {
                if (ds == null) {
                    continue;
                } else {
                    result.addAll(DCanvasExporter.INSTANCE.export((DObject) ds));
                }
            }
        }
        editor.setJson(result);
    }

    /**
     * Objects that are not FSMDObject are dropped; the rest become their wrapped model objects,
     * and updateRowStates clears and recomputes the flags of every row from them.
     */
    public void selectDiagramObjects(Set<DSelectable> collectedSet) {
        Set<Object> objs = collectedSet.stream().filter(o -> (o instanceof FSMDObject))
                .map(o -> FSMDrawUtils.getWrappedObject((FSMDObject) o)).collect(Collectors.toSet());
        updateRowStates(objs);
    }

    /**
     * Always false, so the changed value in updateRowStates stays false and rows are marked only
     * through their flag bits.
     */
    @Override
    protected boolean markRow(boolean changed, FSMTransitionTableRow row) {
        return false;
    }

    /**
     * A row counts as selected when any flag bit is set, for example a row whose target state was
     * selected has flags 2 and is returned.
     */
    public ArrayList<FSMTransitionTableRow> getSelectedRows() {
        ArrayList<FSMTransitionTableRow> selectedRows = new ArrayList<FSMTransitionTableRow>();

        for (FSMTransitionTableRow row : rows) {
            if (row.flags != 0) {
                selectedRows.add(row);
            }
        }

        return selectedRows;
    }

    /**
     * Numbers are 1-based, so "3" gives rows.get(2); zero or negative numbers are skipped, text
     * that is not a number throws NumberFormatException and a number past the row count throws
     * IndexOutOfBoundsException.
     */
    public List<FSMTransitionTableRow> getRowsByNumbers(ArrayList<String> numbers) {
        List<FSMTransitionTableRow> rowsResult = new ArrayList<>();
        if (numbers == null) {
            return rowsResult;
        }
        for (String s : numbers) {
            FSMTransitionTableRow row = Integer.parseInt(s)<1?null:rows.get(Integer.parseInt(s) - 1);
            if (row == null) {
                continue;
            } else {
                rowsResult.add(row);
            }
        }
        return rowsResult;
    }

    /**
     * The list is reset first, so null or empty input leaves an empty list, not null.
     */
    public void setMenuItems(List<FSMTransitionTableRow> rows) {
        menuItems = new ArrayList<>();
        if (rows == null || rows.isEmpty()) {
            return;
        }

        menuItems.add(new DMenuAction(null, "Go to Source") {
            @Override
            public void run() {
                // Uses the parameter list captured when the menu was built, not the field, and
                // acts only on its first row.
                FSMTransitionTableRow row = rows.get(0);
                if (row == null) {
                    return;
                }
                Set<GoToInfo> gotos = row.getTransition().getSourceInfos();
                if (gotos == null || gotos.isEmpty()) {
                    return;
                }
                IProject project = editor.getProject();
                // Opens only the first entry the set's iterator yields.
                GoToInfo gotoinfo = gotos.iterator().next();
                gotoinfo.open(project, true);
            }

            @Override
            public JsonObject toJson() {
                JsonObject action = new JsonObject();
                action.addProperty("text", getText());
                action.addProperty("context", "FSM_TRANSITION_TABLE");
                return action;
            }
        });
    }

    public List<DMenuItem> getMenuItems() {
        return menuItems;
    }

	/**
	 * Same export as highlightSelection, but the result goes to setJsonState.
	 */
	@Override
	public void applySelectionMap(Map<String, Set<DSelectable>> selectionMap) {
		JsonArray objectsState = new JsonArray();

		for (Map.Entry<String, Set<DSelectable>> entry : selectionMap.entrySet()) {
			Set<DSelectable> objects = entry.getValue();
			for (DSelectable selectable : objects) {
				if (selectable == null) {
					continue;
				}
				DCanvasExporter instance = DCanvasExporter.INSTANCE;
				JsonArray exported = instance.export((DObject) selectable);
				objectsState.addAll(exported);
			}
		}

		editor.setJsonState(objectsState);
	}

	/**
	 * Unwraps selected FSMDObjects the same way as selectDiagramObjects, then flags rows with the
	 * named constants in updateRowFlags.
	 */
	@Override
	public void applySelectedObjects(Set<DSelectable> selectedObjects) {
		Set<Object> selectedConditions = selectedObjects.stream()
			.filter((selected) -> selected instanceof FSMDObject)
			.map((obj) -> FSMDrawUtils.getWrappedObject((FSMDObject) obj))
			.collect(Collectors.toSet());
		updateRowFlags(selectedConditions);
	}

	@Override
	protected boolean updateRowState(boolean currentState, FSMTransitionTableRow row) {
		return false;
	}

	/**
	 * Gets the rows of the table model that have at least one flag set.
	 * 
	 * @return flagged rows
	 */
	public ArrayList<FSMTransitionTableRow> getActiveRows() {
		ArrayList<FSMTransitionTableRow> activeRows = new ArrayList<FSMTransitionTableRow>();
		for (FSMTransitionTableRow r : this.rows) {
			if (r.flags != 0) {
				activeRows.add(r);
			}
		}

		return activeRows;
	}

	/**
	 * Same menu as setMenuItems; rows is final so the anonymous action can capture it.
	 */
	public void buildMenuItems(final List<FSMTransitionTableRow> rows) {
		menuItems = new ArrayList<>();
		if (rows == null || rows.isEmpty()) {
			return;
		}

		// context menu item for the selected table rows
		menuItems.add(
			new DMenuAction(null, "Go to Source") {
				@Override
				public void run() {
					FSMTransitionTableRow row = rows.get(0);
					if (row == null) {
						return;
					}
					Set<GoToInfo> goToInfos = row.getTransition().getSourceInfos();
					if (goToInfos == null || goToInfos.isEmpty()) {
						return;
					}
					// Qualified this reaches the table's editor from inside the anonymous action.
					IProject project = FSMTransitionTable.this.editor.getProject();
					goToInfos.iterator().next().open(project, true);
				}

				@Override
				public JsonObject toJson() {
					JsonObject obj = new JsonObject();
					obj.addProperty("text", getText());
					obj.addProperty("context", "FSM_TRANSITION_TABLE");
					return obj;
				}
			}
		);
	}

}
