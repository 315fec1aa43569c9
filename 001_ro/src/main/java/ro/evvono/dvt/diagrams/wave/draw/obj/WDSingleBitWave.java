package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Represent the waveform of a signal. It has a name and a wave line and a
 * rectangle
 */
public class WDSingleBitWave extends WDSignalWave {
	private List<DLine> lines = new ArrayList<DLine>();
	private List<DRectangle> rectangles = new ArrayList<DRectangle>();
	private RGB color;

	/**
	 * Constructor for WDSingleBitWave
	 */
	protected WDSingleBitWave(String name, DLine line, DRectangle rect) {
		super(name, line, rect);
	}

	public void addLine(int x1, int y1, int x2, int y2,RGB color) {
		DLine newLine = new DLine(new int[] { x1, y1, x2, y2 });
		newLine.setColor(color);
		lines.add(newLine);
	}

	/**
	 * Same merge as the multi-bit wave but looser: the gap test adds 5, so gaps up to -3 merge,
	 * and the merged width is both widths minus 5.
	 */
	public void addRectangle(int x, int y, int width, int height, RGB color) {
		if (width < 3) {
			width = 3;
		}
		DRectangle newRect = new DRectangle(x, y, width, height);
		newRect.setFillColor(color);
		newRect.setColor(color);
		if (!rectangles.isEmpty()) {
			DRectangle lastRect = rectangles.get(rectangles.size() - 1);
			// merge with the previous rectangle when it has the same color and is close enough
			if (this.color == color
						&& ((newRect.getBounds().x 
								- lastRect.getBounds().x - lastRect.getBounds().width + 5 < 3)
					)) {
				newRect = new DRectangle(lastRect.getBounds().x + 1, lastRect.getBounds().y + 1,
						width + lastRect.getBounds().width - 5, height);
				newRect.setFillColor(color);
				newRect.setColor(color);
				rectangles.remove(rectangles.size() - 1);
			}
		}
		this.color = color;
		rectangles.add(newRect);
	}

	/**
	 * Draw the wave
	 * 
	 * @param ctx
	 */
	@Override
	public void draw(DContext ctx) {

		drawBeforeWave(ctx);

		for (DLine line : lines) {
			line.draw(ctx);
		}

		for (DRectangle rect : rectangles) {
			rect.draw(ctx);
		}
		drawAfterWave(ctx);
	}
}
