package ro.evvono.dvt.diagrams.wave;

import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitChildSignal;

/**
 * Counts edges of the first selected signal between the left and right cursors, in a background
 * job, and shows the result in a popup.
 */
public class WaveViewerCountEdgesAction extends Action {
	private WaveViewerSignalTableView tableView;
	private EdgesMetrics metrics;

	public WaveViewerCountEdgesAction(WaveViewerSignalTableView tableView) {
		this.tableView = tableView;
		setToolTipText("Count Edges");
		setImageDescriptor(DVTImages.WAVE_COUNT_EDGES);
	}

	protected void countEdges() {
		// The display is captured here, on the calling UI thread, because the job thread has no
		// current display. The popup later uses its active shell.
		Display parentDisplay = Display.getCurrent();

		WCanvas canvas = tableView.getCanvas();
		WViewport viewport = canvas.getViewport();
		if (viewport == null)
			return;

		WCursor leftCursor = viewport.getLeftCursor();
		if (leftCursor == null)
			return;

		long leftTime = leftCursor.getTime();
		
		// -100 marks a cursor whose time is not set
		if(leftTime == -100L)
			return;

		WCursor rightCursor = viewport.getRightCursor();
		if (rightCursor == null)
			return;

		long rightTime = rightCursor.getTime();
		
		if(rightTime == -100L)
			return;

		DVTVCDParser parser = canvas.getParser();

		LazyTree tree = tableView.getTree();
		if (tree == null)
			return;
		
		// Only one counting job runs at a time: a previous job still running is cancelled before
		// the new one is scheduled.
		Job lastJob = tableView.getRunningJob();
		if (lastJob != null)
			lastJob.cancel();

		Job countEdgesJob = new Job("Counting Edges") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (parser == null)
					return Status.CANCEL_STATUS;
				DVTVCDModel model = parser.getModel();
				if (model == null)
					return Status.CANCEL_STATUS;

				List<TreePath> selectedSignals = tree.getSelectionPaths();
				if (selectedSignals == null || selectedSignals.isEmpty())
					return Status.CANCEL_STATUS;

				WSignalsTableElement tableElement = DVTVCDUtils.getTableElement(selectedSignals.get(0));
				if (!(tableElement instanceof WSignalsTableSignal))
					return Status.CANCEL_STATUS;
				WSignalsTableSignal tableSignal = (WSignalsTableSignal) tableElement;

				LinkedHashMap<String, DVTVCDSignalWrapper> signals = model.getSignals();
				if (signals == null || signals.isEmpty())
					return Status.CANCEL_STATUS;

				DVTVCDSignalWrapper signal = signals.get(((WSignalsTableSignal) tableElement).getSignalId());
				if (signal == null)
					return Status.CANCEL_STATUS;

				// The cursors may be in either order, so the range is normalised. For example,
				// cursors at 500 and 200 give left 200 and right 500.
				long left = leftTime <= rightTime ? leftTime : rightTime;
				long right = leftTime <= rightTime ? rightTime : leftTime;
				long parsedLeft = parser.getStartTime();
				long parsedRight = parser.getEndTime();
				// The parse range is only ever widened to include the cursor range, never
				// narrowed. For example, a parsed range of 300..400 with cursors at 200..500
				// becomes 200..500.
				long parseFrom = left < parsedLeft ? left : parsedLeft;
				long parseTo = right > parsedRight ? right : parsedRight;
				
				parser.setParseRange(parseFrom, parseTo);
				parser.parse();

				// The signal size must be a decimal integer or this throws. A single bit taken out
				// of a bus is counted as 1 bit.
				int numberOfBits = Integer.parseInt(signal.getSize());
				if (tableSignal instanceof WSignalsTableSingleBitChildSignal) {
					numberOfBits = 1;
				}
				String scopeName = viewport.getScope().getName();
				
				metrics = new EdgesMetrics(left, right, scopeName,numberOfBits,signal,tableSignal);
				metrics.collectWaveform();
				// The popup is built on the UI thread, because SWT widgets cannot be created from
				// the job thread.
				Display.getDefault().asyncExec(()->{
					WaveViewerCountEdgesPopup popup = new WaveViewerCountEdgesPopup(parentDisplay.getActiveShell(),tableElement.getName(), metrics);
					popup.open();
				});
				return Status.OK_STATUS;
			}
		};

		countEdgesJob.schedule();
	}

	@Override
	public void run() {
		if(!DVTVCDUtils.getInstance().isCanvasReady((Canvas)tableView.getCanvas())){
			return;
		}
		countEdges();
	}

	public EdgesMetrics getMetrics() {
		return metrics;
	}
}
