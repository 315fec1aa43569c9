/*
 * Accumulates, for one incremental run, timed operations and the paths of files that showed
 * marker, outline or position differences, then writes them as one report to a full writer and a
 * masked writer. Operations are grouped by timestamp in a map ordered from largest to smallest key
 * and capped at MAX_OPERATIONS, with the smallest keys dropped first. writeReport prints the
 * operations and then three difference sections, and clear resets everything for reuse.
 */
package ro.evvono.dvt.exploratory.incremental;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.exploratory.IdOperationTimePair;
import ro.evvono.dvt.exploratory.XplReporter;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

@ForTestingOrDebuggingOnly
public class IncrementalReporter extends XplReporter {

    /**
     * Cap on stored operations; operationCount tracks the total across all timestamp buckets.
     */
    private static final int MAX_OPERATIONS = 5000;

    private static final String NO_MARKER_DIFFERENCES_MESSAGE = "No marker differences were found.\n";
    private static final String NO_OUTLINE_DIFFERENCES_MESSAGE = "No outline differences were found.\n";
    private static final String NO_POSITION_DIFFERENCES_MESSAGE = "No position differences were found.\n";

    private static final String MARKER_DIFFERENCES_HEADER = "\nFound markers differences in files:\n";
    private static final String POSITION_DIFFERENCES_HEADER = "\nFound position differences in files:\n";
    private static final String OUTLINE_DIFFERENCES_HEADER = "\nFound outline differences in files:\n";
    private static final String REPORT_HEADER = "\nIncremental Report\n";

    private int operationCount;

    /**
     * Keyed in descending order, so lastEntry holds the smallest timestamp; operations with equal
     * timestamps share one list in arrival order.
     */
    private TreeMap<Long, LinkedList<IdOperationTimePair>> operationsByTime = new TreeMap<>(Collections.reverseOrder());

    /**
     * One file path per reported difference; repeats of the same path are kept.
     */
    private ArrayList<String> markerDifferences = new ArrayList<>();

    private ArrayList<String> positionDifferences = new ArrayList<>();

    private ArrayList<String> outlineDifferences = new ArrayList<>();


    protected IncrementalReporter(Writer fullIgnoreWriter,
                                  Writer maskedWriter) {
        super(fullIgnoreWriter, maskedWriter);
    }

    public void addOperation(IdOperationTimePair operation) {
        if (!operationsByTime.containsKey(operation.getTimestamp())) {
            operationsByTime.put(operation.getTimestamp(), new LinkedList<>());
            operationsByTime.get(operation.getTimestamp()).add(operation);
        } else {
            operationsByTime.get(operation.getTimestamp()).add(operation);
        }
        operationCount++;

        // Over the cap, one operation is dropped from the smallest-timestamp bucket, newest first.
        // With 5000 stored, one more raises the count to 5001, and the last entry of the smallest
        // bucket goes (the new one itself if its key is the smallest), bringing the count back to
        // 5000.
        if (operationCount > MAX_OPERATIONS) {
            Map.Entry<Long, LinkedList<IdOperationTimePair>> lastEntry = operationsByTime.lastEntry();

            if (lastEntry == null) {
                return;
            }

            LinkedList<IdOperationTimePair> lastOps = lastEntry.getValue();

            if (lastOps == null) {
                operationsByTime.pollLastEntry();
                return;
            }

            lastOps.removeLast();
            // An emptied bucket is removed so that lastEntry always finds operations.
            if (lastOps.isEmpty()) {
                operationsByTime.pollLastEntry();
            }

            operationCount--;
        }
    }

    public void addMarkerDifference(String markerDifference) {
        markerDifferences.add(markerDifference);
    }

    public void addOutlineDifference(String outlineDifference) {
        outlineDifferences.add(outlineDifference);
    }

    public void addPositionDifference(String positionDifference) {
        positionDifferences.add(positionDifference);
    }

    @Override
    public void writeReport() throws IOException {
        fullWriter.append(REPORT_HEADER);
        maskedWriter.append(REPORT_HEADER);

        // Largest timestamps come first; the full writer gets each pair's header and the masked
        // writer its masked CSV line.
        for (Map.Entry<Long, LinkedList<IdOperationTimePair>> entry : operationsByTime.entrySet()) {
            for (IdOperationTimePair operation : entry.getValue()) {
                fullWriter.append(operation.getHeader());
                maskedWriter.append(operation.toMaskedCsvLine(true));
            }
        }

        writeSection(MARKER_DIFFERENCES_HEADER, NO_MARKER_DIFFERENCES_MESSAGE, markerDifferences);
        writeSection(OUTLINE_DIFFERENCES_HEADER, NO_OUTLINE_DIFFERENCES_MESSAGE, outlineDifferences);
        writeSection(POSITION_DIFFERENCES_HEADER, NO_POSITION_DIFFERENCES_MESSAGE, positionDifferences);

        // Ten blank lines separate this report from anything written after it; both writers are
        // then flushed but left open.
        fullWriter.append(StringUtils.repeat("\n", 10));
        maskedWriter.append(StringUtils.repeat("\n", 10));

        fullWriter.flush();
        maskedWriter.flush();
    }

    /**
     * Writes the header, then one line per entry, or the fallback message when the list is empty.
     */
    private void writeSection(String header, String noDiffMessage, List<String> collection) throws IOException {
        fullWriter.append(header);
        maskedWriter.append(header);

        if (!collection.isEmpty()) {
            for (String diff : collection) {
                fullWriter.append(diff).append("\n");
                maskedWriter.append(diff).append("\n");
            }
        } else {
            fullWriter.append(noDiffMessage);
            maskedWriter.append(noDiffMessage);
        }
    }

    @Override
    public void clear() {
        // Resetting operationCount together with the map restarts the cap from zero for the next
        // run.
        operationsByTime.clear();
        operationCount = 0;
        markerDifferences.clear();
        outlineDifferences.clear();
        positionDifferences.clear();
    }
}
