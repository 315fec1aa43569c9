package org.eclipse.swt.widgets;

/**
 * Minimal widget type: the constructor keeps nothing, and the widget never reports itself
 * disposed. It is a Scrollable as the SWT one is, so it passes for a Control; it holds no
 * children, and laying out does nothing.
 */
public class Composite extends Scrollable {

	private Layout layout;

	public Composite(Composite parent, int style) {
		
	}

	public boolean isDisposed() {
		return false;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}

	public Layout getLayout() {
		return layout;
	}

	public void layout() {
	}

	public void layout(boolean changed) {
	}

	public void layout(boolean changed, boolean all) {
	}

	public Control[] getChildren() {
		return new Control[0];
	}
}
