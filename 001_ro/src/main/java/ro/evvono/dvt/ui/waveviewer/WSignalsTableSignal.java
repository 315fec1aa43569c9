/*
 * Abstract base for signal rows, holding the signal's type, element path, format, current value
 * text, a second colour, a level and an offset. Value starts empty and color2 starts null.
 * Subclasses turn value into display text through formatValue.
 */
package ro.evvono.dvt.ui.waveviewer;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public abstract class WSignalsTableSignal extends WSignalsTableElement {
	protected String type;
	/**
	 * This is the signal element path; the TreePath given to the constructor goes to the base
	 * element.
	 */
	protected WSignalElementPath path;
	protected String format;
	protected String value;

	private int level;
	private int offset;

	private RGB color2;

	protected WSignalsTableSignal(int index, String label, TreePath path, String type, WSignalElementPath signalPath, String format) {
		super(index, label, path);
		this.type = type;
		this.path = signalPath;
		this.format = format;
		this.value = "";
		this.color2 = null;
	}

	/**
	 * Level and offset are not copied and start at 0 in the copy.
	 */
	protected WSignalsTableSignal(WSignalsTableSignal element) {
		super(element);
		this.type = element.type;
		this.path = element.path;
		this.format = element.format;
		this.value = element.value;
		this.color2 = element.color2;
	}

	public String getType() {
		return this.type;
	}

	public WSignalElementPath getPath() {
		return this.path;
	}

	public String getFormat() {
		return this.format;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public RGB getColor2() {
		return this.color2;
	}

	public void setColor2(RGB color) {
		this.color2 = color;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getOffset() {
		return this.offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public abstract String formatValue();
}
