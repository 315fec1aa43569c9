/*
 * Builds and draws a time axis from three lists of primitives: the axis line, time labels (each
 * with its own tick), and bare ticks. Line colors follow the dark or light theme at the moment
 * each element is created. draw paints the axis first, then the labels, then the ticks.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;

public class WDTimeAxis {

	private DLine axisLine;
	private List<WDTimeAxisLabel> labels;
	private List<DLine> tickLines;

	public WDTimeAxis(int x1, int y1, int x2, int y2) {
		axisLine = new DLine(new int[] { x1, y1, x2, y2 });
		axisLine.setColor(DVTVCDUtils.getInstance().isDarkTheme()?DVTVCDUtils.grayColor:DVTVCDUtils.lightGrayColor);
		labels = new ArrayList<WDTimeAxisLabel>();
		tickLines = new ArrayList<DLine>();
	}

	public WDTimeAxisLabel addLabel(int x, int y, int tickHeight, long time, DVTVCDUtilsCommon.TimeScales scale) {
		WDTimeAxisLabel label = new WDTimeAxisLabel(x, y, tickHeight, time, scale);
		labels.add(label);
		return label;
	}

	public void addTick(int x, int y, int tickHeight) {
		// The tick runs downward from y by tickHeight pixels.
		DLine tickLine = new DLine(new int[] { x, y, x, y + tickHeight });
		tickLine.setColor(DVTVCDUtils.getInstance().isDarkTheme()?DVTVCDUtils.grayColor:DVTVCDUtils.lightGrayColor);
		tickLines.add(tickLine);
	}
	public WDTimeAxisLabel addLabelEndingAt(int x, int y, long time, DVTVCDUtilsCommon.TimeScales scale) {
		int endPixel=x;
		// The label is right-aligned: with x = 500 and a measured text width of 40, it starts at
		// 458 and so ends 2 pixels before x.
		int width = DVTVCDUtils.measureTimeWidth(time, scale);
		
		// A tick height of 0 means this label shows no visible tick.
		WDTimeAxisLabel label = new WDTimeAxisLabel(endPixel - width - 2, y, 0, time, scale);
		labels.add(label);
		return label;
	}

	public void draw(DContext ctx) {
		axisLine.draw(ctx);
		for (WDTimeAxisLabel label : labels) {
			label.draw(ctx);
		}
		for (DLine tickLine : tickLines) {
			tickLine.draw(ctx);
		}
	}

}
