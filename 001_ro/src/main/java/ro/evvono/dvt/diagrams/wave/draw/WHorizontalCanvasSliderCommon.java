package ro.evvono.dvt.diagrams.wave.draw;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeSliderSeparatorSide;
import ro.evvono.dvt.ui.views.lazy.tree.LazyViewSlider;

public abstract class WHorizontalCanvasSliderCommon extends LazyViewSlider {

	protected WCanvas canvas;

	private boolean leftArrowEnabled = true;
	private boolean rightArrowEnabled = true;

	protected WHorizontalCanvasSliderCommon(Composite parent,
			LazyTreeSliderSeparatorSide orientation) {
		super(parent, orientation);
	}

	@Override
	protected Canvas createArrow(Composite parent, LazyViewSlider.Arrow direction) {
		// Arrows are not created for this slider.
		return null;
	}

	public abstract void update();

	/**
	 * Enables or disables the arrow at one end of the slider: the right end when rightEnd is true,
	 * else the left end.
	 */
	public void update(boolean rightEnd, boolean enabled) {
		if (rightEnd) {
			rightArrowEnabled = enabled;
		} else {
			leftArrowEnabled = enabled;
		}
		setArrowsEnabled(leftArrowEnabled, rightArrowEnabled);
	}

}
