/*
 * Collects content assist results for an exploratory run and writes them as CSV text to both the
 * full and the masked writer. addEntry keeps a capped, timestamp-ordered history of entries.
 * addClassified sorts entries into no-match and difficult groups keyed by distance from the
 * offset, and caps each group per key. writeReport emits the three groups in that order under
 * their headers, and clear empties every collection so the reporter can be reused.
 */
package ro.evvono.dvt.exploratory.contentassist;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.exploratory.XplReporter;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

/**
 * Reporter for the content assist exploratory tests.
 * Note that this can only collect a maximum number of entries.
 */
@ForTestingOrDebuggingOnly
public class ContentAssistReporter extends XplReporter {
	/**
	 * Cap on the pairs held in entriesByScore; entryCount tracks the current total against it.
	 */
	private static final int MAX_ENTRIES = 5000;
	/**
	 * Per-key cap used by both classified maps; addClassified shows how each map enforces it.
	 */
	private static final int MAX_ENTRIES_PER_KEY = 200;
	private static final String REPORT_HEADER = "\nContent Assist Report" + "\n";
	private static final String NO_MATCH_HEADER = "\nNo match entries" + "\n";
	private static final String DIFFICULT_HEADER = "\nDifficult match entries" + "\n";

	private int entryCount;

	/**
	 * Keyed by entry timestamp with a reversed comparator, so iteration runs from the largest
	 * timestamp down and lastEntry holds the smallest; pairs sharing a timestamp keep insertion
	 * order in their list.
	 */
	private TreeMap<Long, LinkedList<ContentAssistEntryPair>> entriesByScore = new TreeMap<Long, LinkedList<ContentAssistEntryPair>>(
			Collections.reverseOrder());
	private HashMap<Integer, List<ContentAssistEntryPair>> noMatchEntries = new HashMap<Integer, List<ContentAssistEntryPair>>();
	private HashMap<Integer, TreeSet<ContentAssistEntryPair>> difficultEntries = new HashMap<Integer, TreeSet<ContentAssistEntryPair>>();

	protected ContentAssistReporter(Writer inWriter, Writer outWriter) {
		super(inWriter, outWriter);
	}

	/**
	 * Files the entry under its timestamp, then, once the total passes MAX_ENTRIES, evicts one
	 * pair from the smallest-timestamp list so the count stays at the cap.
	 */
	public void addEntry(ContentAssistEntryPair entry) {
		if (!entriesByScore.containsKey(entry.getTimestamp())) {
			entriesByScore.put(entry.getTimestamp(), new LinkedList<ContentAssistEntryPair>());
			entriesByScore.get(entry.getTimestamp()).add(entry);
		} else {
			entriesByScore.get(entry.getTimestamp()).add(entry);
		}
		entryCount++;

		// Example: the 5001st add makes entryCount 5001, one pair is removed and the count returns
		// to 5000; if the new entry carries the smallest timestamp, it is the one removed, since
		// it was appended last.
		if (entryCount > MAX_ENTRIES) {
			Map.Entry<Long, LinkedList<ContentAssistEntryPair>> lastEntry = entriesByScore.lastEntry();
			if (lastEntry == null) {
				return;
			}
			LinkedList<ContentAssistEntryPair> lastEntryPairList = lastEntry.getValue();
			if (lastEntryPairList == null) {
				entriesByScore.pollLastEntry();
				return;
			}
			lastEntryPairList.removeLast();
			if (lastEntryPairList.isEmpty()) {
				// remove the emptied list from the tree
				entriesByScore.pollLastEntry();
			}
			entryCount--;
		}
	}

	public void addClassified(ContentAssistEntryPair entry) {
		// Entries are grouped by distance from the offset; a score of -1 marks a no-match entry,
		// and any other score marks a difficult one.
		int index = entry.getDistanceFromOffset();
		// NO_MATCH cases
		if (entry.getScore() == -1) {
			if (!noMatchEntries.containsKey(index)) {
				noMatchEntries.put(index, new LinkedList<ContentAssistEntryPair>());
				noMatchEntries.get(index).add(entry);
			} else {
				// Appends only while the list holds at most MAX_ENTRIES_PER_KEY pairs, so later
				// arrivals for that key are dropped and the earliest ones are kept.
				if (noMatchEntries.get(index).size() <= MAX_ENTRIES_PER_KEY) {
					noMatchEntries.get(index).add(entry);
				}
			}
		} else {
			// difficult matches
			if (!difficultEntries.containsKey(index)) {
				// The set orders pairs by ContentAssistEntryPair's natural ordering, and a pair
				// comparing equal to one already present is not added.
				TreeSet<ContentAssistEntryPair> sorted = new TreeSet<ContentAssistEntryPair>();
				difficultEntries.put(index, sorted);
				difficultEntries.get(index).add(entry);
			} else {
				difficultEntries.get(index).add(entry);
				// Adding first and then dropping the greatest element keeps the lowest-ordered
				// pairs for the key, whatever order they arrive in.
				if (difficultEntries.get(index).size() > MAX_ENTRIES_PER_KEY) {
					difficultEntries.get(index).pollLast();
				}
			}
		}
	}

	@Override
	public void writeReport() throws IOException {
		// Each section goes to both writers in the same way: toCsvLine for the full writer and
		// toMaskedCsvLine(true) for the masked one.
		this.fullWriter.append(REPORT_HEADER);
		this.maskedWriter.append(REPORT_HEADER);

		this.fullWriter.append(ContentAssistEntryPair.getHeader2());
		this.maskedWriter.append(ContentAssistEntryPair.getHeader2());
		// Walks timestamps from largest to smallest, following the map's reversed comparator.
		for (Map.Entry<Long, LinkedList<ContentAssistEntryPair>> entry : this.entriesByScore.entrySet()) {
			for (ContentAssistEntryPair xpl : entry.getValue()) {
				this.fullWriter.append(xpl.toCsvLine());
				this.maskedWriter.append(xpl.toMaskedCsvLine(true));
			}
		}
		this.fullWriter.append(StringUtils.repeat("\n", 10));
		this.maskedWriter.append(StringUtils.repeat("\n", 10));

		this.fullWriter.append(NO_MATCH_HEADER);
		this.maskedWriter.append(NO_MATCH_HEADER);
		// HashMap gives no key order, so the distance groups appear in no fixed order; within each
		// group the list is sorted in place before it is written.
		for (Map.Entry<Integer, List<ContentAssistEntryPair>> entry : this.noMatchEntries.entrySet()) {
			Collections.sort(entry.getValue());
			for (ContentAssistEntryPair xpl : entry.getValue()) {
				this.fullWriter.append(xpl.toCsvLine());
				this.maskedWriter.append(xpl.toMaskedCsvLine(true));
			}
		}
		this.fullWriter.append(StringUtils.repeat("\n", 10));
		this.maskedWriter.append(StringUtils.repeat("\n", 10));

		this.fullWriter.append(DIFFICULT_HEADER);
		this.maskedWriter.append(DIFFICULT_HEADER);
		// Each set is already sorted, so pairs within a group come out in natural order without a
		// sort step.
		for (Map.Entry<Integer, TreeSet<ContentAssistEntryPair>> entry : this.difficultEntries.entrySet()) {
			for (ContentAssistEntryPair xpl : entry.getValue()) {
				this.fullWriter.append(xpl.toCsvLine());
				this.maskedWriter.append(xpl.toMaskedCsvLine(true));
			}
		}
		this.fullWriter.append(StringUtils.repeat("\n", 10));
		this.maskedWriter.append(StringUtils.repeat("\n", 10));

		// Both writers are flushed here but are not closed.
		this.fullWriter.flush();
		this.maskedWriter.flush();
	}

	@Override
	public void clear() {
		// The counter is reset along with the map, so the MAX_ENTRIES check starts again from
		// zero.
		this.entriesByScore.clear();
		this.entryCount = 0;
		this.noMatchEntries.clear();
		this.difficultEntries.clear();
	}

}
