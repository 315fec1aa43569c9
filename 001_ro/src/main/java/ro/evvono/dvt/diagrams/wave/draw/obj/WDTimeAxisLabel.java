/*
 * Pairs a formatted time text with a vertical tick at the same x. The text sits 10 pixels above y
 * and the tick runs down from y by tickHeight. The colors are chosen from the dark or light theme
 * when the label is built.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;

public class WDTimeAxisLabel {

	private DText text;
	private DLine tick;

	public WDTimeAxisLabel(int x, int y, int tickHeight, long time, DVTVCDUtilsCommon.TimeScales scale) {
		String timeFormat = DVTVCDUtils.formatTimeWithUnit(time, scale);
		text = new DText(timeFormat, x, y - 10, DVTVCDUtils.defaultFont());
		text.setTextColor(DVTVCDUtils.getInstance().isDarkTheme()?DVTVCDUtils.whiteColor:DVTVCDUtils.blackColor);
		tick = new DLine(new int[] { x, y, x, y + tickHeight });
		tick.setColor(DVTVCDUtils.getInstance().isDarkTheme()?DVTVCDUtils.grayColor:DVTVCDUtils.lightGrayColor);
	}

	public void draw(DContext ctx) {
		tick.draw(ctx);
		text.draw(ctx);
	}

	/**
	 * Exposes the text primitive so callers can read or adjust the label text after it has been
	 * built.
	 */
	public DText getText() {
		return text;
	}

}
