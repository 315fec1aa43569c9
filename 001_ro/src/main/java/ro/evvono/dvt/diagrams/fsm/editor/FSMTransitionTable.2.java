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
	private List<DMenuItem> menuItems;

	public FSMTransitionTable(DDiagramEditor editor) {
		// Starts with an empty row list so flag and lookup methods work before setRows is called.
		super.rows = new ArrayList<FSMTransitionTableRow>();
		this.editor = editor;
	}

	/**
	 * Without an editor, applySelectionMap, Go to Source and getTitle would fail on the null
	 * editor field.
	 */
	public FSMTransitionTable() {
		super.rows = new ArrayList<FSMTransitionTableRow>();
	}

	@Override
	public void applySelectionMap(Map<String, Set<DSelectable>> selectionMap) {
		JsonArray objectsState = new JsonArray();

		// All map entries are exported together into one JSON array, whatever their key.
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

	@Override
	public void applySelectedObjects(Set<DSelectable> selectedObjects) {
		// Selected canvas objects are mapped to their model objects so updateRowFlags can match
		// them against states, transitions and conditions.
		Set<Object> selectedConditions = selectedObjects.stream()
			.filter((selected) -> selected instanceof FSMDObject)
			.map((obj) -> FSMDrawUtils.getModelObject((FSMDObject) obj))
			.collect(Collectors.toSet());
		updateRowFlags(selectedConditions);
	}

	@Override
	protected boolean updateRowState(boolean currentState, FSMTransitionTableRow row) {
		// Always false, so the state value threaded through updateRowFlags stays false here.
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
			// flags is an Integer; a row whose flags were set to null would fail unboxing here.
			if (r.flags != 0) {
				activeRows.add(r);
			}
		}

		return activeRows;
	}

	/**
	 * Get the rows identified by their numbers.
	 * 
	 * @param rowNumbers
	 *            List of numbers that are shown by the Transition Table when
	 *            rendered.
	 * @return List of row objects identified by the indexes given.
	 */
	public List<FSMTransitionTableRow> getRowsByNumbers(ArrayList<String> rowNumbers) {
		List<FSMTransitionTableRow> rowList = new ArrayList<FSMTransitionTableRow>();

		if (rowNumbers == null) {
			return rowList;
		}

		for (String numberString : rowNumbers) {
			FSMTransitionTableRow row;
			// Numbers are 1-based as shown in the table: "1" maps to index 0; values below 1 are
			// skipped, while a non-number or a value above the row count throws.
			row = Integer.parseInt(numberString) < 1 ? null : rows.get(Integer.parseInt(numberString) - 1);
			if (row == null) {
				continue;
			}
			rowList.add(row);
		}
		return rowList;
	}

	public void buildMenuItems(final List<FSMTransitionTableRow> rows) {
		// Reset on every call so an empty or null row list leaves no stale menu entries.
		menuItems = new ArrayList<>();
		if (rows == null || rows.isEmpty()) {
			return;
		}

		// context menu item for the selected table rows
		menuItems.add(
			new DMenuAction(null, "Go to Source") {
				@Override
				public void run() {
					// Only the first selected row is used to navigate, even with several rows
					// selected.
					FSMTransitionTableRow row = rows.get(0);
					if (row == null) {
						return;
					}
					Set<GoToInfo> goToInfos = row.getTransition().getGoToInfos();
					if (goToInfos == null || goToInfos.isEmpty()) {
						return;
					}
					IProject project = FSMTransitionTable.this.editor.getProject();
					// Opens the first GoToInfo the set's iterator yields; with several, which one
					// comes first depends on the set.
					goToInfos.iterator().next().open(project, true);
				}

				@Override
				public JsonObject toJson() {
					JsonObject obj = new JsonObject();
					obj.addProperty("text", getText());
					// The context tag marks this item as belonging to the transition table in the
					// exported JSON.
					obj.addProperty("context", "FSM_TRANSITION_TABLE");
					return obj;
				}
			}
		);
	}

	public List<DMenuItem> getMenuItems() {
		return menuItems;
	}

}
