package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.MatchBeginEndPositionInfo;

/**
 * Double click strategy that selects the text between matching pair
 * characters, or else the matching begin/end block around the clicked offset.
 */

public class VlogDoubleClickStrategy implements ITextDoubleClickStrategy {
	private ICharacterPairMatcher fPairMatcher;

	public VlogDoubleClickStrategy(ICharacterPairMatcher pairMatcher) {
		fPairMatcher = pairMatcher;
	}

	@Override
	public void doubleClicked(ITextViewer textViewer) {
		try {
			int offset = textViewer.getSelectedRange().x;

			// A negative offset means there is no valid caret position.
			if (offset < 0) {
				return;
			}

			if (fPairMatcher == null) {
				return;
			}

			IDocument document = textViewer.getDocument();
			IRegion region = fPairMatcher.match(document, offset);
			// A region of at least 2 holds both pair characters; trimming one from each end
			// selects the inner text, so "(ab)" at offset 5 selects offset 6, length 2.
			if (region != null && region.getLength() >= 2) { // select the content
																// between the
																// matching pair,
																// without the pair
																// itself
				textViewer.setSelectedRange(region.getOffset() + 1, region.getLength() - 2);
				return;
			}

			// so here if the clicked word isn't surrounded between (), we will
			// select to the begin('(', '{', '[') and
			// closest to our word position, or to the closest ('(', '{', '[')
			// ending
			MatchBeginEndPositionInfo matchingBeginEndRegionInfo = DVTDocumentUtils.findMatchingFolding(offset,
					document, VlogWordFinder.getInstance());
			if (matchingBeginEndRegionInfo != null) {
				region = matchingBeginEndRegionInfo.getRegion();
				// An empty block region falls through to whitespace handling instead of selecting
				// nothing.
				if (region.getLength() != 0) {
					textViewer.setSelectedRange(region.getOffset(), region.getLength());
					return;
				}
				// daca am dat dublu click pe spatiu
				char c = TextUtils.getCharAt(document, offset);
				if (Character.isWhitespace(c)) { // we've clicked the
													// whitespaces before,
													// between or after
													// words. The default
													// double click, will
													// select either the
													// closest whole word
													// at the left, or at
													// the right
					region = DVTDocumentCommon.getWhitespaceBlockAtOffset(document, offset);
					textViewer.setSelectedRange(region.getOffset(), region.getLength());
				}
				return;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
