package ro.evvono.dvt.diagrams.wave;

import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.views.DVTPopupDialog;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * Dialog that allows the user to select from current trace another time slot to
 * be viewed by scrolling.
 */
public abstract class WaveformViewerJumpToTimeDialogCommon extends
		DVTPopupDialog {

	/**
	 * Constructor; all arguments are passed on to the popup dialog.
	 * 
	 * @param parent
	 *            Parent shell.
	 * @param style
	 *            Popup dialog style.
	 * @param moveable
	 *            Specifies whether the dialog should be moveable.
	 * @param resizable
	 *            Specifies whether the dialog should be resizable.
	 * @param fillScreen
	 *            fill screen flag.
	 * @param asValueDialog
	 *            value dialog flag.
	 * @param viewMenu
	 *            view menu flag.
	 * @param title
	 *            this dialog title.
	 * @param locationIdentifier
	 *            location identifier.
	 */
	protected WaveformViewerJumpToTimeDialogCommon(Shell parent, int style,
			boolean moveable, boolean resizable, boolean fillScreen,
			boolean asValueDialog, boolean viewMenu, String title,
			String locationIdentifier) {

		super(parent, style, moveable, resizable, fillScreen, asValueDialog,
				viewMenu, title, locationIdentifier);
	}

	/**
	 * Jump to the prescribed time by scrolling the waveform canvas.
	 * 
	 * @param time
	 *            time
	 * @param canvas
	 *            waveform viewer canvas
	 */
	protected void scrollToTime(long time, WCanvas canvas) {

		// scroll the canvas to the selected time
		WViewport vp = canvas.getViewport();
		if (vp == null) {
			return;
		}

		// The current visible width is kept, so jumping never changes the zoom.
		long timeSpan = vp.getViewEnd() - vp.getViewStart();

		DVTVCDParser parser = canvas.getParser();
		if (parser == null) {
			return;
		}
		long endTime = parser.getEndTime();
		// Allows scrolling one zoom-level unit past the last sample.
		long maxTime = endTime + vp.getZoomLevel();

		// Times beyond the trace end are ignored; earlier times are clamped below through
		// getFirstTime.
		if (time > endTime) {
			return;
		}

		// Centers the target time, e.g. time 500 with a span of 200 gives a start of 400, but
		// never before the first sample.
		long startTime = Math.max(parser.getFirstTime(), time - timeSpan / 2);
		endTime = startTime + timeSpan;

		// When the window would run past maxTime it is anchored to end exactly at maxTime, keeping
		// the same span.
		if (endTime < maxTime) {
			vp.setRange(startTime, startTime + timeSpan);
		} else {
			vp.setRange(maxTime - timeSpan, maxTime);
		}

		// Assumes the viewport always has a primary cursor; the cursor is moved to the requested
		// time, not to the window center.
		WCursor primaryCursor = vp.getPrimaryCursor();
		primaryCursor.setTime(time, vp);
		vp.scheduleTableUpdate();

		DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
	}

}
