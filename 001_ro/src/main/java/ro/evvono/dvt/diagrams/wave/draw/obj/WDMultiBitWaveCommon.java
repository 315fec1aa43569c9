/*
 * Collects the primitives of a multi-bit wave: colored lines, value texts placed in the default
 * font, and filled rectangles. addRectangle widens narrow rectangles and merges one into the
 * previous rectangle when both have the same color and they touch or overlap.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public abstract class WDMultiBitWaveCommon extends WDSignalWave {
	protected List<DText> texts;
	protected List<DLine> lines = new ArrayList<DLine>();
	protected List<DRectangle> rectangles;
	/**
	 * Holds the color of the most recently added rectangle, used to decide the next merge.
	 */
	protected RGB color;

	/**
	 * Constructor for WDMultiBitWaveCommon
	 */
	protected WDMultiBitWaveCommon(String name, DLine line, DRectangle rect) {
		super(name, line, rect);
		texts = new ArrayList<DText>();
		rectangles = new ArrayList<DRectangle>();
	}

	public void addLine(int x1, int y1, int x2, int y2,RGB color) {
		DLine newLine = new DLine(new int[] { x1, y1, x2, y2 });
		newLine.setColor(color);
		lines.add(newLine);
	}

	public void addText(String value, int x, int y, RGB color) {
		DText text = new DText(value, x, y, DVTVCDUtils.defaultFont());
		text.setTextColor(color);
		texts.add(text);
	}

	public void addRectangle(int x, int y, int width, int height, RGB color) {
		// A width under 3 is raised to 3, so even a very short interval stays visible.
		if (width < 3) {
			width = 3;
		}
		DRectangle newRect = new DRectangle(x, y, width, height);
		newRect.setFillColor(color);
		newRect.setColor(color);
		if (!rectangles.isEmpty()) {
			DRectangle lastRect = rectangles.get(rectangles.size() - 1);
			// merge with the previous rectangle when it has the same color and is close enough
			if ((this.color == color)
					&& (newRect.getBounds().x - lastRect.getBounds().x - lastRect.getBounds().width
							+ 2 < 3)) {
				newRect = new DRectangle(lastRect.getBounds().x + 1, lastRect.getBounds().y + 1,
						width + lastRect.getBounds().width - 2, height);
				newRect.setFillColor(color);
				newRect.setColor(color);
				// The merged rectangle replaces the last one, so a run of touching same-color
				// rectangles collapses into one.
				rectangles.remove(rectangles.size() - 1);
			}
		}
		this.color = color;
		rectangles.add(newRect);
	}

}
