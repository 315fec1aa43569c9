package ro.evvono.dvt.diagrams.wave;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarClockInfo;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarModificationByTime;
import ro.evvono.dvt.ui.waveviewer.DVTVarModifQueue;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

/**
 * An inteface used by the jump to change actions
 */
public interface IJumpToEdgeAction {
    public void onTimeout();

    public String getActionName();

    /**
     * The method used to jump to a modification of a signal depending on the cursor time and the type of jump
     * @param view the signal table view holding the selected signal
     */
    default void jumpToEdge(WaveViewerSignalTableView view) {
        /* Get the parser */
        WCanvas canvas = view.getCanvas();
        if (canvas == null) {
            return;
        }
        DVTVCDParser parser = canvas.getParser();
        WViewport viewport = canvas.getViewport();
        if (parser == null || viewport == null) {
            return;
        }

        /* Get the model */
        DVTVCDModel model = parser.getModel();
        if (model == null) {
            return;
        }

        /* Get the selected tree item */
        List<TreePath> selectedItems = view.getLazyTree().getSelectedPaths();
        // Only a single selected row is acted on.
        if (selectedItems == null || selectedItems.size() != 1) {
            return;
        }

        WSignalsTableElement element = DVTVCDUtils.getElementFromPath(selectedItems.get(0));

        /* Get the signals */
        if (!(element instanceof WSignalsTableSignal)) {
            return;
        }
        LinkedHashMap<String, DVTVCDSignalWrapper> signals = model.getSignals();
        if (signals == null || signals.isEmpty()) {
            return;
        }

        DVTVCDSignalWrapper signal = signals.get(((WSignalsTableSignal) element).getType());
        if (signal == null) {
            return;
        }

        /* Get cursor */
        long cursorTime = viewport.getPrimaryCursor().getTime();
        long startTime = parser.getFirstTime();

        /* Verify cursor */
        if (cursorTime < startTime) {
            viewport.placePrimaryCursor(startTime);
            viewport.centerOn(startTime);
            return;
        }

        /* Get clock info */
        TreeMap<Long, DVTVCDVarClockInfo> clockInfo = signal.getClockInfos();

        /* Get modifications queue */
        DVTVarModifQueue queue;
        Iterable<DVTVCDVarModificationByTime> modifsIter = signal.getModifications();
        // The queue, when present, is positioned at the cursor and replaces the plain
        // modifications.
        if ((queue = signal.getQueue()) != null) {
            queue.setCursor(cursorTime);
            modifsIter = queue;
        }

        /* Save the current view start and end */
        long viewStart = parser.getViewStart();
        long viewEnd = parser.getViewEnd();

        /* Time of the change to jump to; -1 if none was found, -2 on time out */
        long jumpTime = -1;

        /* Execute the command */
        if ("Next Change".equals(getActionName())) {
            jumpTime = DVTVCDUtils.findNextChangeTime(clockInfo, modifsIter, cursorTime, parser, viewport, signal,
                    element);
        } else if ("Prev Change".equals(getActionName())) {
            jumpTime = DVTVCDUtils.findPreviousChangeTime(clockInfo, modifsIter, cursorTime, parser, viewport, signal,
                    element);
        }

        /* Timed out: restore the saved view */
        if (jumpTime == -2) {
            parser.setView(viewStart, viewEnd);
            parser.applyAction();
            this.onTimeout();
            return;
        }

        /* If could not find change time */
        if (jumpTime == -1) {
            parser.setView(viewStart, viewEnd);
            parser.applyAction();
            return;
        }

        /* Move to new change */
        viewport.placePrimaryCursor(jumpTime);

        // The cursor moves, but the view is recentered only when the target lies outside the old
        // view, bounds excluded.
        if ((viewStart < jumpTime) && (jumpTime < viewEnd)) {
            return;
        }
        viewport.centerOn(jumpTime);
    }
}
