package org.eclipse.swt.widgets;

import org.eclipse.swt.graphics.RGB;

/**
 * A top-level window. It stands in front of the SWT one, which needs a native display, so that the
 * program can make a shell itself: nothing is shown. A shell made from a color carries the color
 * that the client picked, and a color dialog opened on it answers that color.
 */
public class Shell extends Decorations {

	private final Shell parentShell;
	private RGB rgb;

	public Shell() {
		// The cast picks the Shell constructor; a bare null would be ambiguous between the (Shell,
		// int) and (Display, int) constructors.
		this((Shell) null, 0);
	}

	public Shell(int style) {
		this((Shell) null, style);
	}

	/**
	 * The display is not kept, and the shell gets no parent.
	 */
	public Shell(Display display) {
		this((Shell) null, 0);
	}

	public Shell(Display display, int style) {
		this((Shell) null, style);
	}

	public Shell(Shell parent) {
		this(parent, 0);
	}

	public Shell(Shell parent, int style) {
		super(parent, style);
		this.parentShell = parent;
	}

	public Shell(RGB rgb) {
		// The color is set after the chained constructor, since the call to this(...) must come
		// first; such a shell has no parent.
		this((Shell) null, 0);
		this.rgb = rgb;
	}

	/**
	 * The color the client picked, or null for a shell not made from a color.
	 */
	public RGB getRGB() {
		return rgb;
	}

	@Override
	public Shell getShell() {
		return this;
	}

	public Shell getParentShell() {
		return parentShell;
	}

	public Shell[] getShells() {
		// A new empty array on each call, because no child shells are tracked.
		return new Shell[0];
	}

	public void open() {
	}

	public void close() {
	}

	@Override
	public void dispose() {
	}

	public void setActive() {
	}

	public void forceActive() {
	}

	public void setMinimumSize(int width, int height) {
	}

	public void setMinimumSize(org.eclipse.swt.graphics.Point size) {
	}
}
