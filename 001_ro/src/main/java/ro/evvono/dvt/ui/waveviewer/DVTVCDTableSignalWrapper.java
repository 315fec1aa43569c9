package ro.evvono.dvt.ui.waveviewer;

import java.util.Objects;
import java.util.TreeSet;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Table row model for a signal, group or separator in the wave list grid.
 */
public class DVTVCDTableSignalWrapper {
	
	/** name of the signal*/
	private String name;
	
	/** The name of the scope in which this signal was dumped in the VCD file*/
	private String scopeName;

	/** The signal path*/
	private String path;
	
	/** this signal's index on the list grid table*/
	private int position;
	
	/** the type of this signal, to distinguish between groups and separators*/
	private DVTVCDTableSignalWrapperType type;
	
	/** the children of a signal group or null in case of a normal signal*/
	private TreeSet<DVTVCDTableSignalWrapper> children;
	
	/** bit width of signal*/
	private int bitWidth;
	
	/** last value of this signal*/
	private String value;
	
	/** the TreePath of this signal*/
	private TreePath treePath;
	
	/** signal type: wire, reg, int, etc. */
	private String format;
	
	/** signal format in terms of size: 8, 16, 32, etc */
	private int size;
	
	/** the radix to be used: 16 = HEX, 2 = binary, etc. */
	private String radix;
	
	/** the color of the signal in VCD Waveform */
	private RGB color;
	
	/** the highlight color of the signal in VCD Waveform */
	private RGB highlightColor;
	
	/** the background color of the signal */
	private RGB backgroundColor;
	
	/**
	 * Creates a DVTVCDTableSignalWrapper with the given properties.
	 */
	public DVTVCDTableSignalWrapper(DVTVCDTableSignalWrapperType type,
			String nm, String scopeNm, String path, int position, int bitWidth,
			String format, String size) {
		
		this.type = type;
		this.name = nm;
		this.scopeName = scopeNm;
		this.path = path;
		this.position = position;
		this.bitWidth = bitWidth;
		this.value = "";
		
		this.format = format;
		// Throws NumberFormatException if size is null or not numeric; createSeparator passes "1"
		// for this reason.
		this.size = Integer.parseInt(size);
		// Vars of format "real" show in radix 10, all others in radix 16.
		this.radix = "real".equals(this.format) ? "10" : "16";
		
		color = DVTVCDUtils.greenColor;
		highlightColor = null;
		backgroundColor = null;
		treePath = null;
	};
	
	/**
	 * Creates a DVTVCDTableSignalWrapper with the given properties.
	 */
	public DVTVCDTableSignalWrapper(DVTVCDTableSignalWrapperType type, String nm, String path,
			int position, TreeSet<DVTVCDTableSignalWrapper> children, int bitWidth) {
		this.type = type;
		this.name = nm;
		// For groups the path argument is stored as the scope name and the path field stays null.
		this.scopeName = path;
		this.position = position;
		this.children = children;
		this.bitWidth = bitWidth;
		this.value="";
		
		color = null;
		highlightColor = null;
		backgroundColor = null;
		treePath = null;
	};
	
	/**
	 * Creates a DVTVCDTableSignalWrapper from a DVTVCDTableSignalWrapper.
	 */
	public DVTVCDTableSignalWrapper(DVTVCDTableSignalWrapper from) {
		// children is not copied, so a copy made from a group has null children.
		this.type = from.type;
		this.name = from.name;
		this.scopeName = from.scopeName;
		this.path = from.path;
		this.position = from.position;
		this.bitWidth = from.bitWidth;
		this.value = from.value;
		
		this.format = from.format;
		this.size = from.size;
		this.radix = from.radix;
		
		color = from.color;
		highlightColor = from.highlightColor;
		backgroundColor = from.backgroundColor;
		treePath = from.treePath;
	}
	
	/**
	 * Returns a DVTVCDTableSignalWrapper of type {@link DVTVCDTableSignalWrapperType#SIGNAL} created from a {@link DVTVCDSignalWrapper}.
	 */
	public static DVTVCDTableSignalWrapper fromSignal(DVTVCDSignalWrapper signal, int position) {
		String varPath = signal.getPath().toString();
		// The display name is the last path segment; for "TOP.mpu.clk" that is the whole string,
		// since Path splits only on slashes.
		String varName = (new Path(varPath)).lastSegment();
		// The scope name is the signal path's scope.
		String scopeName = signal.getPath().getElementPath().toString(".");
		int bitWidth = 22;
		String format = signal.getType();
		String size = signal.getWidth();
		
		return new DVTVCDTableSignalWrapper(
				DVTVCDTableSignalWrapperType.SIGNAL,
				varName, scopeName, varPath,
				position, bitWidth, format, size);
	}
	
	/**
	 * Returns a DVTVCDTableSignalWrapper representing a group of signals.
	 */
	public static DVTVCDTableSignalWrapper createGroup(String nm, TreeSet<DVTVCDTableSignalWrapper> children, int position) {
		if (children == null) {
			// The default ordering is by table index, so two children at the same index count as
			// one and only one of them is kept.
			children = new TreeSet<>((o1, o2) -> (o1.getIndex() - o2.getIndex()));
		}
		
		return new DVTVCDTableSignalWrapper(DVTVCDTableSignalWrapperType.GROUP,
				nm, "", position, children, 22);
	}
	
	/**
	 * Returns a DVTVCDTableSignalWrapper representing a separator.
	 */
	public static DVTVCDTableSignalWrapper createSeparator(String nm, int position) {
		return new DVTVCDTableSignalWrapper(DVTVCDTableSignalWrapperType.SEPARATOR,
				nm, "", "", position, 22, "", "1");
	}
	
	/** @return true for groups */
	public boolean isGroup() {
		if (type == DVTVCDTableSignalWrapperType.GROUP) return true;
		return false;
	};
	
	/** @return true for separators */
	public boolean isSeparator() {
		if (type == DVTVCDTableSignalWrapperType.SEPARATOR) return true;
		return false;
	};
	
	/** @return for groups, the hierarchy of the contained signals */
	public TreeSet<DVTVCDTableSignalWrapper> getChildren() {
		return this.children;
	};
	
	/** @return this signal's index on the list grid table*/
	public int getIndex() {
		return this.position;
	};
	
	/**
	 * Sets this signal's index on the list grid table.
	 */
	public void setIndex(int position) {
		this.position = position;
	};

	/** @return signal name */
	public String getName() {
		return this.name;
	};
	
	/** Sets the signal name */
	public void setName(String name) {
		this.name = name;
	};
	
	/** @return full scope name where variable is defined*/
	public String getScopeName() {
		return this.scopeName;
	};

	/** @return path of signal */
	public String getPath() {
		return this.path;
	};
	
	/** Sets, for groups, the hierarchy of the contained signals */
	public void setChildren(TreeSet<DVTVCDTableSignalWrapper> children) {
		this.children = children;
	};

	/** @return signal bit width */
	public int getBitWidth() {
		return bitWidth;
	};
	
	/** @return signal value as string */
	public String getFormattedValue() {
		// The size is turned back into a string for the formatter; separators pass an empty
		// format.
		return DVTVCDUtils.formatValueWithRadix(this.value, String.valueOf(this.size), this.format, this.radix);
	};
	
	/**
	 * Sets the value of this signal.
	 */
	public void setValue(String value) {
		this.value = value;
	};

	/** @return signal format */
	public String getFormat() {
		return format;
	};

	/** @return signal size */
	public int getSize() {
		return size;
	};
	
	/** @return the radix of signal value */
	public String getRadix() {
		return radix;
	};
	
	/** Set signal value radix*/
	public void setRadix(String radix) {
		this.radix = radix;
	};
	
	/** @return the color of the signal */
	public RGB getColor() {
		return this.color;
	};
	
	/**
	 * Sets the color of the signal.
	 */
	public void setColor(RGB color) {
		this.color = color;
	};

	/** @return the highlight color of the signal */
	public RGB getHighlightColor() {
		return this.highlightColor;
	};
	
	/**
	 * Sets the highlight color of the signal.
	 */
	public void setHighlightColor(RGB color) {
		this.highlightColor = color;
	};

	/** @return color used to fill signal cell */
	public RGB getBackgroundColor() {
		return this.backgroundColor;
	};

	/**
	 * Sets the background color of signal.
	 */
	public void setBackgroundColor(RGB backgroundColor) {
		this.backgroundColor = backgroundColor;
	};

	/** @return TreePath for this signal */
	public TreePath getTreePath() {
		return this.treePath;
	};

	/** Sets the TreePath for this signal */
	public void setTreePath(TreePath treePath) {
		this.treePath = treePath;
	};

	/**
	 * Two DVTVCDTableSignalWrapper elements are equal to each other if they have the same {@link #position}
	 * and same {@link #scopeName}.
	 */
	@Override
	public int hashCode() {
		// Hash and equality use position and scopeName only, so changing the index with setIndex
		// while the object sits in a hash set breaks lookups.
		return Objects.hash(this.position, this.scopeName);
	};
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		
		DVTVCDTableSignalWrapper other = (DVTVCDTableSignalWrapper) obj;
		if (this.position == other.position && Objects.equals(this.scopeName, other.scopeName)) {
			return true;
		}
		
		return false;
	}
	
} //end of class
