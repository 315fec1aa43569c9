/*
 * Maps a line-based Myers diff from java-diff-utils onto editor offsets for the preprocessing diff
 * model. Both methods split the wrapper's two documents into lines, diff them, and turn each
 * delta's line range into character offsets with DiffAlgorithmUtils.computeRange. The incremental
 * pass yields DiffRegion entries in current-document offsets with a shift from computeShift. The
 * full pass yields PreprocMacro entries that pair a previous-document range with replacement text
 * from the current document. Any exception is logged and gives an empty list.
 */
package ro.evvono.dvt.model.preproc;

import static ro.evvono.dvt.model.preproc.DiffAlgorithmUtils.computeRange;
import static ro.evvono.dvt.model.preproc.DiffAlgorithmUtils.computeShift;

import com.github.difflib.DiffUtils;
import com.github.difflib.algorithm.myers.MeyersDiffWithLinearSpace;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.DeleteDelta;
import com.github.difflib.patch.InsertDelta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.model.preproc.DiffAlgorithmUtils.DiffPosition;
import ro.evvono.dvt.model.preproc.DiffAlgorithmUtils.NonEmptyContentWrapper;
import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public enum DifflibDiffAlgorithm implements IDiffAlgorithm {

	INSTANCE;

	@Override
	public List<DiffRegion> computeIncrementalDiff(PreprocDiffWrapper diffModel,
			IProgressMonitor monitor) throws BadLocationException {

		try {
			String eolChar = DVTStringUtil.lineSeparator;

			List<DiffRegion> diffRegionList = new ArrayList<DiffRegion>();
			int nrLines = diffModel.getDocument().getNumberOfLines();

			// Splitting with a negative limit keeps trailing empty strings, so a text ending in a
			// line separator still gets a final empty line.
			List<String> prevLines = Arrays.asList(diffModel.getPreviousDocument()
					.get().split(eolChar, -1));
			List<String> newLines = Arrays.asList(diffModel.getDocument().get()
					.split(eolChar, -1));

			// The current document is the diff source and the previous one the target, so
			// getSource describes current lines and getTarget the matching previous lines.
			List<?> deltas = DiffUtils.diff(newLines, prevLines,
					new MeyersDiffWithLinearSpace()).getDeltas();
			// TODO catch cancel
			if (deltas.isEmpty()) {
				return Collections.emptyList();
			}

			for (AbstractDelta<String> d : (List<AbstractDelta<String>>) deltas) {
				// first line of the delta in the current document
				int sPosition = d.getSource().getPosition();
				// nr of lines of the delta in the current document
				int sSize = d.getSource().size();

				// A delta at the end of the source list can report a position equal to the line
				// count; it is pulled back to the last line, so with 10 lines position 10 becomes
				// 9.
				if (sPosition >= nrLines) {
					sPosition = nrLines - 1;
				}

				DiffPosition curPositions = computeRange(sPosition, sSize,
						diffModel.getDocument(), null);
				int curStartIndex = curPositions.getStart();

				int curEndIndex = curPositions.getEnd();

				// previous document positions
				DiffPosition prevPositions = computeRange(d.getTarget()
						.getPosition(), d.getTarget().size(),
						diffModel.getPreviousDocument(), null);
				int prevStartIndex = prevPositions.getStart();
				int prevEndIndex = prevPositions.getEnd();

				// now compute shift
				int shift = computeShift(curStartIndex, curEndIndex, prevStartIndex,
						prevEndIndex);
				// DiffRegion gets an inclusive end: a non-empty range 40 to 52 becomes 40..51,
				// while an empty range keeps end equal to start.
				int end = (curEndIndex == curStartIndex) ? curStartIndex
						: curEndIndex - 1;
				diffRegionList.add(new DiffRegion(curStartIndex, end, shift));
			}

			return diffRegionList;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return Collections.emptyList();
	}

	@Override
	public List<PreprocMacro> computeFullDiff(PreprocDiffWrapper diffModel,
			IProgressMonitor monitor) throws BadLocationException {

		try {
			List<PreprocMacro> resultList = new ArrayList<PreprocMacro>();

			// from which the macro is formed
			NonEmptyContentWrapper prevDocData = DiffAlgorithmUtils
					.wrapLines(diffModel.getPreviousDocument().get());
			List<String> prevLines = prevDocData.getLines();
			int prevSz = prevDocData.getCount();

			// document that is entitled to be the replacement text for the newly
			// computed macro
			NonEmptyContentWrapper currentDocData = DiffAlgorithmUtils
					.wrapLines(diffModel.getCurrentDocument().get());
			List<String> currentLines = currentDocData.getLines();
			int currentSz = currentDocData.getCount();

			// Cancellation is checked before the diff and again per delta; a cancelled run drops
			// macros already built and returns an empty list.
			if (monitor.isCanceled()) {
				return Collections.emptyList();
			}

			// Here the previous document is the source and the current one the target, the reverse
			// of computeIncrementalDiff, so getTarget gives replacement lines and getSource the
			// replaced lines.
			List<?> deltas = DiffUtils.diff(prevLines, currentLines,
					new MeyersDiffWithLinearSpace()).getDeltas();

			if (deltas.isEmpty()) {
				// TODO set current Data on macro ?
				return Collections.emptyList();
			}

			AbstractDelta<String> previousDelta = null;
			for (AbstractDelta<String> d : (List<AbstractDelta<String>>) deltas) {
				int currentPosition = d.getTarget().getPosition();

				if (currentPosition >= currentSz) {
					currentPosition = currentSz - 1;
				}
				DiffPosition dp = computeRange(currentPosition, d.getTarget().size(),
						diffModel.getCurrentDocument(), currentDocData.getLineMap());

				int replacementStartIndex = dp.getStart();
				int replacementEndIndex = dp.getEnd();

				String replacementText = diffModel.getCurrentDocument().get(
						replacementStartIndex, replacementEndIndex - replacementStartIndex);
				if (replacementText == null) {
					continue;
				}

				if (monitor.isCanceled()) {
					return Collections.emptyList();
				}

				int pStartPosition = d.getSource().getPosition();

				if (pStartPosition >= prevSz) {
					pStartPosition = prevSz - 1;
				}
				dp = computeRange(pStartPosition, d.getSource().size(),
						diffModel.getPreviousDocument(), prevDocData.getLineMap());

				int pStartIndex = dp.getStart();
				int pEndIndex = dp.getEnd();

				// A delete right after an insert, whose previous-document start equals the last
				// macro's, takes over that macro's replacement text and the insert's macro is
				// removed, so both changes become one macro over the deleted range.
				if (d instanceof DeleteDelta && previousDelta != null
						&& previousDelta instanceof InsertDelta) {
					PreprocMacro lastMacro = resultList.get(resultList.size() - 1);
					if (lastMacro.getPStartOffset() == pStartIndex) {
						replacementText = lastMacro.getReplacement();
						resultList.remove(resultList.size() - 1);
					}
				}
				resultList.add(new PreprocMacro(pStartIndex, pEndIndex,
						replacementText, replacementStartIndex, replacementEndIndex));
				previousDelta = d;
			}

			return resultList;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return Collections.emptyList();
	}
}
