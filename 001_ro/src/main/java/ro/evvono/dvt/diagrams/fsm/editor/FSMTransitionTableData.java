package ro.evvono.dvt.diagrams.fsm.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMExecutors;
import ro.evvono.dvt.fsm.utils.FSMVisitors;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * A class that holds data about the transitions on the fsm
 * 
 */
public class FSMTransitionTableData {
	
	// list of all the transitions displayed on the fsm
	private List<FSMTransitionTableRow> rows;

	/**
	 * Populates all the necessary data, like the transitions table, from the
	 * FSM model.
	 * 
	 * @param model
	 *            of the FSM
	 */
	public void loadFromModel(FSMModel model) {
		buildRows(model);
	}

	/**
	 * Getter for the data collection found in this class.
	 * 
	 * @return collection of data
	 */
	@NotNull
	public List<FSMTransitionTableRow> getRows() {
		// Never returns null: an unbuilt model yields an immutable empty list.
		return this.rows != null?this.rows:Collections.emptyList();
	}

	/**
	 * Sets up all the data for the class.<br>
	 * This includes all the transitions found on the current fsm diagram.
	 * 
	 * @param model
	 *            of the FSM
	 */
	private void buildRows(FSMModel model) {
		// A null model leaves any previous rows in place instead of clearing them.
		if (model == null) {
			return;
		}
		this.rows = new ArrayList<>();
		// Rows are appended in breadth-first visiting order, not by transition index.
		FSMExecutors.bfsExecutor().init(model, true, new NullProgressMonitor())
				.addVisitor(new FSMVisitors.TransitionVisitor() {
					@Override
					public void visitTransition(IFSMTransition transition) {
						//we dont want to show void states in fsm table.
						if(transition.getSource() == FSMState.VOID_STATE){
							return;
						}
						FSMTransitionTableData.this.rows.add(new FSMTransitionTableRow(transition));
					}
					
				})
				.execute();
	}

	/**
	 * Clears the current data found in this class.
	 */
	public void clear() {
		// Before any load there is nothing to clear.
		if (this.rows == null) {
			return;
		}
		this.rows.clear();
	}

}
