/*
 * Each query answers as for an empty tree (zero count, empty arrays, null for an index or a
 * point), and settings, selection and listeners are dropped, so no selection event is ever sent.
 */
package org.eclipse.swt.widgets;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;

/**
 * Tree widget that holds no items; the lazy trees keep their own items (see TreeItem).
 */
public class Tree extends Composite {

	public Tree(Composite parent, int style) {
		// Composite keeps only the parent; the style is not stored anywhere.
		super(parent, style);
	}

	public TreeItem[] getItems() {
		return new TreeItem[0];
	}

	public int getItemCount() {
		return 0;
	}

	public TreeItem getItem(int index) {
		return null;
	}

	public TreeItem getItem(Point point) {
		return null;
	}

	public TreeItem[] getSelection() {
		return new TreeItem[0];
	}

	public void setSelection(TreeItem item) {
	}

	public void setHeaderVisible(boolean show) {
	}

	public void setLinesVisible(boolean show) {
	}

	public void setColumnOrder(int[] order) {
	}

	public void addSelectionListener(SelectionListener listener) {
	}
}
