package ro.evvono.dvt.diagrams.wave.draw.obj;

import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Represent the waveform of a signal. It has a name and a rectangle
 */
public class WDWave {
	/**
	 * Base wave: a name plus the rectangle of its table row.
	 */
	private String name;
	private DRectangle rectangle;

	/**
	 * Constructor for WDWave
	 */
	public WDWave(String name, DRectangle rect) {
		this.name = name;
		this.rectangle = rect;
	}

	public String getName() {
		return name;
	}

	/**
	 * Draw the rectangle of the wave
	 * 
	 * @param ctx
	 */
	public void drawRectangle(DContext ctx) {
		rectangle.draw(ctx);
	}
}
