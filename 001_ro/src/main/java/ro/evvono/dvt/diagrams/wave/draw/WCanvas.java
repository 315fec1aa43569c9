/*
 * SWT canvas that owns the viewport, renderer and horizontal slider for one parsed trace. The
 * constructor wires them so that the viewport and the parser refer to each other. The other
 * members hold layout and time values that are set and read elsewhere.
 */
package ro.evvono.dvt.diagrams.wave.draw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.WSWTRenderer;
import ro.evvono.dvt.draw.debug.DDebug;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;

public class WCanvas extends Canvas {

	private final WViewport viewport;
	private final WSWTRenderer renderer;
	private DVTVCDParser parser;
	private int xOffset;
	private int yOffset;
	private WaveViewerSignalTableView signalTable;
	private Point origin;
	private WHorizontalCanvasSlider slider;
	private int height;
	private int leftMargin;
	private long startTime;
	private long endTime;
	private String label;

	public WCanvas(Composite parent, DVTVCDParser parser) {
		// NO_BACKGROUND skips the background fill before painting, and NO_REDRAW_RESIZE avoids a
		// full repaint on resize.
		super(parent, SWT.NO_BACKGROUND | SWT.NO_REDRAW_RESIZE);
		this.parser = parser;
		// The slider is created first because the viewport constructor takes it. The parser must
		// be non-null here, since setViewport is called on it.
		slider = new WHorizontalCanvasSlider(this);
		viewport = new WViewport(this, slider, parser);
		parser.setViewport(viewport);
		renderer = new WSWTRenderer(this);
		// Both times stay at Long.MIN_VALUE until setStartTime or setEndTime is called.
		startTime = Long.MIN_VALUE;
		endTime = Long.MIN_VALUE;
	}

	/**
	 * No debug instance is available for this canvas.
	 * 
	 * @return always null
	 */
	public DDebug getDebug() {

		return null;
	}

	public WViewport getViewport() {
		return viewport;
	}

	public WSWTRenderer getRenderer() {
		return renderer;
	}

	public DVTVCDParser getParser() {
		return parser;
	}

	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}

	public int getXOffset() {
		return xOffset;
	}

	public WaveViewerSignalTableView getSignalTable() {
		return signalTable;
	}

	public void setSignalTable(WaveViewerSignalTableView signalTable) {
		this.signalTable = signalTable;
	}

	public Point getOrigin() {
		// Null until setOrigin is first called.
		return origin;
	}

	public void setOrigin(int x, int y) {
		origin = new Point(x, y);
	}

	public WHorizontalCanvasSlider getSlider() {
		return slider;
	}

	public int getHeight() {
		// Returns the stored value set by setHeight, not the widget's measured size.
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}

	public int getBottom() {
		// For example, yOffset 20 and height 100 give 120.
		return yOffset + getHeight();
	}

	/**
	 * Set a new parser for this canvas
	 * 
	 * @param parser
	 *            the new parser
	 */
	public void setParser(DVTVCDParser parser) {

		// Only this field changes: the viewport keeps the parser it was given in the constructor,
		// and setViewport is not called on the new parser.
		this.parser = parser;
	}

	public long getMinTime() {
		// getMinTime and getMaxTime both return a fixed -1.
		return -1;
	}

	public long getMaxTime() {
		return -1;
	}

	public void setStartTime(long minTime2) {
		this.startTime = minTime2;

	}

	public long getStartTime() {
		return startTime;
	}

	public void setEndTime(long maxSimTime) {
		this.endTime = maxSimTime;

	}

	public long getEndTime() {
		return endTime;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLeftMargin(int signalsPanelWidth) {
		leftMargin = signalsPanelWidth;
	}

	public int getLeftMargin() {
		return leftMargin;
	}
}
