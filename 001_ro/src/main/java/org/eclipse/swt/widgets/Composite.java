package org.eclipse.swt.widgets;

/**
 * Minimal widget type: the constructor keeps nothing, and the widget never reports itself
 * disposed.
 */
public class Composite {

	public Composite(Composite parent, int style) {
		
	}

	public boolean isDisposed() {
		return false;
	}
}
