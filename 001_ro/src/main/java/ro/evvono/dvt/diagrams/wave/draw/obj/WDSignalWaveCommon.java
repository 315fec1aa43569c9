package ro.evvono.dvt.diagrams.wave.draw.obj;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Represent the waveform of a signal. It has a name and a wave line and a
 * rectangle
 */
public abstract class WDSignalWaveCommon extends WDWave {
	private DLine line;

	/**
	 * Constructor for WDSignalWaveCommon
	 */
	protected WDSignalWaveCommon(String name, DLine line, DRectangle rect) {
		super(name, rect);
		this.line = line;
	}

	public void drawLine(DContext ctx) {
		line.draw(ctx);
	}

	/**
	 * Subclasses call this first so the base line lies under the wave.
	 */
	protected void drawBeforeWave(DContext ctx) {
		drawLine(ctx);
	}

	protected void drawAfterWave(DContext ctx) {
	}

	public abstract void draw(DContext ctx);
	
}
