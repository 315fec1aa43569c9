/*
 * Keeps a bounded window of IdOperationTimePair records, grouped by timestamp with the newest
 * first, and writes them as CSV to a full writer and a masked writer. addPair fills the window
 * and, once it holds more than MAX_PAIRS records, evicts from the oldest timestamp. writeReport
 * emits the header, then every record in descending timestamp order, then flushes both writers.
 * clear empties the window.
 */
package ro.evvono.dvt.exploratory;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class BaseReporter extends XplReporter {

  private static final int MAX_PAIRS = 5000;

  /**
   * Total number of records across all lists in pairsByTime; it is at most MAX_PAIRS whenever
   * addPair returns.
   */
  private int pairCount;

  /**
   * Keys are sorted descending, so the first entry holds the newest timestamp and lastEntry holds
   * the oldest, which is where eviction happens.
   */
  private TreeMap<Long, LinkedList<IdOperationTimePair>> pairsByTime = new TreeMap<>(
      Collections.reverseOrder());

  /** @see XplReporter#XplReporter(Writer, Writer) */
  protected BaseReporter(Writer fullWriter, Writer maskedWriter) {
    super(fullWriter, maskedWriter);
  }

  /** Add new IdOperationTimePair into the latest 5000 records resepecting the order */
  public void addPair(IdOperationTimePair pair) {
    // Records that share a timestamp go into the same list in arrival order.
    if (!pairsByTime.containsKey(pair.getTimestamp())) {
      pairsByTime.put(pair.getTimestamp(), new LinkedList<>());
      pairsByTime.get(pair.getTimestamp()).add(pair);
    } else {
      pairsByTime.get(pair.getTimestamp()).add(pair);
    }

    pairCount++;

    // At most one record is evicted per call, which is enough because each call adds exactly one:
    // the 5001st add raises the count to 5001 and this branch brings it back to 5000.
    if (pairCount > MAX_PAIRS) {
      Map.Entry<Long, LinkedList<IdOperationTimePair>> lastEntry = pairsByTime.lastEntry();

      if (lastEntry == null) {
        return;
      }

      LinkedList<IdOperationTimePair> eventsAtTime = lastEntry.getValue();

      if (eventsAtTime == null) {
        pairsByTime.pollLastEntry();
        return;
      }

      // Drops the most recently added record among those with the oldest timestamp.
      eventsAtTime.removeLast();

      // An emptied list is removed so that the next eviction reaches the next-oldest timestamp.
      if (eventsAtTime.isEmpty()) {
        pairsByTime.pollLastEntry();
      }

      pairCount--;
    }

  }

  @Override
  public void writeReport() throws IOException {

    fullWriter.append(IdOperationTimePair.getHeader());
    maskedWriter.append(IdOperationTimePair.getHeader());

    Iterator<Map.Entry<Long, LinkedList<IdOperationTimePair>>> iterator = pairsByTime.entrySet()
        .iterator();

    while (iterator.hasNext()) {
      Map.Entry<Long, LinkedList<IdOperationTimePair>> next = iterator.next();

      LinkedList<IdOperationTimePair> value = next.getValue();

      // Within one timestamp, records are written in the order they were added.
      for (IdOperationTimePair idOperationTimePair : value) {
        fullWriter.append(idOperationTimePair.toCsvLine());
        maskedWriter.append(idOperationTimePair.toMaskedCsvLine(true));
      }

    }

    fullWriter.append(StringUtils.repeat("\n", 10));
    maskedWriter.append(StringUtils.repeat("\n", 10));

    fullWriter.flush();
    maskedWriter.flush();
  }

  @Override
  public void clear() {
    // pairCount is reset along with the map, so pairs added after a clear start a fresh window.
    pairsByTime.clear();
    pairCount = 0;
  }

}
