/*
 * Named time cursor on the waveform that keeps its time, label text and estimated label width.
 * beginDrag tests whether a press falls on the label and records the grab offset.
 * setTimeFromPosition then uses that offset, together with the signal row under the pointer, to
 * snap to a new time. Both paths end in updateLabel, so the label follows each time change.
 */
package ro.evvono.dvt.diagrams.wave.draw;

import java.util.List;

import org.eclipse.swt.events.MouseEvent;

import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

public class WCursor {

	private String name;

	private String label;

	private long time;

	private int labelWidth;

	private int dragOffset;

	private boolean inverted;

	public WCursor(String name, long time) {
		super();
		this.name = name;
		this.time = time;
	}

	/**
	 * Only name and time are copied, so label, labelWidth, dragOffset and inverted keep their
	 * defaults until updateLabel or setInverted.
	 */
	public WCursor(WCursor copy) {

		this.name = copy.name;
		this.time = copy.time;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time, WViewport viewport) {
		this.time = time;
		updateLabel(viewport);
	}

	public void setTimeFromPosition(int x, int y, WViewport viewport) {
		// Subtracting dragOffset keeps the cursor at the same distance from the point where its
		// label was grabbed.
		int canvasX = x - viewport.getMargin() - dragOffset;
		WCanvas canvas = viewport.getCanvas();
		WaveViewerSignalTableView signalTable = canvas.getSignalTable();
		LazyTree tree = signalTable.getLazyTree();
		List<TreePath> signalPaths = tree.getAllPaths();

		// find the signal whose row contains the y coordinate
		WSignalsTableSignal signal = null;
		for (TreePath path : signalPaths) {
			if (!(path.getElement() instanceof WSignalsTableSignal)) {
				continue;
			}
			WSignalsTableSignal s = (WSignalsTableSignal) path.getElement();
			// A row spans offset to offset plus level, inclusive. If no row contains y, a null
			// signal goes to getSnapTimeAtX.
			if (s.getOffset() <= y
					&& y <= s.getOffset() + s.getLevel()) {

				signal = s;
				break;
			}
		}

		time = DVTVCDUtils.getSnapTimeAtX(canvasX, signal, viewport, true);
		updateLabel(viewport);
	}

	public void updateLabel(WViewport viewport) {
		label = name + " T=" + time + viewport.getTimeScale().getName();
		// Width is estimated at 7 pixels per character, so a 10-character label gives 70.
		labelWidth = label.length() * 7;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getLabelWidth() {
		return labelWidth;
	}

	public boolean beginDrag(MouseEvent e, WViewport viewport) {
		boolean ret = false;

		int x = e.x - viewport.getMargin();
		double pixPerUnit = viewport.getPixelsPerUnit();
		// Pixel position relative to the margin: time 150, view start 100 and 2 pixels per unit
		// give 100.
		long cx = (long) ((time - viewport.getViewStart()) * pixPerUnit);

		boolean withinX = false;
		// A normal label extends right of the cursor line, and an inverted one extends to the
		// left.
		if (!inverted) {
			if (x >= cx && x <= cx + labelWidth) {
				withinX = true;
			}
		} else {
			if (x <= cx && x >= cx - labelWidth) {
				withinX = true;
			}
		}
		boolean withinY = e.y >= 1 && e.y <= 15;

		if (withinX && withinY) {
			ret = true;
			// The offset is negative when an inverted label is grabbed.
			dragOffset = (int) (x - cx);
		} else {
			ret = false;
			dragOffset = 0;
		}

		return ret;
	}

	public boolean isVisible(WCanvas canvas) {
		DVTVCDParser parser = canvas.getParser();
		if (parser == null) {
			return false;
		}
		long canvasStartTime = parser.getFirstTime();
		long canvasEndTime = parser.getEndTime();

		// Visibility is tested against the parser's first and end times, inclusive, not against
		// the current view range.
		if (time >= canvasStartTime && time <= canvasEndTime) {
			return true;
		}

		return false;
	}

	public void reset() {
		time = -100;
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}
}
