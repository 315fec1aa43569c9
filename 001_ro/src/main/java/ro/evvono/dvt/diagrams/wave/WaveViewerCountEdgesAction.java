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
import org.eclipse.swt.widgets.Shell;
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
 * An action to count signal edges in the time interval between the two cursors
 * <p>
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
        final Display display = Display.getCurrent();
        WCanvas wCanvas = tableView.getCanvas();

        // check that we have a viewport
        WViewport viewport = wCanvas.getViewport();
        if (viewport == null) return;

        // check that primary cursor is present with valid time
        final WCursor primaryCursor = viewport.getPrimaryCursor();
        if (primaryCursor == null) return;
        long primaryTime = primaryCursor.getTime();
        // -100 is the time of a cursor that has not been placed; counting needs both cursors
        // placed.
        if (primaryTime == -100L) return;

        // check that secondary cursor is present with valid time
        WCursor secondaryCursor = viewport.getSecondaryCursor();
        if (secondaryCursor == null) return;
        long secondaryTime = secondaryCursor.getTime();
        if (secondaryTime == -100L) return;

        // get the parser
        final DVTVCDParser parser = wCanvas.getParser();

        // check that tree is present
        final LazyTree lazyTree = tableView.getLazyTree();
        if (lazyTree == null) return;

        // cancel current refresh job if any
        Job refreshJob = tableView.getRefreshJob();
        if (refreshJob != null) {
            refreshJob.cancel();
        }

        // count the edges in a separate thread
        new Job("Counting Edges") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // check that parser is present
                if (parser == null) return Status.CANCEL_STATUS;

                // check the model
                DVTVCDModel model = parser.getModel();
                if (model == null) return Status.CANCEL_STATUS;

                // get the tree path
                List<TreePath> selectedPaths = lazyTree.getSelectedPaths();
                if (selectedPaths == null || selectedPaths.isEmpty()) return Status.CANCEL_STATUS;

                // resolve current element from path
                TreePath treePath = selectedPaths.get(0);
                WSignalsTableElement element = DVTVCDUtils.getElementFromPath(treePath);

                // edges can only be counted for simple signals
                if (!(element instanceof WSignalsTableSignal)) return Status.CANCEL_STATUS;
                WSignalsTableSignal signalElem = (WSignalsTableSignal) element;

                // resolve signal wrapper for current element
                LinkedHashMap<String, DVTVCDSignalWrapper> signals = model.getSignals();
                if (signals == null || signals.isEmpty()) return Status.CANCEL_STATUS;
                DVTVCDSignalWrapper wrapper = signals.get(signalElem.getType());
                if (wrapper == null) return Status.CANCEL_STATUS;

                // set the time interval to compute metrics in
                long startTime = primaryTime <= secondaryTime ? primaryTime : secondaryTime;
                long endTime = primaryTime <= secondaryTime ? secondaryTime : primaryTime;

                // extend the parser view so that it covers the interval
                long viewportStart = parser.getViewStart();
                long viewportEnd = parser.getViewEnd();
                // The parser view is only widened, never narrowed, so it covers both the current
                // view and the interval.
                long viewStart = startTime < viewportStart ? startTime : viewportStart;
                long viewEnd = endTime > viewportEnd ? endTime : viewportEnd;

                parser.setView(viewStart, viewEnd);
                parser.applyAction();

                // get the signal length
                int signalLength = Integer.parseInt(wrapper.getWidth());
                if (signalElem instanceof WSignalsTableSingleBitChildSignal) {
                    signalLength = 1;
                }

                // get time scale unit
                String unit = viewport.getTimeScale().getName();
                metrics = new EdgesMetrics(startTime, endTime, unit, signalLength, wrapper, signalElem);
                metrics.computeMetrics();
                // The popup is opened on the UI thread; display is captured before the job runs
                // because the job thread has no current display.
                Display.getDefault().asyncExec(() -> {
                    Shell activeShell = display.getActiveShell();
                    WaveViewerCountEdgesPopup popup = new WaveViewerCountEdgesPopup(activeShell, element.getLabel(), metrics);
                    popup.open();
                });
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    @Override
    public void run() {
        // show action error if canvas is not active
        if (!DVTVCDUtils.getInstance().isCanvasActive(tableView.getCanvas())) {
            return;
        }

        countEdges();
    }

    public EdgesMetrics getMetrics() {
        return metrics;
    }
}
