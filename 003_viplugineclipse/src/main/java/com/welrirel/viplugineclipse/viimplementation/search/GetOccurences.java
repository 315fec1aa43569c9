/*
 * Collects the regions where a regular expression matches inside a text range. It walks the
 * matches forward with a fresh RegExSearch, whose searchNext repeats the first query. The current
 * layer's document maps each match offset to a line, and unless global is set only the first match
 * on each line is kept. Because the search can wrap back to the start, the loop stops when an
 * offset repeats or a match lies past the range. A match that starts inside a region already kept
 * is dropped.
 */
package com.welrirel.viplugineclipse.viimplementation.search;

import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import java.util.Vector;

public class GetOccurences {

	public static Vector<Region> getAll(final String text, final String match, final boolean global, final Search.CaseSensitive caseSensitive) {
		// entire document
		final Region startingSelection = new Region(0, text.length());
		return get(text, startingSelection, match, global, caseSensitive);
	}

	public static Vector<Region> getInSelection(final String text, final String match, final Region region,
			final boolean global, final Search.CaseSensitive caseInSensitive) {
		return get(text, region, match, global, caseInSensitive);
	}

	private static Vector<Region> get(final String text, final Region startingSelection, final String match,
			final boolean global, final Search.CaseSensitive caseInSensitive) {

		final ViLayer viLayer = ViLayerManager.getInstance().getCurrentLayer();
		final DocumentAdapter analyzer = viLayer.getDocument();

		// -1 matches no real line, so the first in-range match passes the per-line check.
		int lastLineNr = -1;

		final Search search = SearchFactory.getNewRegExpSearch();
		Region foundRegion;
		int cursor;
		final Vector<Integer> locations = new Vector<>();
		final Vector<Region> occurences = new Vector<>();

		// One timestamp for the whole walk lets RegExSearch reuse its compiled pattern across the
		// searchNext calls.
		final long timestamp = System.currentTimeMillis();
		// Starting one before the range offset works because a new forward search begins at
		// startPos + 1. A match at the range start is therefore found; for offset 0, -1 becomes
		// position 0.
		foundRegion = search.search(text, match, Search.Direction.FORWARD, startingSelection.getOffset() - 1,
				caseInSensitive, timestamp);
		while (foundRegion != null) {
			cursor = foundRegion.getOffset();
			// avoid endless loop
			if (isLocationPassed(locations, cursor)) {
				break;
			}
			locations.add(new Integer(cursor));
			// search in selection? (search can be longer than this - ignore occurences
			// outside of our selection)
			if (cursor >= startingSelection.getOffset()
					&& (cursor <= (startingSelection.getOffset() + startingSelection.getLength() - 1))) {
				final int lineNr = analyzer.getLinePosOfOffset(foundRegion.getOffset());
				// lastLineNr changes only when a match is kept. In non-global mode, two matches on
				// the same line keep only the first.
				if ((global || lastLineNr != lineNr) && !isSubSelection(occurences, foundRegion)) {
					occurences.add(foundRegion);
					lastLineNr = lineNr;
				}
			}
			// break, if we stop outside our selection
			if (cursor > (startingSelection.getOffset() + startingSelection.getLength()))
				break;
			// searchNext starts from this match's offset, and the +1 inside search moves past it.
			foundRegion = search.searchNext(text, foundRegion.getOffset(), caseInSensitive, timestamp);
		}
		return occurences;
	}

	private static boolean isLocationPassed(final Vector<Integer> locations, final int foundOffset) {
		for (int i = 0; i < locations.size(); i++) {
			final Integer loc = locations.get(i);
			if (loc.intValue() == foundOffset)
				return true;
		}
		return false;
	}

	private static boolean isSubSelection(final Vector<Region> occurences, final Region selection) {
		for (int i = 0; i < occurences.size(); i++) {
			final Region region = occurences.get(i);
			final int startPos = selection.getOffset();
			// Only the new match's start is tested, against each kept region from its offset up to
			// getOffsetEnd() - 1.
			if ((region.getOffset() <= startPos) && (startPos <= (region.getOffsetEnd() - 1)))
				return true;
		}
		return false;
	}
}
