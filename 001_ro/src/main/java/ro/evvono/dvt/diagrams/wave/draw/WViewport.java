package ro.evvono.dvt.diagrams.wave.draw;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.diagrams.wave.AutomaticRefreshManager;
import ro.evvono.dvt.diagrams.wave.RefreshAction;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.draw.debug.DDebug;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.Cursors;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.TimeScales;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableExpandableElement;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableHierarchialElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitChildSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiDimensionalSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitChildSignal;

/**
 * Responsible for keeping track of the current state of the waveform drawing area. This includes resizing, panning and
 * zooming. It will also notify canvas what area to draw.
 * <br>
 * Note: There is a 1 to 1 relation between {@link WViewport} and {@link WHorizontalCanvasSlider}. 
 */
public class WViewport {
	
	/** Do not allow zooming in if fewer time units than this value fit on the canvas */
	private static final double MIN_PIXELS_PER_STEP = 1.5;
	
	/** The current zoom level is divided by this value to determine the exponent of the zoom factor */
	private static final double ZOOM_DIVISOR = 10;
	
	/** The canvas in which this viewport operates. */
	private final WCanvas canvas;
	
	private TreeSet<WSignalsTableElement> elements;
	
	/** The viewport will keep track of only one set of cursors */
	private WCursor primaryCursor;
	private WCursor secondaryCursor;
	private Cursors activeCursor;
	
	/** List of currently shown markers */
	private List<WMarker> markers;
	
	/** Horizontal and vertical pan offsets. */
	private long panOffset;
	private long panY;
	
	/** True by default; panning is ignored when false */
	private boolean scrollEnabled;
	
	/**
	 * The time at which the viewport starts. The pan offset is this time multiplied by the current pixels-per-unit
	 * value.
	 */
	private long viewStart;
	
	/** The time at which the viewport ends. */
	private long viewEnd;  
	
	/** The time unit size is the size of the units to be displayed in the time line of the canvas */
	private long timeUnit;
	
	/** The current zoom level of this viewport. Used with {@link #getZoomFactor()} to get the pixels per unit value. */ 
	private int zoomScale;
	
	/** The current pixels-per-unit setting */
	private double pixelsPerUnit;

	/**
	 * The default time scale is set from the parser, this is the natural representation for the data
	 */
	private TimeScales defaultTimeScale;
	
	/** The time scale in which the data should be displayed (this can differ from the default time scale) */
	private TimeScales timeScale;
	
	/** Used to do all the work needed to send a range to the model at controlled intervals */
	private Job modelJob;
	
	/** Used to update the signals table at controlled intervals */
	private Job tableJob;
	
	/** The area of the canvas in which this viewport operates. */
	private Rectangle canvasBounds = new Rectangle(0, 0, 1, 1);
	
	/**
	 * Whenever {@link WViewport} is changed (moves, moves out of view area or ranges) we need to update the slider 
	 * representation
	 */
	private WHorizontalCanvasSlider slider;

	/** True until the first resize, which fits the parser's view range in the canvas */
	private boolean initialized;
	
	/**
	 * Viewport constructor.
	 *  
	 * @param canvas the canvas in which the viewport operates
	 * @param slider the slider which operates on this viewport
	 * @param parser the parser from which the timeline boundaries are taken from  
	 */
	public WViewport(WCanvas canvas, WHorizontalCanvasSlider slider, DVTVCDParser parser) {
		this.canvas = canvas;
		this.slider = slider;
			
		// Ordering is by index only, so two elements with equal indexes count as duplicates and
		// the second add is dropped. The subtraction assumes indexes far from int overflow.
		this.elements = new TreeSet<WSignalsTableElement>((o1, o2) -> o1.getIndex() - o2.getIndex());
		
		zoomScale = 80;
		
		// set time scale based on parser
		defaultTimeScale = parser.getTimeScales();
		timeScale = defaultTimeScale;
		timeUnit = 1; // default time unit
		
		// set the canvas pixels-per-unit
		pixelsPerUnit = getZoomFactor();
		
		// default cursor positions
		primaryCursor = new WCursor("C1", -100);
		secondaryCursor = new WCursor("C2", -100);
		activeCursor = Cursors.PRIMARY;
		
		scrollEnabled = true;
		// viewEnd stays 0 until the first resize replaces both ends with the parser's view range.
		viewStart = parser.getFirstTime();
		
		// the first resize will fit the parser's view range
		this.initialized = true;
		
		markers = new ArrayList<WMarker>();
		
		// this will be scheduled update the parser range
		modelJob = new Job("Update Waveform Viewer Model") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				DVTVCDParser parser = canvas.getParser();
				if (parser == null) {
					return Status.CANCEL_STATUS;
				}
				
				// For parsers other than FSTReader, the refresh action is disabled while the range
				// is applied and enabled again afterwards, when the global flag is set.
				if (!(parser instanceof FSTReader) && DVTVCDUtils.disableRefreshDuringUpdate) {
					runAction(RefreshAction.class, false);
				}
				
				// update viewport side
				parser.setView(viewStart, viewEnd);
				
				// update parser side
				parser.applyAction();
				
				// The redraw is posted to the UI thread because this job runs in the background.
				Display.getDefault().asyncExec(() -> {
					// update waveform side
					canvas.getRenderer().render();
				});
				
				if (!(parser instanceof FSTReader) && DVTVCDUtils.disableRefreshDuringUpdate) {
					runAction(RefreshAction.class, true);
				}
				return Status.OK_STATUS;
			}
		};
		tableJob = new Job("Update Signals Table Job") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				updateSignalsTable(monitor);
				return Status.OK_STATUS;
			}
		};
	}
	
	/**
	 * Resize the viewport and the contained canvas to the new given totalBounds.
	 * 
	 * @param totalBounds new new bounds of this viewport
	 */
	public void resize(Rectangle totalBounds) {
		this.canvasBounds = totalBounds;
		canvas.setBounds(totalBounds);
		
		// see if the modelled signals can still fit into this area
		DVTVCDParser parser = canvas.getParser();
		
		if (initialized) {
			// If a parser was assigned to the viewport then fit the entire range in the new canvas area
			initialized = false;
			this.viewStart = parser.getViewStart();
			this.viewEnd = parser.getViewEnd();
			
			// recompute the pixels-per-unit value
			pixelsPerUnit = (double) (getCanvasWidth() - getMargin()) / (this.viewEnd - this.viewStart);
			
			// correct the scale
			zoomScale = computeScale(pixelsPerUnit);
		} else {
			// the viewport was already initialized so we adjust the viewStart to fit the new bounds
			this.viewEnd = this.viewStart + (long) ((getCanvasWidth() - getMargin()) / getPixelsPerUnit());
			
			// The timeline may extend past the parser's end time by the zoom level (0, 1 or 2
			// units), so the last change stays inside the view. The same bound is used by zoomTo,
			// handleAction, pan, showAll and updateSlider.
			long availableTimeline = parser.getEndTime() + getZoomLevel();
			long overflow = this.viewEnd - availableTimeline;
			
			if (overflow > 0) {
				// new canvas area is too big. Move the viewport back on the timeline; up till the beginning
				this.viewStart -= overflow;
				this.viewEnd = availableTimeline;
				
				// The shift back can push viewStart before the first time. That only happens when
				// the whole timeline is narrower than the canvas.
				long underflow = this.viewStart - parser.getFirstTime();
				
				if (underflow < 0) {
					// the entire viewport is too big to fit on the timeline. We zoom-out
					this.viewStart = parser.getFirstTime();
					
					// correct the pixels-per-unit value
					pixelsPerUnit = (double) (getCanvasWidth() - getMargin()) / (availableTimeline - this.viewStart);
					
					// correct the scale
					zoomScale = computeScale(pixelsPerUnit);
					
					// set pan offset to match the view start
					panOffset = (long) (this.viewStart * pixelsPerUnit);
				}
			}
		}
		
		// recompute the time unit size
		updateTimeUnit(this.viewEnd - this.viewStart);
		
		canvas.getRenderer().render();
		
		updateSlider();
		logDebugState();
	}
	
	
	/**
	 * Returns the bounds of this viewport relative to the canvas area.
	 * 
	 * @return the Boundaries of this viewport
	 */
	public Rectangle getCanvasBounds() {
		return canvasBounds;
	}
	
	/**
	 * @return which cursor is currently controlled by the keyboard
	 */
	public Cursors getActiveCursor() {
		return activeCursor;
	}
	
	/**
	 * @param activeCursor the active cursor that will be controlled by the keyboard
	 */
	public void setActiveCursor(Cursors activeCursor) {
		this.activeCursor = activeCursor;
	}
	
	/**
	 * Zoom the displayed items with the given delta. The delta is added to the current zoom scale.
	 * 
	 * @param delta increment of the new zoom level
	 * @param xDisplacement displacement on the horizontal axes (used to center the zoom level)
	 */
	public void zoomBy(int delta, double xDisplacement) {
		zoomTo(zoomScale + delta, xDisplacement);
	}
	
	/**
	 * Zoom the elements to a absolute level
	 * 
	 * @param newAbsoluteScale the new absolute zoom level
	 * @param xDisplacement the displacement on the horizontal axes of the zoom action
	 */
	public void zoomTo(int newAbsoluteScale, double xDisplacement) {
		long minimumValue = canvas.getParser().getFirstTime();
		long maximumValue = canvas.getParser().getEndTime() + getZoomLevel();
		
		// This guard only catches an end bound of exactly zero. A zero getZoomLevel(), meaning no
		// parser model, plus an end time of 0 makes the min-pixels division below undefined.
		if (maximumValue == 0) {
			return; // Model is empty, cancel the zoom.
		}
		
		// Compute the minimum pixels-per-unit value (default is that the file must fit on screen)
		int canvasWidth = getCanvasWidth();
		int margin = getMargin();
		// This is the smallest pixels-per-unit at which the whole timeline still fits the drawable
		// width. Zooming out is clamped here, so the view never shows more than the full timeline.
		double minPixelsPerUnit = (float) (canvasWidth - margin) / (maximumValue - minimumValue);
		
		// The check uses the pixelsPerUnit from before the zoom and only blocks zoom-in at the
		// default time scale. Once fewer than two whole units fit, the floored count is 0 or 1,
		// below 1.5.
		if ((int) Math.floor((canvasWidth - margin) / this.pixelsPerUnit) < MIN_PIXELS_PER_STEP 
				&& newAbsoluteScale > this.zoomScale && timeScale == defaultTimeScale) {
			return; // too few time units would be displayed, so prevent further zoom-ing.
		}
		
		// convert canvas displacement to time displacement
		int xDelta = (int) Math.floor(xDisplacement - margin > 0 ? xDisplacement - margin : 0);
		// get the time associated with the panOffset + displacement
		long currentTime = (long) Math.floor((panOffset + xDelta) / this.pixelsPerUnit);
		
		// Assign before getZoomFactor, which reads zoomScale.
		this.zoomScale = newAbsoluteScale;
		
		// compute the new scale
		double pixelsPerUnit = getZoomFactor();
		
		// might be the case that when zoomed at the current offset, the slider is too long, correct that before doing 
		// anything
		if (pixelsPerUnit < minPixelsPerUnit) {
			// correct the zoom level
			pixelsPerUnit = minPixelsPerUnit;
			zoomScale = computeScale(pixelsPerUnit);
		}
		
		this.pixelsPerUnit = pixelsPerUnit;
		
		// use the computed currentTime and the new pixelsPerUnit to find the new viewStart
		long newViewStart = (long) (currentTime - Math.floor(xDelta / this.pixelsPerUnit));
		
		long newViewEnd = newViewStart + (long) ((canvasWidth - margin) / getPixelsPerUnit());
		if (newViewEnd > maximumValue) {
			// when zooming in this might not happen (see above), but when zooming out the new offset, the viewport can
			// go over maximum value so need to request refresh.
			requestRefresh();
			// if new end overflows timeline, subtract overflow
			newViewStart -= newViewEnd - maximumValue;
		}
		
		this.viewStart = newViewStart > minimumValue ? newViewStart : minimumValue; // cap to minimum value
		
		// compute new end using the new viewStart
		this.viewEnd = this.viewStart + (long) ((canvasWidth - margin) / getPixelsPerUnit());
		
		// panOffset is always recomputed as pixelsPerUnit times viewStart after a zoom or range
		// change, keeping pan and time coordinates consistent.
		this.panOffset = (long) (this.pixelsPerUnit * this.viewStart);
		
		updateTimeUnit(this.viewEnd - this.viewStart);
		
		canvas.getRenderer().render();
		
		updateSlider();
		logDebugState();
	}
	
	/**
	 * Zoom the view so the distance between the cursors fits the viewport.
	 */
	public void zoomToCursors() {
		long primaryTime = primaryCursor.getTime();
		long secondaryTime = secondaryCursor.getTime();
		
		// An equal pair would give a zero interval, which setRange rejects anyway.
		if (primaryTime == secondaryTime) {
			return; // nothing to do here
		}

		long minimumValue = canvas.getParser().getFirstTime();
		// A cursor time below the first time is taken as not placed; the constructor starts both
		// cursors at -100.
		if (primaryTime < minimumValue || secondaryTime < minimumValue) {
			return; // cursor placed on invalid area
		}
		setRange(primaryTime < secondaryTime ? primaryTime : secondaryTime, primaryTime < secondaryTime ? secondaryTime : primaryTime);
	}

	/**
	 *  Zoom the view until all the elements are fully contained in the viewport
	 */
	public void showAll() {
		DVTVCDParser parser = this.canvas.getParser();
		if (parser == null) {
			return;
		}
		setRange(parser.getFirstTime(), parser.getEndTime() + getZoomLevel());
	}

	/**
	 * Modify the canvas to "focus" on the region delimited by first and last. 
	 * 
	 * @param first the beginning of the delimited model region 
	 * @param last the end of the delimited model region
	 */
	public void setRange(long first, long last) {
		if (first == last) {
			// don't allow zooming on time zero
			return;
		}
	
		long interval = last - first;
		
		// Scale so the interval exactly fills the drawable width; the scale is floored, so
		// getZoomFactor may later give a slightly smaller value.
		this.pixelsPerUnit = (double) (getCanvasWidth() - getMargin()) / interval;
		this.zoomScale = computeScale(this.pixelsPerUnit);
		
		updateTimeUnit(interval);
	
		this.viewStart = first;
		// Math.round here differs from the (long) truncation used elsewhere, so viewEnd can land
		// one unit later than in zoomTo or pan.
		this.viewEnd = this.viewStart + Math.round((getCanvasWidth() - getMargin()) / this.pixelsPerUnit);
		
		this.panOffset = (long) (this.viewStart * this.pixelsPerUnit);
		
		// Reaching the end of parsed data asks the refresh manager whether more should be loaded.
		if (canvas.getParser().getEndTime() <= this.viewEnd) {
			requestRefresh();
		}
		
		// Unlike pan and zoomTo, this does not redraw; the delayed model job redraws once the
		// parser has the new view.
		scheduleModelUpdate();
		updateSlider();
		logDebugState();
	}

	/**
	 * Handle specific viewport actions (translate, move to start and end of timeline)
	 * 
	 * @param action the action which resulted in this call
	 */
	public void handleAction(WCanvasAction action) {
		long minStart = canvas.getParser().getFirstTime();  
		long maxEnd = canvas.getParser().getEndTime() + getZoomLevel();
		long moveDelta = 0;  // default delta of view movement

		long viewViewSpan = this.viewEnd - this.viewStart;

		switch (action) {
			case GO_TO_START_OF_TIMELINE:
				moveDelta = minStart - this.viewStart;
				break;
			case GO_TO_END_OF_TIMELINE:
				moveDelta = maxEnd - this.viewEnd;
				break;
			case PREV_PAGE:
				moveDelta = - viewViewSpan; 
				break;
			case NEXT_PAGE:
				moveDelta = viewViewSpan;
				break;
			case PREV_STEP:
				// A step moves at least one time unit, so very small spans still move; the cast
				// truncates the 10% toward zero.
				moveDelta = (long) Math.min(- (viewViewSpan * 0.1), -1); 
				break;
			case NEXT_STEP:
				moveDelta = (long) Math.max(viewViewSpan * 0.1, 1);
				break;
			default:
				break;
		}

		// Clamp the left edge first, then the right edge. When the timeline is shorter than the
		// view, the right-edge correction can move viewStart below minStart.
		long newViewStart = (viewStart + moveDelta < minStart) ? minStart : (viewStart + moveDelta); 

		// check if view window fits in the canvas
		long newViewEnd = newViewStart + (long) ((getCanvasWidth() - getMargin()) / pixelsPerUnit);
		// The test uses >=, so landing exactly on the end also asks for a refresh.
		if (newViewEnd >= maxEnd) {
			// if not request a refresh
			requestRefresh();
			// in the meantime move the view window so that it is fully visible
			newViewStart -= (newViewEnd - maxEnd);
		}
		
		viewStart = newViewStart;
		this.viewEnd = this.viewStart + (long) ((getCanvasWidth() - getMargin()) / pixelsPerUnit);
		panOffset = (long) (viewStart * pixelsPerUnit);

		canvas.getRenderer().render();
		
		updateSlider();
	}

	/**
	 * The time unit is the given difference rounded down to the closest power of 10. It is used to determine the size
	 * of the time indicators.
	 */
	private void updateTimeUnit(long difference) {
		// Floor power of ten of the visible span, for example a span of 4321 gives 1000. The (int)
		// cast truncates toward zero, so spans below 1 give 1.
		timeUnit = (long) Math.pow(10, (int) Math.log10(difference));
	}

	/**
	 * @return the horizontal margin of the canvas, or 0 if there is no parser or model
	 */
	public int getMargin() {
		DVTVCDParser parser = canvas.getParser();
		if (parser == null) {
			return 0;
		}
		
		if (parser.getModel() == null) {
			return 0;
		}
		
		return 10;
	}

	/**
	 * @return the canvas in which this viewport operates
	 */
	public WCanvas getCanvas() {
		return canvas;
	}

	/**
	 * Translate the rendered items with the given delta.
	 * 
	 * @param deltaX the horizontal delta by which the items will be translated
	 */
	public void pan(long deltaX) {
		long maxEnd = canvas.getParser().getEndTime() + getZoomLevel();
		long minStart = canvas.getParser().getFirstTime();
		
		if (!scrollEnabled) {
			return;
		}
		
		final double startOffset = minStart * pixelsPerUnit;
		if (panOffset + deltaX <= startOffset) {
			panOffset = (long) startOffset;
		} else {			
			// Largest pan offset that keeps the right bound visible: end bound in pixels minus the
			// drawable width (canvas width minus margin).
			final double endOffset = maxEnd * getPixelsPerUnit() - getCanvasWidth() + getMargin();
			
			// Prevent moving one step too many to the right
			if (panOffset + deltaX < endOffset)  {
				// The strict < leaves a pan that lands exactly on endOffset to the else branch,
				// which also triggers a refresh check.
				panOffset += deltaX;
			} else {
				// panning the view would overflow the model => request a refresh from the model and then snap the
				// window to the edge of the model
				requestRefresh();
				panOffset = (long) endOffset;
			}
		}

		// viewStart is derived back from panOffset, so panning is done in pixels and truncated to
		// whole time units.
		this.viewStart = (long) (panOffset / pixelsPerUnit);	
		if (this.viewStart < minStart) {
			this.viewStart = minStart;
		}
		
		this.viewEnd = this.viewStart + (long) ((getCanvasWidth() - getMargin()) / getPixelsPerUnit());
		canvas.getRenderer().render();
		updateSlider();
		logDebugState();
	}
	
	/**
	 * Check whether the model needs a refresh and if it does, trigger one. 
	 */
	private void requestRefresh() {
		// The manager decides; a refresh is only triggered when it reports the viewport needs one.
		if (!AutomaticRefreshManager.INSTANCE.viewportNeedsRefresh(this)) {
			return;
		}
		AutomaticRefreshManager.INSTANCE.triggerRefresh(this);
	}

	/**
	 * A zoom scale is 10 times the base 2 logarithm of the factor.
	 * 
	 * @param factor the zoom scale's base
	 * @return the zoom level computed from the given scale 
	 */
	protected int computeScale(double factor) {
		// Zoom scale is floor(10 * log2(factor)); for example factor 2 gives 10, factor 1.2 gives
		// 2, and factor 0.5 gives -10. A factor of zero or below makes the logarithm NaN or
		// negative infinity, and the int cast then yields 0 or Integer.MIN_VALUE.
		return (int) Math.floor(Math.log(factor) / Math.log(2) * ZOOM_DIVISOR); // for 1.2 this will return ~ 2
	}
	
	/**
	 * Get the current virtual zoom factor. This will be used to multiply the time units of the model elements in order
	 * to fit the graphical representation of the elements in the parent's frame. 
	 */
	public double getZoomFactor() {
		// Inverse of computeScale: 2^(zoomScale / 10), so the constructor's scale of 80 gives 256
		// pixels per unit and a scale of 0 gives 1. Because computeScale floors, the round trip
		// can land slightly below the factor it started from.
		return Math.pow(2, zoomScale / ZOOM_DIVISOR); 
	}
	
	/**
	 * The current pan offset. This can be used in a number of ways depending on the viewport and element type. At the
	 * moment it is used to convert from screen coordinates to model time units and vice-versa. 
	 * 
	 * @return the current x translation of the rendered items
	 */
	public long getPanOffset() {
		return panOffset;
	}
	
	/**
	 * @return the current y translation of the rendered items
	 */
	public long getPanY() {
		return panY;
	}
	
	/**
	 * @return the time scale used by this viewport
	 */
	public TimeScales getTimeScale() {
		return timeScale;
	}
	
	/**
	 * @return the difference multiplier between the time scale of this viewport and the default time scale.
	 */
	public int getTimeScaleMultiplier() {
		// 10 ^ (new time scale - old time scale)
		return (int) Math.pow(10, timeScale.getExponentOf10() - defaultTimeScale.getExponentOf10());
	}

	/**
	 * @return the viewStart
	 */
	public long getViewStart() {
		return viewStart;
	}
	
	/**
	 * @return the viewEnd
	 */
	public long getViewEnd() {
		return viewEnd;
	}
	
	/**
	 * @return the number of pixels on the canvas corresponding to a time unit (according to the scale)
	 */
	public double getPixelsPerUnit() {
		return pixelsPerUnit;
	}
	
	/**
	 * @return the timeUnit the size of the time unit to be displayed in the ruler canvas
	 */
	public long getTimeUnit() {
		return timeUnit;
	}
	
	/**
	 * Returns the width of the allocated canvas area. 
	 * @return the width of the canvas
	 */
	public int getCanvasWidth() {
		Point origin = canvas.getOrigin();
		if (origin == null) {
			// Without an origin the width equals the margin, so the drawable width (width minus
			// margin) is 0.
			return getMargin();
		}
		
		// The canvas width is taken from the origin's x coordinate, not from canvasBounds.
		return origin.x;
	}
	
	/**
	 * Get the current zoom level for this viewport from the parser. 
	 * 
	 * @return 0 if there is no parser or model, 1 if at most two time units fit in the canvas, 2 otherwise 
	 */
	public int getZoomLevel() {
		DVTVCDParser parser = canvas.getParser();
		if (parser == null) {
			return 0;
		}
		
		DVTVCDModel model = parser.getModel();
		if (model == null) {
			return 0;
		}
	
		int width = getCanvasWidth() + getMargin();
		
		// The margin is added here, while the rest of the class subtracts it for the drawable
		// width.
		if ((width / pixelsPerUnit) <= 2) {
			return 1;
		} 
		
		return 2;
	}

	/*** ********************************************************** ***
	 ***                   Methods for Elements                     ***
	 *** ********************************************************** ***/
	
	/**
	 * @return the list of elements which are displayed by this viewport
	 */
	public TreeSet<WSignalsTableElement> getElements() {
		return elements;
	}
	
	/**
	 * Return the types of all the signals in the viewport
	 * 
	 * @return a set containing the signalTypes of the viewport.
	 */
	public Set<String> getSignalNames() {
		Set<String> signalNames = new HashSet<String>();
		
		for (WSignalsTableElement element : elements) {
			if (element instanceof WSignalsTableGroup) {
				WSignalsTableGroup group = (WSignalsTableGroup) element;
				for (WSignalsTableElement e : group.getChildren()) {
					if (e instanceof WSignalsTableSignal) {
						WSignalsTableSignal signal = (WSignalsTableSignal) e;
						signalNames.add(signal.getType());
					}
				}
			}
		}
		
		return signalNames;
	}
	
	/**
	 * Add signal to the viewport 
	 * 
	 * @param element the signal to be added to viewport elements
	 */
	public void addElement(WSignalsTableElement element) {
		elements.add(element);
	}
	
	/**
	 * Remove the signal at the given path from viewport.
	 * 
	 * @param path the path where the element to be removed can be found at
	 */
	public void removeElement(TreePath path) {
		WSignalsTableElement element = DVTVCDUtils.getElementFromPath(path);
		if (element == null) {
			return;
		}
		
		// Try to remove it from the parent, if not then delete from the DVT viewport
		if (element instanceof ISignalsTableHierarchialElement) {
			// It might not be allowed to remove this instance from the parent
			if (((ISignalsTableHierarchialElement) element).canRemove()) { 
				if (((ISignalsTableHierarchialElement) element).removeFromParent()) {
					return;	
				}
			} 
		}
		
		int elementIndex = element.getIndex();
		WSignalsTableElement parentElement = DVTVCDUtils.getParentElement(element);
		
		if (parentElement == null) {
			DVTVCDUtils.removeElementAtIndex(elements, elementIndex);
		} else if (parentElement instanceof ISignalsTableExpandableElement) {
			TreeSet<WSignalsTableElement> parentSiblings = ((ISignalsTableExpandableElement) parentElement).getChildren();
			
			if (parentSiblings == null || parentSiblings.isEmpty()) {
				return;
			}
			
			DVTVCDUtils.removeElementAtIndex(parentSiblings, elementIndex);
		}
	}
	
	/**
	 * Set the markers
	 * 
	 * @param newMarkers the new markers of this viewport  
	 */
	public void setMarkers(List<WMarker> newMarkers) { 
		if(!markers.isEmpty()){
			markers.clear();
		}
		
		markers.addAll(newMarkers);
	}
	
	/**
	 * Set the elements of this viewport
	 * 
	 * @param newElements the set of elements to be shown on this viewport
	 */
	public void setElements(TreeSet<WSignalsTableElement> newElements) {
		if(!elements.isEmpty()){
			elements.clear();
		}
			
		elements.addAll(newElements);
	}
	
	/**
	 * Compare two elements belonging to the same viewport. If one element is nested in the other, the nested one is
	 * listed after its ancestor. Otherwise the elements are ordered by their indexes at the first level on which their
	 * paths differ.
	 *  
	 * @param first the first element to be compared
	 * @param second the second element to be compared
	 * 
	 * @return a negative value if first is listed before second, a positive value if it is listed after it
	 */
	public int compareElements(WSignalsTableElement first, WSignalsTableElement second) {
		List<TreePath> firstPath = TreePath.getAncestors(first.getTreePath(), false);
		List<TreePath> secondPath = TreePath.getAncestors(second.getTreePath(), false);
		
		// check for nesting first
		if (firstPath.contains(second.getTreePath())) {
			// The ancestor check decides nesting before any index comparison, because a descendant
			// and its ancestor share a path prefix and would otherwise compare by the same index.
			return 1; // first is a descendant of second, so first listed second 
		} else if (secondPath.contains(first.getTreePath())) {
			return -1; // second is a descendant of first, so second listed first 
		}
		
		while (!firstPath.isEmpty() && !secondPath.isEmpty()) {
			// Taking from the end of each list compares ancestor levels in order, ending at the
			// first level where they differ. This assumes getAncestors lists the nearest ancestor
			// first.
			TreePath firstPathComp = firstPath.remove(firstPath.size() - 1);
			TreePath secondPathComp = secondPath.remove(secondPath.size() - 1);
			
			if (!firstPathComp.equals(secondPathComp)) {
				// The two paths to root start to differ at this level
				WSignalsTableElement firstAtLevel = (WSignalsTableElement) firstPathComp.getElement();
				WSignalsTableElement secondAtLevel = (WSignalsTableElement) secondPathComp.getElement();
				return (firstAtLevel.getIndex() - secondAtLevel.getIndex());
			}
		}
		
		// paths are the same but were different length
		if (!firstPath.isEmpty()) {
			// When one path is longer, compare the other element with the ancestor one level below
			// the shared prefix on the longer side.
			first = (WSignalsTableElement) firstPath.remove(firstPath.size() - 1).getElement();
		}
		
		if (!secondPath.isEmpty()) {
			second = (WSignalsTableElement) secondPath.remove(secondPath.size() - 1).getElement();
		}

		return first.getIndex() - second.getIndex();
	}
	
	/**
	 * Get all the paths of all the elements contained inside the viewport.
	 * 
	 * @return the paths of the elements
	 */
	public List<TreePath> getAllPaths() {
		if (elements == null || elements.isEmpty()) {
			return null;
		}
		
		// List list used to keep track of all the paths
		List<TreePath> paths = new ArrayList<TreePath>();
		
		for (WSignalsTableElement child : elements) {
			if (child.getTreePath() != null) {
				paths.add(child.getTreePath());
			}
			
			if (!(child instanceof ISignalsTableExpandableElement)) {
				continue;
			}
			
			List<WSignalsTableElement> flattenedElements = ((ISignalsTableExpandableElement) child).flattenElements();
			
			for (WSignalsTableElement flatChild : flattenedElements) {
				if (flatChild.getTreePath() == null) {
					continue;
				}
				paths.add(flatChild.getTreePath());
			}
		}
		
		return paths;
	}
	
	/**
	 * Get all the paths between the two elements given as parameter.
	 * 
	 * @param first the first element
	 * @param second the second element
	 * @return the pathes of all the elements between them, both included
	 */
	public List<TreePath> getPathsBetween(WSignalsTableElement first, WSignalsTableElement second) {
		if (first == null || second == null) {
			return null;
		}
		
		// check which element is first in the viewport
		int result = compareElements(first, second);
		
		// set the top element
		WSignalsTableElement top = result < 0 ? first : second;
		// When the comparison returns 0, both top and bottom are second.
		WSignalsTableElement bottom = result > 0 ? first : second;
		
		// List list used to keep track of all the pathes
		List<TreePath> paths = new ArrayList<>();
		
		boolean reachedSecondElement = false;
		WSignalsTableElement element = top;
		
		// Walk top-level order from top, adding each element and its flattened descendants, until
		// bottom is seen. If bottom is never found, the walk runs to the end of the top-level
		// elements.
		while (!reachedSecondElement && element != null) {
			paths.add(element.getTreePath());
			
			if (element.equals(bottom)) {
				reachedSecondElement = true;
			}
			
			if (element instanceof ISignalsTableExpandableElement) {
				List<WSignalsTableElement> flattenedElements = ((ISignalsTableExpandableElement) element).flattenElements();
				
				for (WSignalsTableElement flatChild : flattenedElements) {
					if (flatChild.getTreePath() == null) {
						continue;
					}
					paths.add(flatChild.getTreePath());
					
					if (flatChild.equals(bottom)) {
						reachedSecondElement = true;
					}
				}
				
				// Return only after the whole flattened subtree is added, so descendants that
				// follow bottom inside the same expandable element are included too.
				if (reachedSecondElement) {
					return paths;
				}
			}
			
			// get the next element
			element = DVTVCDUtils.getNextElement(elements, element);
		}

		return paths;
	}
	
	/**
	 * Returns the number of elements which are in the viewport.
	 * 
	 * @return the size of the elements
	 */
	public int getElementCount() {
		return elements.size();
	}

	
	/*** ********************************************************** ***
	 ***      Schedule jobs to update different parts of the        ***
	 ***      components of the waveform viewer.                    ***
	 *** ********************************************************** ***/
	
	/**
	 * Schedule to transmit the viewport's new range to the model.
	 */
	public void scheduleModelUpdate() {
		// Schedule with delay to model, use latest values
		modelJob.cancel();
		modelJob.schedule(200);
	}
	
	/**
	 * Schedule to update the values of signals from the table with the new values in the model.
	 */
	public void scheduleTableUpdate() {
		if (EmptyWaveformViewerUtils.hasNoFileName(this)) {
			return; // don't do anything in the case of an empty waveform viewer
		}
		
		// Schedule with delay to model, use latest values
		tableJob.cancel();
		tableJob.schedule(200);
	}
	
	/**
	 * Refresh the viewport's renderer and update the signal table. 
	 */
	public void refreshAll() {
		canvas.getRenderer().render();
		scheduleTableUpdate();
		logDebugState();
	}
	
	/**
	 * Place the primary cursor at the given time.
	 * 
	 * @param timeFromPosition the time at which the cursor is placed
	 */
	public void placePrimaryCursor(long timeFromPosition) {
		primaryCursor.setTime(timeFromPosition, this);
		refreshAll();
		DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
		DVTVCDUtils.getInstance().onCanvasChanged(canvas);
	}
	
	/**
	 * @param positionX the x axes of the cursor
	 * @param clientY the y axes of the cursor 
	 */
	public void placePrimaryCursorAt(int positionX, int clientY) {
		primaryCursor.setTimeFromPosition(positionX, clientY, this);
		refreshAll();
		DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
		DVTVCDUtils.getInstance().onCanvasChanged(canvas);
	}
	
	/**
	 * @return the primary cursor used in the waveform viewer
	 */
	public WCursor getPrimaryCursor() {
		return primaryCursor;
	}
	
	/**
	 * @param positionX the x axes of the cursor
	 * @param clientY the y axes of the cursor 
	 */
	public void placeSecondaryCursorAt(int positionX, int clientY) {
		secondaryCursor.setTimeFromPosition(positionX, clientY, this);
		canvas.getRenderer().render();
		DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
		logDebugState();
	}
	
	/**
	 * @return the secondary cursor used in the waveform viewer
	 */
	public WCursor getSecondaryCursor() {
		return secondaryCursor;
	}
	
	/**
	 * Remove the primary cursor
	 */
	public void clearPrimaryCursor() {
		primaryCursor.reset();
		canvas.getRenderer().render();
		DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
		logDebugState();
	}
	
	/**
	 * Remove the secondary cursor
	 */
	public void clearSecondaryCursor() {
		secondaryCursor.reset();
		canvas.getRenderer().render();
		DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
		logDebugState();
	}
	
	/**
	 * Enable or disable viewport scrolling.
	 * 
	 * @param enabled the state of the viewport
	 */
	public void setScrollEnabled(boolean enabled) {
		this.scrollEnabled = enabled;
	}
	
	/**
	 * @return whether scrolling is enabled for the viewport
	 */
	public boolean isScrollEnabled() {
		return scrollEnabled;
	}
	
	/**
	 * Update the signal table with models values. 
	 */
	public void updateSignalsTable(IProgressMonitor monitor) {
		long primaryOffset = primaryCursor.getTime();
		// A negative time means the primary cursor is not placed, so there is nothing to read
		// values at.
		if (primaryOffset < 0) {
			return;
		}

		DVTVCDParser parser = canvas.getParser();
		if (parser == null) {
			return;
		}
		
		DVTVCDModel model = parser.getModel();
		if (model == null) {
			return;
		}
		
		LinkedHashMap<String, DVTVCDSignalWrapper> signalsInModel = model.getSignals();
		
		// iterate through all the groups in wiewport
		for (WSignalsTableElement element : elements) {
			// Cancelling between groups lets a rescheduled table job stop this run early.
			if (monitor.isCanceled()) {
				return;
			}
			
			if (!(element instanceof WSignalsTableGroup)) {
				continue;
			}
			updateGroup((WSignalsTableGroup) element, signalsInModel, primaryOffset);
		}
		
		WaveViewerSignalTableView signalTable = canvas.getSignalTable();
		if (signalTable == null) {
			return;
		}
		
		signalTable.onElement(null);
	}

	/**
	 * Update the table values of a group using the signals in the given model.
	 * 
	 * @param group the group to update
	 * @param signalsInModel the signals from the model 
	 * @param primaryTime the time to find the value of the group at
	 */
	private void updateGroup(WSignalsTableGroup group, LinkedHashMap<String, DVTVCDSignalWrapper> signalsInModel, long primaryTime) {
		for (WSignalsTableElement signalElement : group.getChildren()) {
			if (!(signalElement instanceof WSignalsTableSignal)) {
				continue; //not a signal, cannot do anything
			}
			
			WSignalsTableSignal signal = (WSignalsTableSignal) signalElement;
			updateSignal(signal, signalsInModel, primaryTime);
		}
	}
	
	/**
	 * Update the table values of a signal using the signals in the given model.
	 * 
	 * @param signal the signal state to update
	 * @param signalsInModel the map of signals in model (used to get the signals with the same type as the given signal)
	 * @param primaryTime the time to find the new state of the signal at 
	 */
	private void updateSignal(WSignalsTableSignal signal, LinkedHashMap<String, DVTVCDSignalWrapper> signalsInModel, long primaryTime) {
		DVTVCDSignalWrapper signalWrapper = signalsInModel.get(signal.getType());
		
		// signalWrapper comes from a map lookup by type and is dereferenced without a null check.
		// Hidden single-bit children fall through to the multi-bit, multi-dimensional or
		// whole-value branches.
		if (signal instanceof WSignalsTableSingleBitChildSignal && !signalWrapper.isHidden()) {
			WSignalsTableSingleBitChildSignal singleBitSignal = (WSignalsTableSingleBitChildSignal) signal;
			String signalValue = DVTVCDUtils.getSignalValueAt(signalWrapper, primaryTime);
			// The wrapper width is a string; a non-numeric width throws NumberFormatException.
			int signalWidth = Integer.parseInt(signalWrapper.getWidth());
			signal.setValue(DVTVCDUtils.bitValueAt(
				singleBitSignal.getBitIndex(), signalValue, signalWidth, signalWrapper.isSelected()));
		} else if (signal instanceof WSignalsTableMultiBitChildSignal) {
			WSignalsTableMultiBitChildSignal multiBitSignal = (WSignalsTableMultiBitChildSignal) signal;
			String signalValue = DVTVCDUtils.getSignalValueAt(signalWrapper, primaryTime);
			int signalWidth = Integer.parseInt(signalWrapper.getWidth());
			
			signal.setValue(DVTVCDUtils.bitRangeValue(
				multiBitSignal.getMsbIndex(), multiBitSignal.getLsbIndex(), signalValue, signalWidth));
		} else if (signal instanceof WSignalsTableMultiDimensionalSignal) {
			WSignalsTableMultiDimensionalSignal multiDimensionalSignal = (WSignalsTableMultiDimensionalSignal) signal;
			String signalValue = DVTVCDUtils.getSignalValueAt(signalWrapper, primaryTime);
			int signalWidth = Integer.parseInt(signalWrapper.getWidth());
			
			signal.setValue(DVTVCDUtils.bitRangeValue(
					multiDimensionalSignal.getMsbIndex(), multiDimensionalSignal.getLsbIndex(), 
					signalValue, signalWidth));
		}
		else {
			signal.setValue(DVTVCDUtils.getSignalValueAt(signalWrapper, primaryTime));
		}
		
		// update the children as well
		if (signal instanceof ISignalsTableExpandableElement) {
			// Recursion covers nested expandable signals with the same model map and time.
			for (WSignalsTableElement child : ((ISignalsTableExpandableElement) signal).getChildren()) {
				if (!(child instanceof WSignalsTableSignal)) {
					continue;
				}
				updateSignal((WSignalsTableSignal) child, signalsInModel, primaryTime);
			}
		}
	}

	
	/*** ********************************************************** ***
	 ***                       Markers                              ***
	 *** ********************************************************** ***/
	
	/**
	 * Getter for the markers of this viewport
	 * 
	 * @return the markers
	 */
	public List<WMarker> getMarkers() {
		return markers;
	}
	
	/**
	 * Add a new (labeled) marker. The label contains the time and the name of the current time scale. 
	 * 
	 * @param time the time to add the marker at
	 */
	public void addMarker(long time) {
		for (WMarker marker : markers) {
			// Markers are unique by time; a second add at an existing time is ignored.
			if (marker.getTime() == time) {
				// no duplicates
				return;
			}
		}
		
		markers.add(new WMarker("T=" + time + timeScale.getName(), time));
		
		canvas.getRenderer().render(); // repaint canvas to allow the new marker to be drawn
	}
	
	/**
	 * Remove the marker at position of given mouse event e.
	 * 
	 * @param e the mouse event at which the marker should be deleted
	 * @return true if a mark was deleted, false otherwise 
	 */
	public boolean removeMarkerAt(MouseEvent e) {
		// Iterate from the end so the marker added last wins when several are hit, and so removal
		// by index is safe.
		for (int i = markers.size() - 1; i >= 0; i--) {
			WMarker marker = markers.get(i);
			if (marker.isHit(e, this)) {
				markers.remove(i);
				
				canvas.getRenderer().render(); // repaint to remove the graphical representation of the marker
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Center the viewport on a time to the center x position
	 */
	public void centerOn(long time) {
		// The pan delta in pixels is the distance from the view center to the time. The integer
		// division for the center rounds toward zero.
		pan((long) ((time - (getViewEnd() + getViewStart()) / 2) * getPixelsPerUnit()));
		scheduleModelUpdate();
	}
	
	/*** ********************************************************** ***
	 ***                     Debug methods                          ***
	 *** ********************************************************** ***/
	
	/**
	 * Update the current state values in the debug window
	 */
	public void logDebugState() {
		if (!DConstants.debug) {
			return;
		}
		
		DDebug debug = canvas.getDebug();
		if (debug == null) {
			return;
		}
		
		// Pan
		debug.setValue("viewport/action/pan/pan_x", panOffset);
		debug.setValue("viewport/action/pan/pan_y", panY);
		
		// Resize
		debug.setValue("viewport/action/resize/canvas_width", canvasBounds.width);
		debug.setValue("viewport/action/resize/canvas_height", canvasBounds.height);
		
		// Zoom
		debug.setValue("viewport/action/zoom/scale", zoomScale);
		debug.setValue("viewport/action/zoom/time_unit_size_on_screen", pixelsPerUnit);

		// Cursors
		debug.setValue("viewport/cursors/primary_cursor/name", primaryCursor.getName());
		debug.setValue("viewport/cursors/primary_cursor/time", primaryCursor.getTime());
		debug.setValue("viewport/cursors/secondary_cursor/name", secondaryCursor.getName());
		debug.setValue("viewport/cursors/secondary_cursor/time", secondaryCursor.getTime());
	}
	
	/**
	 * Updates the waveform viewer slider. The slider can be updated without refreshing all elements and only 
	 * panning/zooming the canvas. 
	 */
	private void updateSlider() {
		long rightEnd = canvas.getParser().getEndTime() + getZoomLevel();
		long leftEnd = canvas.getParser().getFirstTime();
		
		// Each edge of the slider is disabled when the view touches that end of the timeline,
		// using the same bounds as pan.
		if (viewStart <= leftEnd) {
			slider.update(false, false);
		} else {
			slider.update(false, true);
		}
		
		if (viewEnd >= rightEnd) {
			slider.update(true, false);
		} else {
			slider.update(true, true);
		}
		
		slider.update(); // update the new slider and enable dragging
	}

	/**
	 * Set the state of the action with the given class in the signal table. 
	 * 
	 * @param action the class of the action 
	 * @param enabled the state of the action
	 */
	public void runAction(Class<? extends IAction> action, boolean enabled) {
		if (this.canvas == null || this.canvas.getSignalTable() == null) {
			return;
		}
		
		WaveViewerSignalTableView signalTable = this.canvas.getSignalTable();
		signalTable.setActionState(action, enabled);
	}

	/**
	 * Set the label of the action with the given class in the signal table.
	 * 
	 * @param action the action that changes its label
	 * @param label the label to be set
	 */
	public void runActionWithArg(Class<? extends IAction> action, String label) {
		if (this.canvas == null || this.canvas.getSignalTable() == null) {
			return;
		}
		
		WaveViewerSignalTableView signalTable = this.canvas.getSignalTable();
		signalTable.setActionLabel(action, label);
	}

	/*** ********************************************************
	 ***                      For testing                      ***
	 *** ******************************************************* ***/
	
	/**
	 * Set the secondary cursor of the viewport. This method is used in testing.
	 * 
	 * @param timeFromPosition the time at which the cursor is placed
	 */
	public void placeSecondaryCursor(long timeFromPosition) {
		if (!TestHelper.isTestMode()) {
			return;
		}
		secondaryCursor.setTime(timeFromPosition, this);
		canvas.getRenderer().render();
		logDebugState();
	}	
	
	/**
	 * Return the modelJob of the viewport. Used in testing.
	 * 
	 * @return the viewport's {@link #modelJob}
	 */
	public Job getModelJob() {
		if (!TestHelper.isTestMode()) {
			return null;
		}
		return modelJob;
	}
}
