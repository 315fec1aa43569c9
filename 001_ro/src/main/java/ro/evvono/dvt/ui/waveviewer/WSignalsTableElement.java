/*
 * Base for signals table rows, holding an index, a display label, a tree path and a color that
 * subclasses extend. BY_INDEX orders rows by index for the TreeSets that hold children, so such a
 * set keeps at most one row per index.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.Comparator;
import java.util.Objects;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Represents an element in the signals table.
 */
public abstract class WSignalsTableElement {

	/**
	 * TreeSet treats elements the comparator calls equal as duplicates, so adding a second row
	 * with an index already present leaves the set unchanged.
	 */
	public static final Comparator<WSignalsTableElement> BY_INDEX = (first, second) -> {
		return first.getIndex() - second.getIndex();
	};

	protected int index;
	/**
	 * Used for display
	 */
	protected String label;
	protected TreePath treePath;
	private RGB color;

	protected WSignalsTableElement(int i, String l, TreePath tp) {
		this.index = i;
		this.label = l;
		this.treePath = tp;
		this.color = null;
	}

	/**
	 * Copies field references, so the copy shares the same TreePath and RGB objects as the source.
	 */
	protected WSignalsTableElement(WSignalsTableElement toCopy) {
		this.index = toCopy.index;
		this.label = toCopy.label;
		this.treePath = toCopy.treePath;
		this.color = toCopy.color;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns the label here; subclasses override it to add a parent prefix or strip index text.
	 */
	public String getDisplayName() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public RGB getColor() {
		return color;
	}

	public void setColor(RGB color) {
		this.color = color;
	}

	/**
	 * Gets tree path
	 *
	 * @return the tree path
	 */
	public TreePath getTreePath() {
		return treePath;
	}

	public void setTreePath(TreePath treePath) {
		this.treePath = treePath;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	@Override
	public int hashCode() {
		return Objects.hash(index, treePath, label);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WSignalsTableElement other = (WSignalsTableElement) obj;

		// When both tree paths are null, only the indexes are compared and labels are ignored.
		// Otherwise both paths and both labels must match, null only with null, and then the
		// indexes. Color never takes part.
		if (treePath == null && other.treePath == null) {
			return index == other.index ? true : false;
		} else if (treePath == null && other.treePath != null) {
			return false;
		} else if (treePath != null && other.treePath == null) {
			return false;
		}

		if (label != null && other.label == null) {
			return false;
		} else if (label == null && other.label != null) {
			return false;
		}

		if (treePath != null && other.treePath != null && !treePath.equals(other.treePath)) {
			return false;
		}

		if (label != null && other.label != null && !label.equals(other.label)) {
			return false;
		}

		return index == other.index ? true : false;
	}

}
