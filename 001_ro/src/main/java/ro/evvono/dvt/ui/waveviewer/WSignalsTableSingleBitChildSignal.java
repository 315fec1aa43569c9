/*
 * One bit of a multi-bit parent row, identified by bitIndex. On construction it copies the
 * parent's two colours, and its display name is the parent's display name plus its label unless
 * the parent is a struct. Removal takes it out of the parent's child set.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.TreeSet;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class WSignalsTableSingleBitChildSignal extends WSignalsTableSingleBitSignal implements ISignalsTableHierarchialElement{

	int bitIndex;
	private WSignalsTableMultiBitSignal multiBitParent;

	public WSignalsTableSingleBitChildSignal(int index, String label, TreePath path, String type, WSignalElementPath signalPath, String format, int bitIndex, WSignalsTableMultiBitSignal multiBitParent) {
		super(index, label, path, type, signalPath, format);
		this.bitIndex = bitIndex;
		this.multiBitParent = multiBitParent;

		if (multiBitParent != null)
			syncWithParent();
	}

	/**
	 * The parent is not copied, so the copy starts with no parent.
	 */
	public WSignalsTableSingleBitChildSignal(WSignalsTableSingleBitChildSignal element) {
		super(element);
		this.bitIndex = element.bitIndex;
	}

	public int getBitIndex() {
		return this.bitIndex;
	}

	public WSignalsTableMultiBitSignal getMultiBitParent() {
		return multiBitParent;
	}

	@Override
	public void setParentElement(ISignalsTableExpandableElement parent) {
		// A parent that is not a WSignalsTableMultiBitSignal makes this cast throw
		// ClassCastException.
		multiBitParent = (WSignalsTableMultiBitSignal) parent;
	}

	@Override
	public boolean removeFromParent() {
		boolean res = true;
		if (multiBitParent == null) {
			res = false;
		} else {
			TreeSet<WSignalsTableElement> children = multiBitParent.getChildren();
			if (!children.remove(this))
				res = false;
			else
				this.multiBitParent = null;
		}
		return res;
	}

	/**
	 * Always true, even without a parent, in which case removeFromParent returns false.
	 */
	@Override
	public boolean canRemove() {
		return true;
	}

	@Override
	public void syncWithParent() {
		if (multiBitParent == null)
			return;

		setColor(multiBitParent.getColor());
		setColor2(multiBitParent.getColor2());
	}


	@Override
	public String getDisplayName() {
		if(multiBitParent == null)
			return label;

		if (multiBitParent instanceof WSignalsTableStructSignal) {
			return label;
		} else {
			return multiBitParent.getDisplayName() + label;
		}
	}

	@Override
	public ISignalsTableExpandableElement getParentElement() {
		return getMultiBitParent();
	}

}
