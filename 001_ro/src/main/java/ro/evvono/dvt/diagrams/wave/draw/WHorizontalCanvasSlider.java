/*
 * Slider for a canvas, created with no parent and DOWN orientation; update does nothing and the
 * text is always empty.
 */
package ro.evvono.dvt.diagrams.wave.draw;

import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeSliderSeparatorSide;

public class WHorizontalCanvasSlider extends WHorizontalCanvasSliderCommon {

	private String text = "";

	public WHorizontalCanvasSlider(WCanvas canvas) {
		super(null, LazyTreeSliderSeparatorSide.DOWN);
		this.canvas = canvas;
	}

	@Override
	public void update() {

	}

	public String getText() {
		return text;
	}

}
