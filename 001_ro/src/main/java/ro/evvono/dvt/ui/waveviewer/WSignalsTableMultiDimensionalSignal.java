/*
 * Builds signal-table rows for a packed multi-dimensional, struct or enum signal from its
 * WMultiDimensionalMetadata. The static factories slice the metadata for the whole signal or for
 * one indexed element. They pick the struct subclass when the metadata is enabled or has
 * attributes. The constructor eagerly builds every child row through getChildren, which recurses
 * through nested rows, and each child copies colours and radix from its parent.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class WSignalsTableMultiDimensionalSignal extends WSignalsTableMultiBitSignal implements ISignalsTableExpandableElement, ISignalsTableHierarchialElement {

	private ISignalsTableExpandableElement parent;
	private WMultiDimensionalMetadata metadata;

	/**
	 * The direction comes from the metadata. Start 0 and end 7 gives an ascending row, 7 down to 0
	 * a descending one, and equal indices count as descending.
	 */
	public WSignalsTableMultiDimensionalSignal(int i, String label, TreePath path, String type, WSignalElementPath signalPath, int width, String format, WMultiDimensionalMetadata metadata, ISignalsTableExpandableElement parent) {
		super(i, label, path, type, signalPath, width, format, metadata.getStartIndex() < metadata.getEndIndex(), metadata.getStartIndex(), metadata.getEndIndex());
		// This must be set before getChildren below, which returns and caches an empty set while
		// metadata is null.
		this.metadata = metadata;

		this.children = getChildren();
		this.parent = parent;
		// Parent colours and radix are copied first, so the enum radix set afterwards overrides an
		// inherited radix.
		if (parent != null)
			syncWithParent();

		// this is needed for enum
		if(isEnum())
			this.setRadix("ENUM");
	}

	/**
	 * The parent is not copied, so a copy starts detached and canRemove reports false until
	 * setParentElement is called.
	 */
	public WSignalsTableMultiDimensionalSignal(WSignalsTableMultiDimensionalSignal element) {
		super(element);
		this.metadata = element.metadata;
	}

	public static WSignalsTableMultiDimensionalSignal create(int i, AbstractDVTWaveformSignalWrapper wrapper, IProject project) {
		String type = wrapper.getName();
		WSignalElementPath signalPath = wrapper.getPath();
		WMultiDimensionalMetadata metadata = wrapper.getMetadata(project);
		String label = metadata.getFieldName() + metadata.getSeparator();
		int width = metadata.getWidth();
		String format = wrapper.getType();
		return (!metadata.isEnabled() && !metadata.hasAttributes()) ? new WSignalsTableMultiDimensionalSignal(i, label, null,
				type, signalPath, width, format, metadata, null) :  new WSignalsTableStructSignal(i, label, null,
				type, signalPath, width, format, metadata, null);
	}

	public static WSignalsTableMultiDimensionalSignal createIndexed(int i, AbstractDVTWaveformSignalWrapper wrapper, int index, IProject project) {
		String type = wrapper.getName();
		WSignalElementPath signalPath = wrapper.getPath();
		WMultiDimensionalMetadata metadata = wrapper.getMetadata(project);
		int width = metadata.getWidth();
		String format = wrapper.getType();
		WMultiDimensionalMetadata indexedMetadata;
		int indexedKWidth = Integer.parseInt(wrapper.getWidth());
		if(wrapper.isSelected()) {
			// Selected wrappers slice upward: element width 8 and index 2 give bits 16 to 23.
			indexedMetadata = new WMultiDimensionalMetadata(metadata.getFieldName(), index * metadata.getWidth(), (index + 1)* metadata.getWidth() - 1, metadata.getChildren(), metadata.isEnabled());
		} else {
			// Otherwise slices count down from the top. With total 32 and width 8, index 1 gives
			// 32 - 2*8 - 1 = 15 down to 32 - 3*8 = 8, and index 0 gives 7 down to 0.
			indexedMetadata = new WMultiDimensionalMetadata(metadata.getFieldName(), indexedKWidth - (indexedKWidth/width - 1 - index) * width - 1, indexedKWidth - (indexedKWidth/width - index) * width,
				 metadata.getChildren(), metadata.isEnabled());
		}

		// The sliced metadata is built without attributes, so they are copied here to keep enum
		// lookup working on the element.
		indexedMetadata.setAttributes(metadata.getAttributes());
		return (!metadata.isEnabled() && !metadata.hasAttributes()) ? new WSignalsTableMultiDimensionalSignal(i, "[" + index + "]", null,
				type, signalPath, width, format, indexedMetadata, null) : new WSignalsTableStructSignal(i, "[" + index + "]", null,
						type, signalPath, width, format, indexedMetadata, null);
	}

	@Override
	public int getMsbIndex() {
		return metadata.getStartIndex();
	}

	@Override
	public int getLsbIndex() {
		return metadata.getEndIndex();
	}

	/**
	 * Builds the child rows once and caches them in a set ordered by BY_INDEX. Each child's index
	 * is its position in the metadata child list, starting at 0.
	 */
	@Override
	public TreeSet<WSignalsTableElement> getChildren() {
		if (this.children != null)
			return this.children;

		this.children = new TreeSet<>(BY_INDEX);

		if (metadata == null)
			return children;

		int childIndex = -1;

		List<? extends WMultiDimensionalMetadata> metaChildren = metadata.getChildren();

		int startIndex = metadata.getStartIndex();
		int endIndex = metadata.getEndIndex();

		for (WMultiDimensionalMetadata meta : metaChildren) {
			childIndex++;

			int tmpStUmlIndex = meta.getStartIndex();
			int tmpEnUmlIndex = meta.getEndIndex();
			int childWidth = meta.getWidth();

			// child ranges outside of this signal's range are relative to its start index
			if (startIndex >= endIndex && (startIndex < tmpStUmlIndex || tmpEnUmlIndex < endIndex)) {
				// Here start - range equals endIndex, so the child is shifted up by the low end:
				// parent 15 down to 8 with child 3 down to 0 becomes 11 down to 8.
				int range = startIndex - endIndex;
				tmpStUmlIndex = startIndex - range + tmpStUmlIndex;
				tmpEnUmlIndex = startIndex - range + tmpEnUmlIndex;
			} else if (startIndex <= endIndex && (startIndex > tmpStUmlIndex || tmpEnUmlIndex > endIndex)) {
				// Ascending parents shift children by their start: parent 16 to 23 with child 0 to
				// 7 becomes 16 to 23.
				tmpStUmlIndex = startIndex + tmpStUmlIndex;
				tmpEnUmlIndex = startIndex + tmpEnUmlIndex;
			}

			// This local shadows the metadata field for the rest of the loop body.
			WMultiDimensionalMetadata metadata = new WMultiDimensionalMetadata(meta.getFieldName(), tmpStUmlIndex, tmpEnUmlIndex, meta.getChildren());

			WSignalsTableElement signalElement;
			// Attribute-carrying children become struct rows even if they have children. Leaves
			// become single-bit rows at the rebased start bit, or multi-bit rows that take this
			// row's direction. Other nested children become struct or multi-dimensional rows whose
			// constructors recurse.
			if(meta.hasAttributes()) {
				metadata.setAttributes(meta.getAttributes());
				signalElement = new WSignalsTableStructSignal(childIndex, meta.getFieldName(), null, type, path, childWidth, format, metadata, this);
			} else if (!meta.hasChildren())
				if (childWidth == 1)
					signalElement = new WSignalsTableSingleBitChildSignal(childIndex, meta.getFieldName(), null, type, path, format, tmpStUmlIndex, this);
				else {
					signalElement = new WSignalsTableMultiBitChildSignal(childIndex, meta.getFieldName(), null, type, path, childWidth, format, isAscending(), tmpStUmlIndex,
							tmpEnUmlIndex, this);
				}
			else {
				signalElement = meta.isEnabled() ? new WSignalsTableStructSignal(childIndex, meta.getFieldName(), null, type, path, childWidth, format, metadata, this)
						: new WSignalsTableMultiDimensionalSignal(childIndex, meta.getFieldName(), null, type, path, childWidth, format, metadata, this);
			}

			children.add(signalElement);
		}
		return this.children;
	}

	public boolean isEnum() {
		return metadata.hasAttributes();
	}

	/**
	 * Looks up the value, after DVTVCDUtils.stripLeadingZeros, as a key of the attributes map. It
	 * returns null for a null or empty value or a non-enum row, and placeholder text when the key
	 * is absent.
	 */
	public String getEnumItem(String value) {
		if(value == null || value.isEmpty())
			return null;

		if(!isEnum())
			return null;

		String uType = DVTVCDUtils.stripLeadingZeros(value);
		Map<?, ?> attributes = metadata.getAttributes();
		String enumItem = (String) attributes.get(uType);

		if(enumItem == null)
			enumItem = "[undefined enum item]";

		return enumItem;
	}

	@Override
	public void setParentElement(ISignalsTableExpandableElement parent) {
		this.parent = parent;
	}

	@Override
	public ISignalsTableExpandableElement getParentElement() {
		return this.parent;
	}

	/**
	 * Clears the parent only when removal succeeds. TreeSet.remove finds the entry through the
	 * comparator, not equals.
	 */
	@Override
	public boolean removeFromParent() {
		boolean res = true;
		if (parent == null) {
			res = false;
		} else {
			TreeSet<WSignalsTableElement> children = parent.getChildren();
			if (!children.remove(this))
				res = false;
			else
				this.parent = null;
		}
		return res;
	}

	@Override
	public boolean canRemove() {
		boolean res = true;
		if (parent == null)
			res = false;
		return res;
	}

	/**
	 * Colours are copied from any signal parent, but the third colour and radix only from
	 * multi-bit parents. Other parent kinds are ignored.
	 */
	@Override
	public void syncWithParent() {
		if (parent == null)
			return;

		if (parent instanceof WSignalsTableSignal) {
			WSignalsTableSignal wSignalsTableSignal = (WSignalsTableSignal) parent;
			setColor(wSignalsTableSignal.getColor());
			setColor2(wSignalsTableSignal.getColor2());

			if (wSignalsTableSignal instanceof WSignalsTableMultiBitSignal) {
				WSignalsTableMultiBitSignal parentSignal = (WSignalsTableMultiBitSignal) wSignalsTableSignal;
				setColor3(parentSignal.getColor3());
				setRadix(parentSignal.getRadix());
			}

		}
	}

	/**
	 * Enum rows in ENUM radix show the item name, which is null when the value is empty.
	 */
	@Override
	public String formatValue() {
		String result = "";
		if (isEnum() && "ENUM".equals(getRadix())) {
			result = getEnumItem(value);
		} else {
			result = super.formatValue();
		}
		return result;
	}

	/**
	 * True when the metadata describes a struct (the flag its metadata was built with).
	 */
	public boolean hasStructType() {
		return metadata.isEnabled();
	}

	/**
	 * Formats the given raw value the way this signal formats its own value.
	 */
	public String formatValue(String rawValue) {
		// The original value is restored in finally, so it survives an exception from formatting.
		String ownValue = value;
		value = rawValue;
		try {
			return formatValue();
		} finally {
			value = ownValue;
		}
	}

	/**
	 * Under a struct parent the row shows its display name or label. Under any other element
	 * parent the label is appended to the parent's display name, so parent bus with label [2]
	 * shows bus[2].
	 */
	@Override
	public String getDisplayName() {
		ISignalsTableExpandableElement parent = this.getParentElement();

		if (parent instanceof WSignalsTableElement) {
			WSignalsTableElement p = (WSignalsTableElement) parent;
			if (p instanceof WSignalsTableStructSignal) {
				return displayName != null ? displayName : label;
			} else {
				return p.getDisplayName() + label;
			}
		}
		return displayName != null ? displayName : label;
	}

}
