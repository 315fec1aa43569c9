package ro.evvono.dvt.diagrams.editor;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

public class DDiagramEditorSelection implements ISelection {

	/**
	 * The diagram for this selection
	 */
	private final DDiagram diagram;

	/**
	 * The selectable objects in this selection
	 */
	private final Set<DSelectable> selectables;

	/**
	 * Creates a new instance that does not reference any Diagram nor any
	 * selectables.
	 */
	public DDiagramEditorSelection() {
		// The empty default selection keeps isEmpty true without any null checks.
		this.selectables = Collections.<DSelectable> emptySet();
		this.diagram = null;
	}

	/**
	 * Creates a new instance of the selection for the receiver diagram and the
	 * elements selected
	 * 
	 * @param diag
	 *            diagram for this selection
	 * @param selectables
	 *            selectables in this selection
	 */
	public DDiagramEditorSelection(DDiagram diag, Set<DSelectable> selectables) {
		// The wrapper is a read-only view, so later changes to the caller's set still show through
		// it.
		this.selectables = Collections.unmodifiableSet(selectables);
		this.diagram = diag;
	}

	/**
	 * Returns the diagram for this selection
	 */
	public DDiagram getDiagram() {
		return diagram;
	}

	/**
	 * Returns the selectables in this selection
	 */
	public Set<DSelectable> getSelectables() {
		return selectables;
	}

	@Override
	public boolean isEmpty() {
		return selectables.isEmpty();
	}

}
