package org.eclipse.swt.widgets;

import org.eclipse.swt.graphics.Rectangle;

/**
 * A control that may scroll. It stands in front of the SWT one, which needs the native library
 * as soon as it is loaded, so that Composite (and the tree widget) can be made headless. Nothing is shown, so
 * there is no client area and no scroll bar.
 */
public abstract class Scrollable extends Control {

	protected Scrollable() {
	}

	public Rectangle getClientArea() {
		// A new zero-sized rectangle on each call, so a caller that changes it does not affect
		// later calls.
		return new Rectangle(0, 0, 0, 0);
	}

	/**
	 * Callers get null, as for a control made without a vertical scroll bar.
	 */
	public ScrollBar getVerticalBar() {
		return null;
	}
}
