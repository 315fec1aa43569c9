/*
 * Turns the canvas and viewport state into drawable waveform objects once, in the constructor, and
 * paints them in draw in a fixed back-to-front order. Subclasses supply the signal rows through
 * createWaves and can use the protected helpers for this. A build method (buildTimeline,
 * buildValueMap, buildFormattedMap or buildSizedMap) reduces a signal's value changes in the
 * visible range to a time-sorted map, replacing runs of changes under 3 pixels apart with
 * DVT_WAVE_OPTIM_START and DVT_WAVE_OPTIM_END markers. createSingleBitWave or createMultiBitWave
 * then turns that map into lines, filled rectangles and text. Every time-to-pixel conversion goes
 * through timeToX, and the private drawing fields are set only in the constructor, so a changed
 * viewport needs a new instance.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WMarker;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.LatestTaskOnlyScheduler;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarClockInfo;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarModificationByTime;
import ro.evvono.dvt.ui.waveviewer.DVTVarModifQueue;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiDimensionalSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitSignal;

/**
 * Data for the waveform elements.
 * 
 */
public abstract class WDModelCommon implements IWDModel {
	/**
	 * Supplies the viewport, parser, signal table and theme that every builder below reads.
	 */
	protected WCanvas canvas;

	private DRectangle background;
	/**
	 * Null when no selection is shown; drawSelection checks for it.
	 */
	private DRectangle selection;
	private WDTimeAxis timeAxis;
	private List<WDWave> waves;
	/**
	 * Markers and cursors are immutable empty lists when the canvas has no viewport.
	 */
	private List<WDMarker> markers;
	private List<WDCursor> cursors;
	/**
	 * Null whenever no delta bar is shown.
	 */
	private WDCursorsDeltaTime deltaTime;

	protected Set<String> signalNames;

	protected LatestTaskOnlyScheduler scheduler;

	/**
	 * The three fields must be assigned before the create calls, because each builder reads
	 * canvas. createWaves is abstract and runs inside this constructor, so a subclass's own field
	 * initializers and constructor body have not run yet when it is called.
	 */
	protected WDModelCommon(WCanvas canvas, Set<String> signalNames, LatestTaskOnlyScheduler scheduler) {
		this.canvas = canvas;
		this.signalNames = signalNames;
		this.scheduler = scheduler;

		background = createBackground();
		selection = createSelection();
		timeAxis = createTimeAxis();
		waves = createWaves();
		markers = createMarkers();
		cursors = createCursors();
		deltaTime = createDeltaTime();
	}

	/**
	 * Spans from 0,0 to the canvas origin; the border is black on a dark theme and light gray
	 * otherwise.
	 */
	private DRectangle createBackground() {
		Point origin = canvas.getOrigin();
		DRectangle background = new DRectangle(0, 0, origin.x, origin.y);
		background.setFillColor(DVTVCDUtils.getInstance().getThemeColor(canvas));
		background.setColor(
				DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.blackColor : DVTVCDUtils.lightGrayColor);
		return background;
	}

	/**
	 * Lays out the time ruler at half the canvas x offset, from the margin to the canvas width. It
	 * has a label at the view start and one ending at the right edge for view end + 1. Between
	 * them it places minor ticks every tenth of the time unit, and a label or a full tick at each
	 * multiple of the time unit.
	 */
	private WDTimeAxis createTimeAxis() {
		WViewport viewport = canvas.getViewport();
		int offset = viewport.getMargin();
		int yOffset = canvas.getXOffset() / 2;
		int endX = viewport.getCanvasWidth();

		WDTimeAxis timeAxis = new WDTimeAxis(offset, yOffset, endX, yOffset);
		DVTVCDUtilsCommon.TimeScales scale = viewport.getTimeScale();
		long viewStart = viewport.getViewStart();
		long timeValue = viewStart;
		Point origin = canvas.getOrigin();
		// Both edge labels are kept so the loop can avoid placing labels over them.
		DText lastTextItem = timeAxis.addLabel(offset, yOffset, origin.y, timeValue, scale).getText();
		DText endTextItem = timeAxis.addLabelEndingAt(endX, yOffset, viewport.getViewEnd() + 1, scale).getText();

		long timeUnit = viewport.getTimeUnit();
		long interval = timeUnit / 10;

		long increment;
		// Moves timeValue to the next multiple of interval strictly after viewStart. viewStart
		// 1234 with timeUnit 1000 gives interval 100 and increment 66, so the first tick is at
		// 1300; an exact multiple such as 1200 moves a full interval. A time unit under 10 makes
		// interval 0, and ticks then advance by 1.
		if (interval != 0) {
			increment = interval - timeValue % interval;
		} else {
			increment = 1;
		}
		timeValue += increment;

		double step = viewport.getPixelsPerUnit();
		// At more than Integer.MAX_VALUE pixels per unit the axis keeps only the two edge labels.
		if (step > Integer.MAX_VALUE) {
			return timeAxis; // return empty axis data to avoid long search loop
		}

		int posX = timeToX(timeValue, viewStart, step, offset);
		int startPos = posX;
		// Ends at the right edge, at a non-positive position, or once timeValue becomes negative.
		while (posX < endX && posX > 0 && timeValue >= 0) {
			// With interval 0 this test is false, so every step takes the major branch.
			if (interval > 0 && timeValue % timeUnit != 0) {
				// draw a small tick
				timeAxis.addTick(posX, yOffset, yOffset / 2);
			} else {

				// A major tick within the first label's width gets a full-height tick instead of a
				// label, so labels do not overlap.
				if (posX <= offset + lastTextItem.computeBounds().width) {
					timeAxis.addTick(posX, yOffset, origin.y);
				} else {
					int width = DVTVCDUtils.measureTimeWidth(timeValue, scale);
					// Likewise, a label whose measured width would reach the closing label is
					// replaced by a full-height tick.
					if (posX + width >= endTextItem.computeBounds().x) {
						timeAxis.addTick(posX, yOffset, origin.y);
					} else {
						timeAxis.addLabel(posX, yOffset, origin.y, timeValue, scale);
					}
				}
			}
			timeValue += interval > 0 ? interval : 1;
			posX = timeToX(timeValue, viewStart, step, offset);
			// Compares against the first tick's position, not the previous one: if a step is too
			// small to move the truncated pixel position, posX still equals startPos and the loop
			// ends.
			if (startPos == posX) {
				// avoid infinite loop
				break;
			}
		}
		return timeAxis;
	}

	/**
	 * Returns the set given to the constructor itself, so callers share it with this model.
	 */
	@Override
	public Set<String> getSignalNames() {
		return signalNames;
	}

	/**
	 * Builds a row that holds only its label and background rectangle.
	 */
	protected WDWave createWave(int x, int yOffset, int xWidth, int waveHeight, WSignalsTableElement element) {
		String name = element.getLabel();
		DRectangle rect = createElementRect(x, yOffset, xWidth, waveHeight, element);
		return new WDWave(name, rect);
	}

	/**
	 * Returns a list of {@link WDWave}.
	 */
	abstract protected List<WDWave> createWaves();

	/**
	 * Draws a one-bit signal from a time-sorted map: each value is held as a horizontal line at
	 * its level until the next key, where a vertical line joins the levels. Runs between block
	 * markers become filled rectangles, and the final level is carried to the view end and then to
	 * the canvas width.
	 */
	protected WDSingleBitWave createSingleBitWave(int x, int yOffset, int xWidth, int waveHeight,
			WSignalsTableSingleBitSignal signal, WViewport viewport, TreeMap<Long, String> drawingData) {
		String name = signal.getLabel();
		DLine baseline = createBaseLine(x, yOffset, waveHeight, xWidth);
		DRectangle rect = createElementRect(x, yOffset, xWidth, waveHeight, signal);
		WDSingleBitWave singleBitWaveData = new WDSingleBitWave(name, baseline, rect);
		// it.next() below needs at least one entry; an empty map leaves only the baseline and
		// background.
		if (drawingData.isEmpty()) {
			return singleBitWaveData;
		}

		// The band leaves 5 pixels above and 2 below: yOffset 10 and waveHeight 30 give top 15,
		// bottom 38 and waveHeightToDraw 23.
		int top = yOffset + 5;
		int bottom = yOffset + waveHeight - 2;

		long start = viewport.getViewStart();
		double unitWidth = viewport.getPixelsPerUnit();

		Iterator<Long> it = drawingData.keySet().iterator();
		Long nextKey = it.next();
		String nextValue = drawingData.get(nextKey);
		RGB waveColor = signal.getColor2() != null ? signal.getColor2() : DVTVCDUtils.getInstance().getWaveColor();
		RGB rgb = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.redColor : DVTVCDUtils.pinkColor;
		RGB lastXcolor = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.redColor : DVTVCDUtils.pinkColor;
		// -100 means no block is open; any other value is the x where the open block's rectangle
		// starts.
		int optimStartX = -100;
		RGB color = DVTVCDUtils.redColor;
		int waveHeightToDraw = bottom - top;

		Long currentKey = nextKey;
		String currentValue = nextValue;
		// A map that begins inside a block opens it at the row's left edge in the wave color.
		if (currentValue.equals("DVT_WAVE_OPTIM_START")) {
			optimStartX = x;
			color = waveColor;
		}
		// loop through the timeline and add all lines to the wave
		while (it.hasNext()) {
			// get current time and value
			nextKey = it.next();
			nextValue = drawingData.get(nextKey);
			// get current position of time and value
			int startingX = timeToX(currentKey, start, unitWidth, x);
			int startingY = valueToY(currentValue, bottom, top);
			RGB startingColor = valueColor(currentValue, waveColor);
			int nextX = timeToX(nextKey, start, unitWidth, x);
			int nextY = valueToY(nextValue, bottom, top);
			RGB nextColor = valueColor(nextValue, waveColor);

			// The block's start x moves only when the gap is at least 3 pixels or the colors
			// differ, so a block starting close to the previous key with the same color leaves
			// optimStartX as it was.
			if (nextValue.equals("DVT_WAVE_OPTIM_START")) {
				if ((nextX - startingX) >= 3 || startingColor != nextColor) {
					optimStartX = nextX;
				}
				color = nextColor;
				// currentKey advances only if the previous entry was not itself a block start, so
				// two starts in a row keep the first position.
				if (!currentValue.equals("DVT_WAVE_OPTIM_START")) {
					currentKey = nextKey;
					currentValue = nextValue;
					singleBitWaveData.addLine(startingX, startingY, nextX, startingY, startingColor);
				}
			} else if (nextValue.startsWith("DVT_WAVE_OPTIM_END")) {
				optimStartX = -100;
				singleBitWaveData.addRectangle(startingX, top, nextX - startingX, waveHeightToDraw, color);
				currentKey = nextKey;
				currentValue = nextValue;
			} else {
				// An ordinary change: a line at the old level, then the vertical edge at the new x
				// in the new value's color.
				singleBitWaveData.addLine(startingX, startingY, nextX, startingY, startingColor);
				singleBitWaveData.addLine(nextX, startingY, nextX, nextY, nextColor);
				currentKey = nextKey;
				currentValue = nextValue;
			}
		}
		int lastX = timeToX(currentKey, start, unitWidth, x);
		int lastY = valueToY(currentValue, bottom, top);
		RGB valueColor = valueColor(currentValue, waveColor);
		// A block still open after the last entry is filled up to the last key's x.
		if (optimStartX != -100) {
			singleBitWaveData.addRectangle(optimStartX, top, lastX - optimStartX, waveHeightToDraw, color);
		}

		// in the end add a line from the final position to the end of the canvas
		int endX = timeToX(viewport.getViewEnd(), start, unitWidth, x);
		singleBitWaveData.addLine(lastX, lastY, endX, lastY, valueColor);

		// When the view end's x is left of the canvas width, the level is continued to the canvas
		// edge.
		int canvasWidth = viewport.getCanvasWidth();
		if (endX < canvasWidth) {
			singleBitWaveData.addLine(endX, lastY, canvasWidth, lastY, valueColor);
		}

		return singleBitWaveData;
	}

	/**
	 * Logs at debug level as "...Signal <path>:<value>@<time>".
	 */
	private void logIllegalValue(final DVTVCDSignalWrapper sig, String value, long time) {
		StringBuilder sb = new StringBuilder();
		sb.append("Waveform Viewer: Illegal Value Found for Signal");
		sb.append(" ").append(sig.getPath().toString());
		sb.append(":").append(value).append("@").append(time);
		DVTLogger.INSTANCE.logDebug(sb.toString());
	}

	/**
	 * Produces the draw map for a one-bit signal. Value changes up to end and the signal's clock
	 * descriptions are merged into one map. Everything before start except the latest entry is
	 * dropped, clocks are expanded into their transitions, and close changes are collapsed into
	 * block markers. Finally the first entry is moved to start, so the wave begins at the left
	 * edge with the value already in force.
	 */
	public TreeMap<Long, String> buildTimeline(DVTVCDSignalWrapper sig, final long start, final long end,
			final double unitWidth) {
		TreeMap<Long, Object> treeMap = new TreeMap<>();
		String alias = sig.getAlias();
		// The alias sits at time 0, where a change or clock entry at time 0 overwrites it.
		if (alias != null && !alias.isEmpty()) {
			treeMap.put(0L, alias);
		}
		TreeMap<Long, String> timeline = new TreeMap<>();
		Iterable<DVTVCDVarModificationByTime> queue;
		// FST data is read through a queue whose cursor is first set to start; other parsers
		// iterate the whole modification list. Both rely on time order, because the first
		// timestamp past end stops the loop.
		if (canvas.getParser() instanceof FSTReader) {
			Iterable<DVTVCDVarModificationByTime> varModifs = sig.getQueue();
			if (varModifs == null) {
				return timeline;
			}
			// position the queue at the start time
			((DVTVarModifQueue) varModifs).setCursor(start);
			queue = varModifs;
		} else {
			queue = sig.getModifications();
		}
		for (final DVTVCDVarModificationByTime varModif : queue) {
			long timeStamp = varModif.getTime();
			if (timeStamp > end) {
				break;
			}

			String value = varModif.getValue();
			int valueLength = value.length();
			// Values outside VALUE_CHARS_PATTERN become X, and a longer legal value keeps only its
			// last character, so "0101" becomes "1"; both cases are logged.
			if (!DVTVCDUtils.VALUE_CHARS_PATTERN.matcher(value).matches()) {
				logIllegalValue(sig, value, timeStamp);
				value = "X";
			} else if (valueLength > 1) {
				logIllegalValue(sig, value, timeStamp);
				value = value.substring(valueLength - 1);
			}

			treeMap.put(timeStamp, value);
		}
		// add all information about clock from varInfo

		treeMap.putAll(sig.getClockInfos());

		// putAll above lets a clock description replace a change at the same time. This loop
		// removes each entry before reading the next and stops at the first key at or after start.
		// Keys 2, 5, 12 with start 10: 2 is removed, 5 is read and later removed, and 12 stops the
		// loop.
		Iterator<Long> keyIterator = treeMap.keySet().iterator();
		if (!keyIterator.hasNext()) {
			return timeline;
		}
		Long lastTS = keyIterator.next();
		Object lastValue = treeMap.get(lastTS);
		while (keyIterator.hasNext()) {
			keyIterator.remove();
			Long key = keyIterator.next();
			if (key >= start) {
				break;
			}
			lastTS = key;
			lastValue = treeMap.get(key);
		}
		// Re-inserts the entry removed last: the latest one before start, or the first key itself
		// when it already lies at or after start.
		if (lastTS != null && lastValue != null) {
			treeMap.put(lastTS, lastValue);
		}

		// The far-negative lastX makes isCompressible reject the first entry, so no block opens
		// without a real previous change.
		Long lastX = -1000000L;
		Object lastY = null;
		int optimState = 0;
		Object value = null;
		for (Map.Entry<Long, Object> entry : treeMap.entrySet()) {
			Long nextKey = entry.getKey();
			value = entry.getValue();

			// The first key past end closes an open block at the previous key, with that key's
			// value as suffix.
			if (nextKey > end) {
				if (optimState != 0) {
					timeline.put(lastX, "DVT_WAVE_OPTIM_END" + (String) lastY);
					break;
				}
				break;
			}

			// A clock may first close or open a block according to its pixel distance from the
			// previous entry, and is then expanded.
			if (value instanceof DVTVCDVarClockInfo) {
				// clock value
				DVTVCDVarClockInfo clock = (DVTVCDVarClockInfo) value;
				final long clockStartTS = clock.getStartTime();
				final long clockEndTS = clock.getEndTime();
				final long clockGraphStart = (clockStartTS < start) ? start : clockStartTS;

				if ((nextKey - lastX) * unitWidth >= 3) {
					if (optimState != 0) {
						optimState = 0;
						timeline.put(lastX, "DVT_WAVE_OPTIM_END" + (String) lastY);
					}
				} else {
					if (optimState == 0
							&& isCompressible(unitWidth, lastX, lastY, nextKey, value)) {
						optimState = 1;
						timeline.put(lastX, "DVT_WAVE_OPTIM_START");
					}
				}
				// clock period too small to draw - compress the whole clock
				if ((unitWidth > 0.0)
						&& ((clock.getPeriod() * unitWidth) < 3.0)) {
					// When one period spans under 3 pixels, the whole clock becomes one block from
					// its visible start. lastX and lastY jump to the clock's end time and value,
					// so a later close lands there.
					if (optimState == 0) {
						optimState = 1;
						timeline.put(clockGraphStart, "DVT_WAVE_OPTIM_START");
					}
					lastY = Long.toString(clock.valueAt(clockEndTS));
					lastX = clockEndTS;
					continue;
				}
				// When the visible start lies past the clock's end time, only the clock's end
				// value is placed at the visible start.
				if (clockGraphStart > clockEndTS) {
					// hit end of allowed clock design...stop here
					long clockValue = clock.valueAt(clockEndTS);
					timeline.put(clockGraphStart, String.valueOf(clockValue));
					continue;
				}

				long clockValue = clock.valueAt(clockGraphStart);
				timeline.put(clockGraphStart, String.valueOf(clockValue));

				// add every clock transition inside the displayed range
				long clockTransitionTime;
				// The first transition is the next whole period counted from the clock's start
				// time. Start time 3, period 10 and graph start 25 give 25 + 10 - (22 % 10) = 33.
				// A graph start of 23, on a boundary, also gives 33, one full period later.
				long clockPeriod = clock.getPeriod();

				clockTransitionTime = clockGraphStart + clockPeriod
						- ((clockGraphStart - clock.getStartTime()) % clockPeriod);

				// Adds a value at each period step until the view end or the clock end, whichever
				// is first; valueAt decides each value.
				while ((clockTransitionTime <= end) && (clockTransitionTime <= clockEndTS)) {
					clockValue = clock.valueAt(clockTransitionTime);
					timeline.put(clockTransitionTime, String.valueOf(clockValue));
					clockTransitionTime += clockPeriod;
				}
			} else {

				// A compressible change is not stored; it only opens a block at the previous key.
				// Otherwise an open block is closed at the previous key with the previous value as
				// suffix, and the change is stored.
				if (isCompressible(unitWidth, lastX, lastY, nextKey, value)) {
					if (optimState == 0) {
						optimState = 1;
						timeline.put(lastX, "DVT_WAVE_OPTIM_START");
					}
				} else {
					if (optimState != 0) {
						optimState = 0;
						timeline.put(lastX, "DVT_WAVE_OPTIM_END" + (String) lastY);
					}
					timeline.put(nextKey, (String) value);
				}

			}
			lastY = value;
			lastX = nextKey;
		}

		// A block whose start was the last entry written is closed at the final key read.
		if (lastX > 0 && timeline.lastEntry() != null
				&& timeline.lastEntry().getValue().equals("DVT_WAVE_OPTIM_START")) {
			timeline.put(lastX, "DVT_WAVE_OPTIM_END" + (String) lastY);
		}

		if (timeline.isEmpty()) {
			return timeline;
		}

		// If start already has an entry, the earlier first entry is dropped instead of moved.
		Long firstKey = timeline.firstKey();
		if (firstKey < start) {
			// the first entry lies before the start time - move it to the start time
			String firstValue = timeline.remove(firstKey);
			if (!timeline.containsKey(start)) {
				timeline.put(start, firstValue);
			}
		}
		return timeline;
	}

	/**
	 * Null or any string containing x, X, z or Z counts as unknown, so "1x0" does too; clock
	 * descriptions never do. isCompressible uses this to keep unknown values out of blocks.
	 */
	private boolean isUnknownValue(Object value) {
		if (!(value instanceof DVTVCDVarClockInfo)) {
			// X and Z values count as unknown
			String val = (String) value;
			return (val != null
					&& !(val.contains("x") || val.contains("X") || val.contains("z") || val.contains("Z")))
							? false
							: true;
		} else {
			return false;
		}
	}

	/**
	 * Draws a bus signal from a time-sorted value map. Each value fills a segment from its key to
	 * the next key, outlined by top and bottom lines and closed by 2-pixel slants meeting at
	 * mid-height. The formatted value is written inside when it fits, block markers become filled
	 * rectangles, and the last value runs to the canvas width.
	 */
	protected WDWave createMultiBitWave(int x, int yOffset, int xWidth, int waveHeight,
			WSignalsTableMultiBitSignal signal, WViewport viewport, TreeMap<Long, String> drawingData) {
		String name = signal.getLabel();
		DLine baseline = createBaseLine(x, yOffset, waveHeight, xWidth);
		DRectangle rect = createElementRect(x, yOffset, xWidth, waveHeight, signal);

		boolean isEnum = false;
		WSignalsTableMultiBitSignal sig = signal;
		// ENUM formatting applies only to multi-dimensional signals that report isEnum and use
		// radix ENUM.
		if (sig instanceof WSignalsTableMultiDimensionalSignal) {
			WSignalsTableMultiDimensionalSignal multiDim = (WSignalsTableMultiDimensionalSignal) sig;
			isEnum = multiDim.isEnum();
		}
		WDMultiBitWave multiBitWaveData = new WDMultiBitWave(name, baseline, rect);
		if (drawingData.isEmpty()) {
			return multiBitWaveData;
		}

		// parameters for drawing
		int top = yOffset + 5;
		int bottom = yOffset + waveHeight - 2;
		// Depth of the pointed ends, half the band: top 15 and bottom 38 give 11.
		int hat_pixels = (bottom - top) / 2;
		long start = viewport.getViewStart();
		double unitWidth = viewport.getPixelsPerUnit();
		int endX = timeToX(viewport.getViewEnd(), start, unitWidth, x);

		// keep track of finished drawings and last state of the drawings
		int last = x;
		// last_first and curr_frst_x hold the x of the current and next key on each pass. After
		// the loop curr_frst_x is where the final segment opens, or x when the map has one entry.
		int last_first = x;
		int curr_frst_x = x;

		Iterator<Long> iterator = drawingData.keySet().iterator();
		Long nextTS = drawingData.firstKey();
		// get the radix, bitwidth and format of the signal at the current timeStamp to show
		String rdx = signal.getRadix();
		String width = String.valueOf(signal.getBitWidth());
		String format = signal.getFormat();

		// bus color from the signal table or from the theme
		RGB busLineColor = signal.getColor() != null ? signal.getColor() : DVTVCDUtils.getInstance().getThemeColor(canvas);

		// The explicit text color wins. With no bus color the theme text color is used, otherwise
		// a color adjusted from the bus color.
		RGB textColor = signal.getColor3();
		// text color has not been set and the bit color is not set
		if (textColor == null && signal.getColor() == null) {
			textColor = DVTVCDUtils.getInstance().getTextColor();
		} else {
			// text color has not been set but a bit color has been set
			if (textColor == null && signal.getColor() != null) {
				textColor = DVTVCDUtils.getInstance().getAdjustedColor(busLineColor);
			}
		}

		RGB waveColor = signal.getColor2() != null ? signal.getColor2() : DVTVCDUtils.getInstance().getWaveColor();

		// color parameters
		RGB lastXcolor = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.redColor : DVTVCDUtils.pinkColor;
		int optimStartX = -100;
		RGB color = DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.redColor : DVTVCDUtils.pinkColor;
		int waveHeightToDraw = bottom - top;

		// start from the first time stamp and draw till there are no more values
		Long currenTS = nextTS;
		String currentVal = drawingData.get(nextTS);

		if (currentVal.equals("DVT_WAVE_OPTIM_START")) {
			optimStartX = x;
			color = waveColor;
		}

		while (iterator.hasNext()) {
			nextTS = iterator.next();
			String nextVal = drawingData.get(nextTS);

			last_first = timeToX(currenTS, start, unitWidth, x);
			curr_frst_x = timeToX(nextTS, start, unitWidth, x);

			// Fills from the current key's x to the end's x in its suffix's color, which is the X
			// or Z color or else the wave color, and clears the open block.
			if (nextVal.startsWith("DVT_WAVE_OPTIM_END")) {
				lastXcolor = valueColor(nextVal, waveColor);
				optimStartX = -100;
				multiBitWaveData.addRectangle(last_first, top, curr_frst_x - last_first, waveHeightToDraw,
						lastXcolor);
				currenTS = nextTS;
				currentVal = nextVal;
				continue;
			}

			// Records the block's x only when it is at least 3 pixels past the current key; the
			// segment before it is still drawn below with the current value.
			if (nextVal.equals("DVT_WAVE_OPTIM_START")) {
				if ((curr_frst_x - last_first) >= 3) {
					optimStartX = curr_frst_x;
				}
				color = lastXcolor;
			}

			// do not draw if the Time has not advanced
			if ((last_first == curr_frst_x) || (curr_frst_x - 2 < x)) {
				// update currenTS and go to nextTS value
				currenTS = nextTS;
				// Also skipped when the next x is within 2 pixels of the row's left edge, where
				// the closing slant would start left of x.
				currentVal = nextVal;
				continue;
			}

			lastXcolor = valueColor(currentVal, waveColor);

			// draw the waves from the current value of time to the next time value
			if (last_first + 2 < curr_frst_x - 2) {
				// Straight lines appear only when the segment is wider than the 4 pixels its two
				// slants take.
				multiBitWaveData.addLine(last_first + 2, top, curr_frst_x - 2, top, lastXcolor);
				multiBitWaveData.addLine(last_first + 2, bottom, curr_frst_x - 2, bottom, lastXcolor);
			}

			multiBitWaveData.addLine(curr_frst_x - 2, top, curr_frst_x, top + hat_pixels, lastXcolor);
			multiBitWaveData.addLine(curr_frst_x - 2, bottom, curr_frst_x, bottom - hat_pixels, lastXcolor);
			multiBitWaveData.addLine(last_first, top + hat_pixels, last_first + 2, top, lastXcolor);
			multiBitWaveData.addLine(last_first, top + hat_pixels, last_first + 2, bottom, lastXcolor);
			// as soon as the values has exceeded the number of characters then don't draw
			String value = "";
			if (isEnum && "ENUM".equals(rdx)) {
				value = DVTVCDUtils.formatStructValue(currentVal, signal);
			} else {
				value = DVTVCDUtils.formatValueWithRadix(currentVal, width, format, rdx);
			}
			// Text is sized at 7 pixels per character plus 6 of padding: "A5" needs 14 <= width -
			// 6, so a segment at least 20 pixels wide.
			if (value.length() * 7 <= (curr_frst_x - last_first) - 6) {
				multiBitWaveData.addText(value, last_first + 4,
						top + ((bottom - top) - 7) / 2 - 1, textColor);
			}
			currenTS = nextTS;
			currentVal = nextVal;
		}
		// now draw till the end to of value to the end of the graph
		last_first = timeToX(currenTS, start, unitWidth, x);
		RGB valueColor = valueColor(currentVal, waveColor);

		// An open block stops 2 pixels before the last key's x, leaving room for the final
		// segment's opening slant.
		if (optimStartX != -100) {
			multiBitWaveData.addRectangle(optimStartX, top, last_first - 2 - optimStartX, waveHeightToDraw,
					color);
		}
		// this is for the last value
		String value = "";
		if (isEnum && "ENUM".equals(rdx)) {
			value = DVTVCDUtils.formatStructValue(currentVal, signal);
		} else {
			value = DVTVCDUtils.formatValueWithRadix(currentVal, width, format, rdx);
		}
		// The last value is measured against the space up to the view end's x, not the canvas
		// width.
		if (value.length() * 7 <= (endX - last_first) - 6) {

			multiBitWaveData.addText(value, last_first + 4, top + ((bottom - top) - 7) / 2 - 1, textColor);
		}
		int canvasWidth = viewport.getCanvasWidth();
		multiBitWaveData.addLine(curr_frst_x, top + hat_pixels, curr_frst_x + 2, top, valueColor);
		multiBitWaveData.addLine(curr_frst_x, top + hat_pixels, curr_frst_x + 2, bottom, valueColor);
		multiBitWaveData.addLine(curr_frst_x + 2, top, canvasWidth, top, valueColor);
		multiBitWaveData.addLine(curr_frst_x + 2, bottom, canvasWidth, bottom, valueColor);
		return multiBitWaveData;

	}

	/**
	 * Builds the draw map for a multi-bit signal from raw strings. Changes at or before start
	 * collapse to one entry at start. Later changes up to end are stored unless they fall under 3
	 * pixels after the previous one, in which case they fold into a block. An alias fills start
	 * when nothing else does.
	 */
	public TreeMap<Long, String> buildValueMap(DVTVCDSignalWrapper sig, final long start, final long end,
			final double unitWidth) {
		TreeMap<Long, String> treeMap = new TreeMap<>();
		Iterable<DVTVCDVarModificationByTime> queue;
		if (canvas.getParser() instanceof FSTReader) {
			Iterable<DVTVCDVarModificationByTime> varModifs = sig.getQueue();
			if (varModifs == null) {
				return treeMap;
			}
			// position the queue at the start time
			((DVTVarModifQueue) varModifs).setCursor(start);
			queue = varModifs;
		} else {
			queue = sig.getModifications();
		}
		Long lastTS = -1000000L;
		String lastValue = null;
		int optimState = 0;
		for (final DVTVCDVarModificationByTime varModif : queue) {
			long timeStamp = varModif.getTime();
			// A change past end closes any open block at the last stored time and ends the scan.
			if (timeStamp > end) {
				if (optimState != 0) {
					treeMap.put(lastTS, "DVT_WAVE_OPTIM_END" + lastValue);
				}
				break;
			}

			String value = varModif.getValue();
			final int valueLength = value.length();
			// Parsed on every change; a non-numeric width throws NumberFormatException.
			int width = Integer.parseInt(sig.getWidth());

			// Real-typed signals are checked against REAL_NUMBER_PATTERN, all others against
			// VALUE_CHARS_PATTERN, and failures become X. A legal value longer than the width
			// keeps its last width characters: width 4 and "101101" give "1101".
			if ("real".equals(sig.getType()) && !DVTVCDUtils.REAL_NUMBER_PATTERN.matcher(value).matches()
					|| !"real".equals(sig.getType()) && !DVTVCDUtils.VALUE_CHARS_PATTERN.matcher(value).matches()) {
				logIllegalValue(sig, value, timeStamp);
				value = "X";
			} else if (valueLength > width) {
				logIllegalValue(sig, value, timeStamp);
				value = value.substring(valueLength - width);
			}

			// Each change at or before start overwrites the single entry at start, so the value in
			// force at the left edge wins; lastTS becomes start for the gap checks that follow.
			if (timeStamp <= start) {
				treeMap.put(start, value);
				lastValue = value;
				lastTS = start;
				continue;
			}

			if (isCompressible(unitWidth, lastTS, lastValue, timeStamp, value)) {
				if (optimState == 0) {
					optimState = 1;
					treeMap.put(lastTS, "DVT_WAVE_OPTIM_START");
				}
			} else {
				if (optimState != 0) {
					optimState = 0;
					treeMap.put(lastTS, "DVT_WAVE_OPTIM_END" + lastValue);
				}
				treeMap.put(timeStamp, value);
			}
			lastValue = value;
			lastTS = timeStamp;

		}

		if (lastTS > 0 && treeMap.lastEntry() != null && treeMap.lastEntry().getValue().equals("DVT_WAVE_OPTIM_START")) {
			treeMap.put(lastTS, "DVT_WAVE_OPTIM_END" + lastValue);
		}

		String alias = sig.getAlias();
		// Entries never lie before start here, so the alias is used only when no entry sits at
		// start.
		if ((treeMap.isEmpty() || treeMap.firstKey() > start) && alias != null) {
			treeMap.put(start, alias);
		}

		return treeMap;
	}

	/**
	 * A change folds into a block only when both values are known, different and strictly ordered
	 * in time, and less than 3 pixels apart. A gap of 2 units at 1.2 pixels per unit is 2.4
	 * pixels, so true; at 1.5 it is 3.0, so false.
	 */
	private boolean isCompressible(final double unitWidth, Long lastTS, Object lastValue, long timeStamp,
			Object value) {
		// -1.0 pixels per unit turns compression off.
		if (unitWidth == -1.0) {
			return false;
		}
		// The callers' negative sentinel means there is no previous change yet.
		if (lastTS < 0) {
			return false;
		}
		if (lastValue == null || lastValue.equals(value)) {
			return false;
		}
		if (isUnknownValue(value) || isUnknownValue(lastValue)) {
			return false;
		}
		if (lastTS == timeStamp) {
			return false;
		}
		// Out-of-order changes are logged as errors and never compressed.
		if (lastTS > timeStamp) {
			DVTLogger.INSTANCE.logError(
					"[WAVEFORM RENDER] THE FOLLOWING TIMECHANGES ARE NOT IN ORDER: " + lastTS + " " + timeStamp);
			return false;
		}
		if ((timeStamp - lastTS) * unitWidth < 3) {
			return true;
		}
		return false;
	}

	/**
	 * Works like buildValueMap, but each stored value goes through bitValueAt with the radix,
	 * width and a signed flag. A change whose formatted value equals the previous formatted value
	 * is skipped. Illegal values become X without logging, and no width truncation is applied.
	 */
	public TreeMap<Long, String> buildFormattedMap(DVTVCDSignalWrapper sig, final long start, final long end,
			final double unitWidth, final int radix) {
		TreeMap<Long, String> treeMap = new TreeMap<>();
		Iterable<DVTVCDVarModificationByTime> queue;
		if (canvas.getParser() instanceof FSTReader) {
			Iterable<DVTVCDVarModificationByTime> varModifs = sig.getQueue();
			if (varModifs == null) {
				return treeMap;
			}
			// position the queue at the start time
			((DVTVarModifQueue) varModifs).setCursor(start);
			queue = varModifs;
		} else {
			queue = sig.getModifications();
		}
		// The signed flag for bitValueAt is taken from sig.isSelected().
		boolean isSigned = sig.isSelected();
		int width = Integer.parseInt(sig.getWidth());
		Long lastTS = -1000000L;
		String lastValue = null;
		int optimState = 0;
		for (final DVTVCDVarModificationByTime varModif : queue) {

			long timeStamp = varModif.getTime();
			if (timeStamp > end) {
				if (optimState != 0 && lastValue != null) {
					treeMap.put(lastTS, "DVT_WAVE_OPTIM_END" + DVTVCDUtils.bitValueAt(radix, lastValue, width, isSigned));
				}
				break;
			}

			String value = varModif.getValue();
			if (!DVTVCDUtils.VALUE_CHARS_PATTERN.matcher(value).matches()) {
				value = "X";
			}

			// only if the value was not on the previous position we add it to the map
			String formattedValue = DVTVCDUtils.bitValueAt(radix, value, width, isSigned);
			// A skipped duplicate leaves lastTS unchanged, so the next gap is measured from the
			// last change that altered the output.
			if (lastValue != null) {
				String lastFormattedValue = DVTVCDUtils.bitValueAt(radix, lastValue, width, isSigned);
				if (lastFormattedValue.equals(formattedValue)) {
					continue;
				}
			}

			if (timeStamp <= start) {
				treeMap.put(start, DVTVCDUtils.bitValueAt(radix, value, width, isSigned));
				lastValue = value;
				lastTS = start;
				continue;
			}

			// The values are passed in swapped order. The result is the same because
			// isCompressible tests both values alike and equals is symmetric; the raw values, not
			// the formatted ones, are compared.
			if (isCompressible(unitWidth, lastTS, value, timeStamp, lastValue)) {
				if (optimState == 0) {
					optimState = 1;
					treeMap.put(lastTS, "DVT_WAVE_OPTIM_START");
				}
			} else {
				if (optimState != 0 && lastValue != null) {
					optimState = 0;
					treeMap.put(lastTS, "DVT_WAVE_OPTIM_END" + DVTVCDUtils.bitValueAt(radix, lastValue, width, isSigned));
				}
				treeMap.put(timeStamp, DVTVCDUtils.bitValueAt(radix, value, width, isSigned));
			}

			lastValue = value;
			lastTS = timeStamp;
		}

		if (lastValue != null && lastTS > 0 && treeMap.lastEntry() != null
				&& treeMap.lastEntry().getValue().equals("DVT_WAVE_OPTIM_START")) {
			treeMap.put(lastTS, "DVT_WAVE_OPTIM_END" + DVTVCDUtils.bitValueAt(radix, lastValue, width, isSigned));
		}

		String alias = sig.getAlias();
		if ((treeMap.isEmpty() || treeMap.firstKey() > start) && alias != null) {
			treeMap.put(start, DVTVCDUtils.bitValueAt(radix, alias, width, isSigned));
		}
		return treeMap;
	}

	/**
	 * Works like buildValueMap, but each stored value is the msb..lsb slice given by
	 * bitRangeValue. Block decisions use the full raw values, so a change outside the slice can
	 * still open or close a block. Illegal values become X without logging.
	 */
	public TreeMap<Long, String> buildSizedMap(DVTVCDSignalWrapper sig, final long start, final long end,
			final double unitWidth, int msb, int lsb) {
		TreeMap<Long, String> treeMap = new TreeMap<>();
		Iterable<DVTVCDVarModificationByTime> queue;
		if (canvas.getParser() instanceof FSTReader) {
			Iterable<DVTVCDVarModificationByTime> varModifs = sig.getQueue();
			if (varModifs == null) {
				return treeMap;
			}
			// position the queue at the start time
			((DVTVarModifQueue) varModifs).setCursor(start);
			queue = varModifs;
		} else {
			queue = sig.getModifications();
		}
		int width = Integer.parseInt(sig.getWidth());
		Long lastTS = -1000000L;
		String lastValue = null;
		int optimState = 0;
		for (final DVTVCDVarModificationByTime varModif : queue) {
			long timeStamp = varModif.getTime();
			if (timeStamp > end) {
				if (optimState != 0) {
					treeMap.put(lastTS, "DVT_WAVE_OPTIM_END" + DVTVCDUtils.bitRangeValue(msb, lsb, lastValue, width));
				}
				break;
			}

			String value = varModif.getValue();
			if (!DVTVCDUtils.VALUE_CHARS_PATTERN.matcher(value).matches()) {
				value = "X";
			}

			if (timeStamp <= start) {
				treeMap.put(start, DVTVCDUtils.bitRangeValue(msb, lsb, value, width));
				lastValue = value;
				lastTS = start;
				continue;
			}

			if (isCompressible(unitWidth, lastTS, lastValue, timeStamp, value)) {
				if (optimState == 0) {
					optimState = 1;
					treeMap.put(lastTS, "DVT_WAVE_OPTIM_START");
				}
			} else {
				if (optimState != 0) {
					optimState = 0;
					treeMap.put(lastTS, "DVT_WAVE_OPTIM_END" + DVTVCDUtils.bitRangeValue(msb, lsb, lastValue, width));
				}
				treeMap.put(timeStamp, DVTVCDUtils.bitRangeValue(msb, lsb, value, width));
			}
			lastValue = value;
			lastTS = timeStamp;
		}

		if (lastTS > 0 && treeMap.lastEntry() != null && treeMap.lastEntry().getValue().equals("DVT_WAVE_OPTIM_START")) {
			treeMap.put(lastTS, "DVT_WAVE_OPTIM_END" + DVTVCDUtils.bitRangeValue(msb, lsb, lastValue, width));
		}

		String alias = sig.getAlias();
		if ((treeMap.isEmpty() || treeMap.firstKey() > start) && alias != null) {
			treeMap.put(start, DVTVCDUtils.bitRangeValue(msb, lsb, alias, width));
		}
		return treeMap;
	}

	/**
	 * Times before viewStart clamp to startX, and later times are scaled and truncated. viewStart
	 * 100, 0.5 pixels per unit, time 155 and startX 20 give (int)(55 * 0.5) + 20 = 47. Times past
	 * the view end are not clamped.
	 */
	private int timeToX(final long time, final long viewStart, final double unitWidth, final int startX) {
		long lhsTimeValue = time - viewStart;
		lhsTimeValue = lhsTimeValue > 0 ? lhsTimeValue : 0;
		return (int) (lhsTimeValue * unitWidth) + startX;
	}

	/**
	 * X maps to top, Z to mid-height, a block start to bottom and a block end by its suffix. A
	 * digit v maps to bottom - v * height, so "1" gives top and "0" gives bottom; with top 15 and
	 * bottom 38 a Z lands at 27. Any other non-numeric string makes Integer.valueOf throw.
	 */
	private int valueToY(String value, int bottom, int top) {
		if (value.contains("X") || value.contains("x")) {
			return top;
		} else if (value.contains("Z") || value.contains("z")) {
			return bottom - (bottom - top) / 2;
		} else if (value.equals("DVT_WAVE_OPTIM_START")) {
			return bottom;
		} else if (value.startsWith("DVT_WAVE_OPTIM_END")) {
			// The x/z checks above come first, so this parse sees only known suffixes; 0 gives
			// bottom and any other number top.
			int i = Integer.valueOf(value.substring("DVT_WAVE_OPTIM_END".length()));
			return i == 0 ? bottom : top;
		} else {
			int v = Integer.valueOf(value);
			return bottom - (v * (bottom - top));
		}
	}

	/**
	 * X is checked before Z, so a value containing both gets the X color; each color depends on
	 * the dark theme. Block markers with a known suffix get defaultColor.
	 */
	private RGB valueColor(String value, RGB defaultColor) {
		if (value.contains("X") || value.contains("x")) {
			return DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.redColor : DVTVCDUtils.pinkColor;
		} else if (value.contains("Z") || value.contains("z")) {
			return DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.lightBlueColor : DVTVCDUtils.orangeColor;
		}
		return defaultColor;
	}

	/**
	 * Fills with the element's own color or the theme color, blended with the theme color by the
	 * signal table when the element is in the table's element list. The border is set only after
	 * the table check, so the early return leaves it unset.
	 */
	protected DRectangle createElementRect(int x, int yOffset, int xWidth, int waveHeight, WSignalsTableElement element) {
		DRectangle element_rect = new DRectangle(x, yOffset, xWidth, waveHeight);
		RGB rgb = DVTVCDUtils.getInstance().getThemeColor(canvas);
		RGB rgb_forsignal = element.getColor();
		if (rgb_forsignal != null) {
			element_rect.setFillColor(rgb_forsignal);
		} else {
			element_rect.setFillColor(rgb);
		}

		// check if the signal is selected, if yes then blend it with the color of the
		// canvas from the theme
		WaveViewerSignalTableView signalTable = canvas.getSignalTable();
		if (signalTable == null) {
			return element_rect;
		}
		List<?> elements = signalTable.getElements();
		if (elements != null && !elements.isEmpty() && elements.contains(element)) {
			element_rect.setFillColor(signalTable
					.blendColor(rgb_forsignal == null ? rgb : rgb_forsignal, rgb));
		}

		element_rect.setColor(rgb);
		return element_rect;
	}

	/**
	 * Runs along the row's bottom edge at yOffset + waveHeight.
	 */
	protected DLine createBaseLine(int x, int yOffset, int waveHeight, int xWidth) {
		int y = yOffset + waveHeight;
		DLine lineData = new DLine(new int[] { x, y, x + xWidth, y });
		lineData.setColor(
				DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.grayColor : DVTVCDUtils.lightGrayColor);
		return lineData;
	}

	/**
	 * Only markers within the view range, inclusive, are built, each placed from the margin and
	 * anchored at the bottom of the canvas bounds.
	 */
	private List<WDMarker> createMarkers() {
		WViewport viewport = canvas.getViewport();
		if (viewport == null) {
			return Collections.emptyList();
		}
		List<WDMarker> markers = new ArrayList<>();
		long start = viewport.getViewStart();
		long end = viewport.getViewEnd();
		double unitWidth = viewport.getPixelsPerUnit();
		int xOffset = viewport.getMargin();
		Rectangle canvasBounds = viewport.getCanvasBounds();
		for (WMarker marker : viewport.getMarkers()) {
			long time = marker.getTime();
			if (!(time >= start && time <= end)) {
				// marker is outside viewport
				continue;
			}
			int x = timeToX(time, start, unitWidth, xOffset);
			markers.add(new WDMarker(marker.getName(), x, canvasBounds.y + canvasBounds.height, marker.getWidth(),
					DVTVCDUtils.getInstance().getThemeColor(canvas)));
		}

		return markers;
	}

	private List<WDCursor> createCursors() {
		WViewport viewport = canvas.getViewport();
		if (viewport == null) {
			return Collections.emptyList();
		}
		List<WDCursor> cursors = new ArrayList<>();
		long start = viewport.getViewStart();
		long end = viewport.getViewEnd();
		double unitWidth = viewport.getPixelsPerUnit();
		int margin = viewport.getMargin();
		Rectangle canvasBounds = viewport.getCanvasBounds();

		WCursor pri = viewport.getPrimaryCursor();
		WCursor sec = viewport.getSecondaryCursor();
		WDCursor active = null;
		WDCursor inactive = null;
		// List order is draw order, so the second cursor is painted over the first. When PRIMARY
		// is reported active, the secondary is added first and the primary second; otherwise the
		// primary comes first. A cursor outside the view gives null and is left out.
		if (viewport.getActiveCursor() == DVTVCDUtilsCommon.Cursors.PRIMARY) {
			active = createCursor(sec, start, end, unitWidth, margin, canvasBounds);
			inactive = createCursor(pri, start, end, unitWidth, margin, canvasBounds);
		} else {
			active = createCursor(pri, start, end, unitWidth, margin, canvasBounds);
			inactive = createCursor(sec, start, end, unitWidth, margin, canvasBounds);
		}
		if (active != null) {
			cursors.add(active);
		}
		if (inactive != null) {
			cursors.add(inactive);
		}

		return cursors;
	}

	/**
	 * Creates the drawing data for a cursor inside the displayed time range, or null if it lies outside.
	 */
	private WDCursor createCursor(WCursor cursor, long start, long end, double unitWidth, int margin,
			Rectangle canvasBounds) {
		long time = cursor.getTime();
		if (time >= start && time <= end) {
			int x = timeToX(time, start, unitWidth, margin);
			// Flips the label to the left when it does not fit to the right: width 800, x 760 and
			// label width 60 leave 40 < 60. The flag is written onto the viewport's cursor object.
			if (canvasBounds.width - x < cursor.getLabelWidth()) {
				cursor.setInverted(true);
			} else {
				cursor.setInverted(false);
			}
			return new WDCursor(cursor.getLabel(), x, canvasBounds.y + canvasBounds.height, cursor.getLabelWidth(),
					cursor.isInverted(), DVTVCDUtils.getInstance().getThemeColor(canvas));
		}
		return null;
	}

	/**
	 * Omitted without a viewport, when either cursor time is negative, or when both lie on the
	 * same side outside the view. An end left of the view pins to the margin, and one right of the
	 * view pins to the canvas right border.
	 */
	private WDCursorsDeltaTime createDeltaTime() {
		WViewport viewport = canvas.getViewport();
		if (viewport == null) {
			return null;
		}

		WCursor pri = viewport.getPrimaryCursor();
		WCursor sec = viewport.getSecondaryCursor();

		long timeA = pri.getTime();
		long timeB = sec.getTime();
		// both cursors need a valid time
		if (timeA < 0 || timeB < 0) {
			return null;
		}

		// don't display if both cursors are left of the displayed time range
		long start = viewport.getViewStart();
		if (timeA < start && timeB < start) {
			return null;
		}

		long end = viewport.getViewEnd();
		if (timeA > end && timeB > end) {
			return null;
		}

		// Cursors at 250 and 100 give leftT 100, rightT 250 and a label of "150" plus the time
		// scale name.
		long leftT = timeA < timeB ? timeA : timeB;
		long rightT = timeA < timeB ? timeB : timeA;
		double unitWidth = viewport.getPixelsPerUnit();
		int margin = viewport.getMargin();

		// by default the left end is the start of the X axis
		int leftEnd = 0 + margin;
		if (leftT > start) {
			leftEnd = timeToX(leftT, start, unitWidth, margin);
		}

		Rectangle canvasBounds = viewport.getCanvasBounds();
		int canvasRightBorder = canvasBounds.x + canvasBounds.width;
		// by default the right end is the right border of the canvas
		int rightEnd = canvasRightBorder;
		if (!(rightT > end)) {
			rightEnd = timeToX(rightT, start, unitWidth, margin);
		}

		// Each tag comes from the cursor holding that time; with equal times both take the primary
		// cursor's name.
		String lTimeTag = (leftT == timeA) ? pri.getName() : sec.getName();
		String rTimeTag = (rightT == timeA) ? pri.getName() : sec.getName();
		int lineY = canvas.getBottom() + canvas.getXOffset() - canvas.getLeftMargin();

		String deltaTime = String.valueOf(rightT - leftT) + viewport.getTimeScale().getName();
		return new WDCursorsDeltaTime(leftEnd, rightEnd, lineY, margin, canvasBounds.x + canvasBounds.width,
				lTimeTag, rTimeTag, deltaTime);
	}

	/**
	 * Builds the shaded range between the canvas's min and max times, from y 0 to the origin's y.
	 * Nothing is built without a viewport or signal table, when either time is -1, or for a single
	 * point. Times before the view start clamp to the margin through timeToX.
	 */
	public DRectangle createSelection() {
		WViewport viewport = canvas.getViewport();
		if (viewport == null) {
			return null;
		}
		WaveViewerSignalTableView signalTable = canvas.getSignalTable();
		if (signalTable == null) {
			return null;
		}
		long timeA = canvas.getMinTime();
		long timeB = canvas.getMaxTime();
		if (timeA == -1 || timeB == -1) {
			return null;
		}
		if (timeA == timeB) {
			// don't draw anything for a point selection
			return null;
		}
		long leftT = timeA < timeB ? timeA : timeB;
		long rightT = timeA < timeB ? timeB : timeA;
		int margin = viewport.getMargin();
		double unitWidth = viewport.getPixelsPerUnit();
		long start = viewport.getViewStart();
		int leftEnd = timeToX(leftT, start, unitWidth, margin);
		int rightEnd = timeToX(rightT, start, unitWidth, margin);
		DRectangle dRect = new DRectangle(leftEnd, 0, rightEnd - leftEnd, canvas.getOrigin().y);
		RGB selectionColor = DVTVCDUtils.getInstance().getThemeColor(canvas);
		// The fill is the theme color blended with itself by the signal table.
		RGB blendColor = signalTable.blendColor(selectionColor, selectionColor);
		dRect.setFillColor(blendColor);
		return dRect;
	}

	/**
	 * Later calls paint over earlier ones: the selection shades the row backgrounds, and the
	 * signal lines, markers, cursors and delta bar come after it, so they stay visible.
	 */
	@Override
	public void draw(DContext ctx) {
		drawBackground(ctx);
		drawWaves(ctx); // -- these are used to draw the null waves/the blocks drawn to show selected waves
		drawSelection(ctx);
		drawTimeAxis(ctx); // -- this is the top space on the canvas which shows the time
		drawSignalWaves(ctx); // -- these are the actual signals which must be drawn
		drawMarkers(ctx);
		drawCursors(ctx);
		drawDeltaTime(ctx);
	}

	private void drawBackground(DContext ctx) {
		background.draw(ctx);
	}

	private void drawWaves(DContext ctx) {
		for (WDWave wave : waves) {
			wave.drawRectangle(ctx);
		}
	}

	private void drawSelection(DContext ctx) {
		if (selection == null) {
			return;
		}
		selection.draw(ctx);
	}

	private void drawTimeAxis(DContext ctx) {
		timeAxis.draw(ctx);
	}

	/**
	 * Only rows that are WDSignalWave instances paint lines; the others showed only their
	 * rectangle in drawWaves.
	 */
	private void drawSignalWaves(DContext ctx) {
		for (WDWave wave : waves) {
			if (wave instanceof WDSignalWave) {
				((WDSignalWave) wave).draw(ctx);
			}
		}
	}

	private void drawMarkers(DContext ctx) {
		for (WDMarker marker : markers) {
			marker.render(ctx);
		}
	}

	private void drawCursors(DContext ctx) {
		for (WDCursor cursor : cursors) {
			cursor.render(ctx);
		}
	}

	private void drawDeltaTime(DContext ctx) {
		if (deltaTime != null) {
			deltaTime.render(ctx);
		}
	}

	/**
	 * The background rectangle, from 0,0 to the canvas origin, doubles as the model's bounds.
	 */
	@Override
	public DRectangle getBounds() {
		return background;
	}
}
