/*
 * Represents a bit range of a multi-bit signal shown beneath its parent signal. Given a parent,
 * construction copies the parent's colors and radix. getChildren later builds one single-bit child
 * per bit, and the display name carries the parent's name unless the parent is a struct signal.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.TreeSet;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class WSignalsTableMultiBitChildSignal extends WSignalsTableMultiBitSignal
		implements ISignalsTableExpandableElement, ISignalsTableHierarchialElement {
	private WSignalsTableMultiBitSignal parentSignal;

	public WSignalsTableMultiBitChildSignal(int index, String label, TreePath treepath, String type,
			WSignalElementPath path, int bitWidthParam, String formatParam, boolean ascendingParam, int msbIndexParam,
			int lsbIndexParam, WSignalsTableMultiBitSignal parentSignal) {
		super(index, label, treepath, type, path, bitWidthParam, formatParam, ascendingParam, msbIndexParam,
				lsbIndexParam);
		this.parentSignal = parentSignal;
		if (parentSignal != null) {
			this.syncWithParent();
		}
	}

	public WSignalsTableMultiBitChildSignal(WSignalsTableMultiBitChildSignal tc) {
		// The parent link is not copied, so the copy starts detached and shows only its label
		// until setParentElement is called.
		super(tc);
		msbIndex = tc.msbIndex;
		lsbIndex = tc.lsbIndex;
	}

	@Override
	public TreeSet<WSignalsTableElement> getChildren() {
		if (children != null) {
			return children;
		}
		children = new TreeSet<>(BY_INDEX);
		int count = 0;

		// Unlike the parent class, labels are relative to the range: descending msb 7, lsb 4 gives
		// bits 7 to 4 labelled [3] to [0]; ascending msb 4, lsb 7 labels them [0] to [3].
		if (ascending) {
			for (int childIndex = msbIndex; childIndex <= lsbIndex; childIndex++) {
				children.add(new WSignalsTableSingleBitChildSignal(count, "[" + count + "]", null, type, path, format,
						childIndex, this));
				count++;
			}
		} else {
			for (int childIndex = msbIndex; childIndex >= lsbIndex; childIndex--) {
				children.add(new WSignalsTableSingleBitChildSignal(count, "[" + (childIndex - lsbIndex) + "]", null,
						type, path, format, childIndex, this));
				count++;
			}
		}
		return children;
	}

	public WSignalsTableMultiBitSignal getParentSignal() {
		return parentSignal;
	}

	@Override
	public boolean removeFromParent() {
		if (parentSignal == null) {
			return false;
		} else if (!parentSignal.getChildren().remove(this)) {
			return false;
		}
		parentSignal = null;
		return true;
	}

	@Override
	public boolean canRemove() {
		return true;
	}

	@Override
	public void setParentElement(ISignalsTableExpandableElement parentElement) {
		// Throws ClassCastException unless the parent is a WSignalsTableMultiBitSignal or null.
		this.parentSignal = (WSignalsTableMultiBitSignal) parentElement;
	}

	@Override
	public void syncWithParent() {
		if (parentSignal == null) {
			return;
		}
		setColor(parentSignal.getColor());
		setColor3(parentSignal.getColor3());
		setColor2(parentSignal.getColor2());
		setRadix(parentSignal.getRadix());
	}

	@Override
	public String getDisplayName() {
		if (parentSignal == null) {
			return label;
		} else {
			// A struct parent's name is left out because getHierarchicalPrefix adds it. Otherwise
			// parent "data" and label "[3:0]" give "data[3:0]".
			if (!(parentSignal instanceof WSignalsTableStructSignal)) {
				return parentSignal.getDisplayName() + label;
			} else {
				return label;
			}
		}
	}

	@Override
	public ISignalsTableExpandableElement getParentElement() {
		return getParentSignal();
	}
}
