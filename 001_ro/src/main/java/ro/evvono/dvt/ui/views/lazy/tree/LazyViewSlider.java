package ro.evvono.dvt.ui.views.lazy.tree;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Paging slider element of the lazy view.
 *
 */
public class LazyViewSlider {
	
	/**
	 * The arrows that can be shown next to a slider
	 */
	public enum Arrow 
	{
		;
	}

	/**
	 * Builds no widgets; the parent and side arguments are ignored.
	 */
	public LazyViewSlider(final Composite parent, final LazyTreeSliderSeparatorSide side) {
	}

	/**
	 * Returns the arrow widget for the given position. This implementation
	 * creates no widget and returns null.
	 * 
	 * @param parent The parent composite
	 * @param pos The position of the arrow
	 * @return Always null
	 */
	protected Canvas createArrow(final Composite parent, final Arrow pos) {
		return null;
	};
	
	/**
	 * Sets whether the arrows are enabled. This implementation does nothing.
	 * 
	 * @param leftArr Whether the left arrow should be enabled
	 * @param rightArr Whether the right arrow should be enabled
	 */
	public void setArrowsEnabled(final boolean leftArr, final boolean rightArr) {
	};
}
