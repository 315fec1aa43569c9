/*
 * A canvas that draws its text over a rounded, gradient-filled box inset by fixed margins, and
 * sizes itself to fit the text.
 */
package ro.evvono.vlogdt.linter.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class LabelWidget extends Canvas {
	private String text = "";
	private int horizontalMargin = 6;
	private int verticalMargin = 3;
	private int arcWidth = 5;
	private int arcHeight = 5;

	public LabelWidget(Composite parent, int style) {
		super(parent, style | SWT.NO_REDRAW_RESIZE);
		text = "";
		addPaintListener(x -> paintControl(x));
	}

	/**
	 * The box starts one margin in from each edge and ends one margin plus one pixel short of the
	 * far edges, so the outline stays inside the canvas. The text starts at twice the margins,
	 * inside the box.
	 */
	void paintControl(PaintEvent event) {
		// get the size of the canvas
		Point rectangle = getSize();
		Color blueLightColor = DVTColorUtil.INSTANCE.getColor(116, 235, 213);
		Color blueDarkColor = DVTColorUtil.INSTANCE.getColor(172, 182, 229);
		event.gc.setForeground(blueLightColor);
		event.gc.setBackground(blueDarkColor);
		// false selects a horizontal gradient, from the foreground color at the left to the
		// background color at the right.
		event.gc.fillGradientRectangle(horizontalMargin, verticalMargin, rectangle.x - 2 * horizontalMargin - 1,
				rectangle.y - 2 * verticalMargin - 1, false);
		event.gc.drawRoundRectangle(horizontalMargin, verticalMargin, rectangle.x - 2 * horizontalMargin - 1,
				rectangle.y - 2 * verticalMargin - 1, arcWidth, arcHeight);

		// draw the text label
		event.gc.setFont(getFont());
		Color blackColor = DVTColorUtil.INSTANCE.getColor(0, 0, 0);
		event.gc.setForeground(blackColor);
		event.gc.drawText(text, 2 * horizontalMargin, 2 * verticalMargin, true);
	}

	/**
	 * Ignores both hints: width and height are the text extent plus four margins, so text
	 * measuring 40 by 15 gives 64 by 27.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		gc.setFont(getFont());
		Point pt = gc.stringExtent(text);
		gc.dispose();
		return new Point(pt.x + 4 * horizontalMargin, pt.y + 4
				* verticalMargin);
	}

	public String getText() {
		return text;
	}

	/**
	 * Only repaints; the widget's size changes only when its parent lays it out again.
	 */
	public void setText(String text) {
		this.text = text;
		redraw();
	}

}
