/*
 * Records where a signal wave's drawing starts and ends in the wave-graphics instruction list.
 * startIndex is read after the base line has been drawn, and endIndex after the whole wave.
 * [startIndex, endIndex) therefore covers the wave's own instructions without the base line, on
 * wave graphics only.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.render.DGraphics;
import ro.evvono.dvt.draw.render.canvas.DWaveGraphics;

/**
 * Represent the waveform of a signal. It has a name and a wave line and a
 * rectangle
 */
public abstract class WDSignalWave extends WDSignalWaveCommon {
	private int startIndex;
	private int endIndex;
	/**
	 * Constructor for WDSignalWave
	 */
	protected WDSignalWave(String name, DLine line, DRectangle rect) {
		super(name, line, rect);
	}

	/**
	 * Both indices are 0 until the wave is first drawn on wave graphics, and they keep their last
	 * values when it is drawn on any other graphics.
	 */
	public int getStartIndex() {
		return startIndex;
	}
	
	public int getEndIndex() {
		return endIndex;
	}
	
	@Override
	public void drawBeforeWave(DContext ctx) {
		super.drawBeforeWave(ctx);
		DGraphics graph = ctx.getGraphics();
		if ( !(graph instanceof DWaveGraphics))
			return;
		DWaveGraphics draw = (DWaveGraphics) graph;
		startIndex = draw.getInstructions().getInstructionCount();
	}

	@Override
	protected void drawAfterWave(DContext ctx) {
		DGraphics graph = ctx.getGraphics();
		if ( !(graph instanceof DWaveGraphics))
			return;
		DWaveGraphics draw = (DWaveGraphics) graph;
		this.endIndex = draw.getInstructions().getInstructionCount();
	}
	

}
