package org.eclipse.jface.viewers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

/**
 * Table viewer of the headless program: it shows nothing and keeps its input, which it hands back
 * as its elements (the wave viewer's instance signals view reads them). The table is made only
 * when a parent is given; providers, listeners, sorter and filters are not applied.
 */
public class TableViewer extends Viewer {

	private Table table;
	private Object input;
	private ISelection selection = StructuredSelection.EMPTY;

	/**
	 * No parent means no table, so getTable and getControl return null.
	 */
	public TableViewer() {
	}

	public TableViewer(Composite parent) {
		this(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	}

	public TableViewer(Composite parent, int style) {
		table = new Table(parent, style);
	}

	public Object getElements() {
		return input;
	}

	public Table getTable() {
		return table;
	}

	@Override
	public Control getControl() {
		return table;
	}

	@Override
	public Object getInput() {
		return input;
	}

	@Override
	public void setInput(Object input) {
		Object oldInput = this.input;
		// The field is set before inputChanged, so the hook sees the new input through getInput.
		this.input = input;
		inputChanged(input, oldInput);
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		// Null becomes the empty selection, so getSelection never returns null; reveal has no
		// effect.
		this.selection = selection == null ? StructuredSelection.EMPTY : selection;
	}

	@Override
	public void refresh() {
	}

	public void setContentProvider(IContentProvider contentProvider) {
	}

	public void setLabelProvider(IBaseLabelProvider labelProvider) {
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
	}

	public void setComparator(ViewerComparator comparator) {
	}

	public void addFilter(ViewerFilter filter) {
	}
}
