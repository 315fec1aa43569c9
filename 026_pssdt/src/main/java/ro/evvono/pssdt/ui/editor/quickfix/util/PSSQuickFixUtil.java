package ro.evvono.pssdt.ui.editor.quickfix.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.pssdt.ui.editor.quickfix.quickfixes.DeprecatedPkgRemoveQuickFix;
import ro.evvono.pssdt.ui.editor.quickfix.quickfixes.DeprecatedPkgReplaceQuickFix;
import ro.evvono.pssdt.ui.editor.quickfix.quickfixes.LibraryClauseRemoveQuickFix;

/**
 * The PSS quick fixes of a problem kind, and text helpers of the quick fixes: finding a keyword or
 * separator around the problem and the linked regions of the words a quick fix inserts.
 */
public class PSSQuickFixUtil {

	private PSSQuickFixUtil() {
	}

	/**
	 * Adds to resultList the quick fixes of the problem kind (the marker's QUICKFIX_KIND) and returns
	 * it; a kind without PSS quick fixes adds nothing.
	 */
	public static List<ICompletionProposal> getProposalsByKind(int kind, boolean isHierarchical, IMarker marker,
			ITextViewer viewer, IRfScopeElement scope, int offset, Position position, String elementName,
			List<ICompletionProposal> resultList, boolean allowOtherFileSearch) {
		try {
			AbstractQuickFix quickFix;
			// Only kinds 6, 7 and 8 have PSS quick fixes; any other kind returns the list
			// unchanged.
			switch (kind) {
			case 6:
				quickFix = new DeprecatedPkgReplaceQuickFix(marker, viewer);
				break;
			case 7:
				quickFix = new DeprecatedPkgRemoveQuickFix(marker, viewer);
				break;
			case 8:
				quickFix = new LibraryClauseRemoveQuickFix(marker, viewer);
				break;
			default:
				return resultList;
			}
			// A scope that is not an IRfDefElement fails here and is logged, and nothing is added
			// to the list.
			quickFix.initialize(kind, position, (IRfDefElement) scope, elementName);
			resultList.add(quickFix);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return resultList;
	}

	/**
	 * Searches the document backward, from endOffset down to startLimit, for the text.
	 *
	 * @return the offset where the last occurrence of the text in the range starts, or -1 when
	 *         there is none
	 */
	public static int getBackwardOffsetFor(IDocument document, String text, int startLimit, int endOffset,
			boolean wholeWord, boolean caseSensitive) {
		try {
			int start = Math.max(0, startLimit);
			int end = Math.min(document.getLength(), endOffset);
			// Covers both a range shorter than the text and endOffset before startLimit.
			if (end - start < text.length()) {
				return -1;
			}
			String range = document.get(start, end - start);
			String searched = caseSensitive ? text : text.toLowerCase();
			if (!caseSensitive) {
				range = range.toLowerCase();
			}
			int index = range.lastIndexOf(searched);
			while (index >= 0) {
				if (!wholeWord || isWholeWord(range, index, searched.length())) {
					// The index is relative to the range, so start is added back to give a
					// document offset.
					return start + index;
				}
				// Stepping back one character lets overlapping earlier occurrences be found; at
				// index 0 the search returns -1 and the loop ends.
				index = range.lastIndexOf(searched, index - 1);
			}
		} catch (BadLocationException e) {
			// the range lies outside the document: nothing found
		}
		return -1;
	}

	/**
	 * Searches the document forward, from startOffset up to endLimit, for the text.
	 *
	 * @return the offset just after the first occurrence of the text in the range, or -1 when there
	 *         is none
	 */
	public static int getForwardOffsetFor(IDocument document, String text, int startOffset, int endLimit,
			boolean caseSensitive) {
		try {
			int start = Math.max(0, startOffset);
			int end = Math.min(document.getLength(), endLimit);
			if (end - start < text.length()) {
				return -1;
			}
			String range = document.get(start, end - start);
			// Unlike the backward search, there is no whole-word option, so ";" inside a longer
			// token still matches.
			int index = caseSensitive ? range.indexOf(text) : range.toLowerCase().indexOf(text.toLowerCase());
			if (index >= 0) {
				// Example: range start 100 and ";" at index 5 return 106, the offset just past the
				// match.
				return start + index + text.length();
			}
		} catch (BadLocationException e) {
			// the range lies outside the document: nothing found
		}
		return -1;
	}

	/**
	 * Each whole-word occurrence of the word in the text becomes a region at the document offset of
	 * the text plus its index in the text.
	 */
	public static List<IRegion> computeLinkedRegionsForWord(String text, String word, int textOffset) {
		List<IRegion> regions = new ArrayList<>();
		if (text == null || word == null || word.isEmpty()) {
			return regions;
		}
		int index = text.indexOf(word);
		while (index >= 0) {
			if (isWholeWord(text, index, word.length())) {
				regions.add(new Region(textOffset + index, word.length()));
			}
			// The search resumes after the whole word, so overlapping occurrences are skipped:
			// "aa" in "aaa" is found only at 0.
			index = text.indexOf(word, index + word.length());
		}
		return regions;
	}

	private static boolean isWholeWord(String text, int index, int length) {
		// Word boundaries follow Java identifier characters: "use" inside "reuse" or "use_1" is
		// not a whole word.
		boolean startsWord = index == 0 || !Character.isJavaIdentifierPart(text.charAt(index - 1));
		int end = index + length;
		boolean endsWord = end >= text.length() || !Character.isJavaIdentifierPart(text.charAt(end));
		return startsWord && endsWord;
	}
}
