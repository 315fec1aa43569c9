package org.eclipse.swt.widgets;

import java.util.HashMap;
import java.util.Map;

/**
 * Minimal widget type: the constructor keeps only the parent, and the widget never reports itself
 * disposed. It is a Scrollable as the SWT one is, so it passes for a Control; it holds no
 * children, and laying out does nothing. The Control members that would need a native widget
 * (parent, data, layout data, enabled state) are kept in fields here.
 */
public class Composite extends Scrollable {

	private Layout layout;
	private final Composite parent;
	private Object data;
	private Map<String, Object> keyedData;
	private Object layoutData;
	private boolean enabled = true;

	public Composite(Composite parent, int style) {
		this.parent = parent;
	}

	/**
	 * The SWT subclasses (Canvas) pass their style through this; nothing is shown, so it is kept as
	 * given.
	 */
	static int checkStyle(int style) {
		return style;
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

	@Override
	public Composite getParent() {
		return parent;
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public Object getData(String key) {
		return keyedData == null ? null : keyedData.get(key);
	}

	/**
	 * A null value removes the key, as in SWT.
	 */
	@Override
	public void setData(String key, Object value) {
		if (keyedData == null)
			keyedData = new HashMap<>();
		if (value == null)
			keyedData.remove(key);
		else
			keyedData.put(key, value);
	}

	@Override
	public Object getLayoutData() {
		return layoutData;
	}

	@Override
	public void setLayoutData(Object layoutData) {
		this.layoutData = layoutData;
	}

	@Override
	public boolean getEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Enabled when it and its parents are, as in SWT.
	 */
	@Override
	public boolean isEnabled() {
		return enabled && (parent == null || parent.isEnabled());
	}
}
