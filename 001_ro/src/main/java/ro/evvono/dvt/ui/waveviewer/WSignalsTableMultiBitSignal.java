/*
 * Represents a multi-bit signal row with a bit width, MSB and LSB indexes, a direction, a radix
 * and a third color. Its children come from createWithChildren or setChildren, which point each
 * hierarchical child back here; otherwise getChildren builds one single-bit child per bit on first
 * call and caches the set. The copy constructor rebuilds children through the factory.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.TreeSet;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class WSignalsTableMultiBitSignal extends WSignalsTableSignal implements ISignalsTableExpandableElement {
	protected int bitWidth;
	protected int msbIndex;
	protected int lsbIndex;
	protected boolean ascending;
	/**
	 * The number base used to display the bit vector.
	 * <p>
	 * The default value is "10" for real signals and "16" otherwise.
	 */
	private String radix;
	private RGB color3;

	protected TreeSet<WSignalsTableElement> children;

	/**
	 * Display name for display.
	 */
	protected String displayName;

	/**
	 * The label must not be null, since replaceAll is called on it.
	 */
	public WSignalsTableMultiBitSignal(int index, String label, TreePath tp, String type, WSignalElementPath path,
			int bitWidth, String format, boolean ascending, int msbIndex, int lsbIndex) {
		super(index, label, tp, type, path, format);
		this.bitWidth = bitWidth;
		this.radix = "real".equals(format) ? "10" : "16";
		this.color3 = null;
		this.children = null;
		this.ascending = ascending;
		this.msbIndex = msbIndex;
		this.lsbIndex = lsbIndex;

		// Strips DVTVCDUtils.atIndexPattern from the label once. Later calls to setLabel do
		// not update displayName.
		displayName = label.replaceAll(DVTVCDUtils.atIndexPattern.toString(), "");
	}

	public WSignalsTableMultiBitSignal(WSignalsTableMultiBitSignal bs) {
		super(bs);
		this.bitWidth = bs.bitWidth;
		this.msbIndex = bs.msbIndex;
		this.lsbIndex = bs.lsbIndex;
		this.radix = bs.radix;
		this.color3 = bs.color3;
		this.ascending = bs.ascending;
		this.displayName = bs.displayName;
		if (bs.children != null && !bs.children.isEmpty()) {
			TreeSet<WSignalsTableElement> ch = new TreeSet<>(BY_INDEX);
			for (WSignalsTableElement element : bs.children) {
				ch.add(WSignalsTableElementsFactory.INSTANCE.createCopyOf(element));
			}
			// setChildren repoints each copied hierarchical child at this copy instead of the
			// source.
			setChildren(ch);
		}
	}

	public static WSignalsTableMultiBitSignal create(int index, AbstractDVTWaveformSignalWrapper signalWrapper) {
		// The wrapper's getName becomes the type, getType the format and isSelected the ascending
		// flag.
		String type = signalWrapper.getName();
		WSignalElementPath path = signalWrapper.getPath();
		WMultiDimensionalMetadata cachedAggregatedMetadata = signalWrapper.getCachedMetadata();
		String signalDisplayName = "";
		// With cached metadata, the name gets the metadata's separator instead of the path suffix.
		if (cachedAggregatedMetadata != null) {
			signalDisplayName = path.getName() + cachedAggregatedMetadata.getSeparator();
		} else {
			signalDisplayName = path.getFullName();
		}
		// Throws NumberFormatException unless the wrapper's width is a decimal integer.
		int bitWidth = Integer.parseInt(signalWrapper.getWidth());
		// Format
		String radix = signalWrapper.getType();
		boolean ascending = signalWrapper.isSelected();

		// parseRangeBounds reads the path suffix; element 0 becomes the MSB index and element 1
		// the LSB index.
		int[] indexes = DVTVCDUtils.parseRangeBounds(signalWrapper.getPath().getSuffix(), ascending, bitWidth);
		return new WSignalsTableMultiBitSignal(index, signalDisplayName, null, type, path,
				bitWidth, radix, ascending, indexes[0], indexes[1]);
	}

	public static WSignalsTableMultiBitSignal createWithChildren(int index, AbstractDVTWaveformSignalWrapper signalWrapper,
			TreeSet<WSignalsTableMultiDimensionalSignal> displayChildren) {

		WSignalsTableMultiBitSignal signal = create(index, signalWrapper);

		// The new set replaces any children, and a child whose index is already present is dropped
		// by the BY_INDEX set.
		signal.children = new TreeSet<>(WSignalsTableElement.BY_INDEX);
		for (WSignalsTableMultiDimensionalSignal displayChild : displayChildren) {
			signal.children.add(displayChild);
			displayChild.setParentElement(signal);
		}

		return signal;
	}

	/**
	 * The set is stored as given, not copied; only hierarchical children get this signal as their
	 * parent.
	 */
	public void setChildren(TreeSet<WSignalsTableElement> ch) {
		this.children = ch;
		for (WSignalsTableElement child : ch) {
			if (child instanceof ISignalsTableHierarchialElement) {
				((ISignalsTableHierarchialElement) child).setParentElement(this);
			}
		}
	}

	@Override
	public TreeSet<WSignalsTableElement> getChildren() {
		if (this.children != null) {
			return this.children;
		}
		// The set is cached before the real-format check, so a real signal keeps an empty child
		// set on every later call.
		this.children = new TreeSet<>(BY_INDEX);
		int count = 0;
		if (format.equals("real")) {
			return this.children;
		}

		// Labels use the absolute bit number while indexes count from 0: descending msb 7, lsb 0
		// gives [7] at index 0 down to [0] at index 7. If msb and lsb run against the ascending
		// flag, the loop adds nothing.
		if (this.ascending) {
			for (int bit = this.msbIndex; bit <= lsbIndex; bit++) {
				children.add(new WSignalsTableSingleBitChildSignal(count, "[" + bit + "]", null, type, path, format, bit, this));
				count++;
			}
		} else {
			for (int bit = this.msbIndex; bit >= lsbIndex; bit--) {
				children.add(new WSignalsTableSingleBitChildSignal(count, "[" + bit + "]", null, type, path, format, bit, this));
				count++;
			}
		}
		return children;
	}

	public int getBitWidth() {
		return bitWidth;
	}

	public int getMsbIndex() {
		return msbIndex;
	}

	public int getLsbIndex() {
		return lsbIndex;
	}

	public String getRadix() {
		return radix;
	}

	public void setRadix(String radix) {
		this.radix = radix;
	}

	public RGB getColor3() {
		return color3;
	}

	public void setColor3(RGB color3) {
		this.color3 = color3;
	}

	@Override
	public String formatValue() {
		// The width is passed as a decimal string along with the value, format and radix.
		return DVTVCDUtils.formatValueWithRadix(value, String.valueOf(this.bitWidth), format, radix);
	}

	public void removeChild(WSignalsTableElement el) {
		// Throws NullPointerException until children exist through getChildren, setChildren or
		// createWithChildren.
		children.remove(el);
	}

	public boolean isAscending() {
		return ascending;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}
}
