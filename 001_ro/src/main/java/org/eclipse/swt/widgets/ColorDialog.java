package org.eclipse.swt.widgets;

import org.eclipse.swt.graphics.RGB;

/**
 * A color chooser. It stands in front of the SWT one, which needs a native display: nothing is
 * shown, and open answers the color that the parent shell carries (the color the client picked),
 * else the color set on the dialog.
 */
public class ColorDialog extends Dialog {

	private RGB rgb;
	private RGB[] rgbs;

	public ColorDialog(Shell parent) {
		this(parent, 0);
	}

	public ColorDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * The shell's color wins over the one set with setRGB and is stored, so getRGB answers it
	 * after open; with neither set, null is returned.
	 */
	public RGB open() {
		Shell parent = getParent();
		if (parent != null && parent.getRGB() != null) {
			rgb = parent.getRGB();
		}
		return rgb;
	}

	public RGB getRGB() {
		return rgb;
	}

	public void setRGB(RGB rgb) {
		this.rgb = rgb;
	}

	public RGB[] getRGBs() {
		return rgbs;
	}

	public void setRGBs(RGB[] rgbs) {
		this.rgbs = rgbs;
	}
}
