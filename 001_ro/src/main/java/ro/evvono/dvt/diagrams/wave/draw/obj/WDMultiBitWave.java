/*
 * Draws a multi-bit wave: first its base line, then its segment lines, then its value texts and
 * then its filled rectangles. On wave graphics the lines are enclosed between two identical
 * "mirror" instructions, and the instruction count is recorded before and after.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.render.canvas.DWaveGraphics;
import ro.evvono.dvt.draw.render.canvas.Instruction;

public class WDMultiBitWave extends WDMultiBitWaveCommon {

	/**
	 * Constructor for WDMultiBitWave
	 */
	public WDMultiBitWave(String name, DLine line, DRectangle rect) {
		super(name, line, rect);
	}

	public void addSegment(int x1, int y1, int x2, int y2,RGB color) {}
	
	@Override
	public void draw(DContext ctx) {

		drawBeforeWave(ctx);

		// On any other graphics the lines are drawn with no markers around them.
		DWaveGraphics graphics = ctx.getGraphics() instanceof DWaveGraphics ? (DWaveGraphics) ctx.getGraphics() : null;
		// One builder is added twice, once before and once after the lines, so the mirrored span
		// in the instruction list is exactly the lines.
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("mirror");
		if (graphics != null) {
			graphics.getInstructions().addInstruction(instruction);
		}
		for (DLine line : lines) {
			line.draw(ctx);
		}
		if (graphics != null) {
			graphics.getInstructions().addInstruction(instruction);
		}
		for (DText text : texts) {
			text.draw(ctx);
		}

		for (DRectangle rect : rectangles) {
			rect.draw(ctx);
		}

		drawAfterWave(ctx);
	}

}
