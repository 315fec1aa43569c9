/*
 * Picks what a double click selects: if the pair matcher finds a pair of length two or more at the
 * caret, only the text between the pair is selected; otherwise the word region at the caret is
 * selected, or the whole whitespace block when there is no word and the caret is on whitespace.
 */
package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;

/**
 * Needed implementation of {@link ITextDoubleClickStrategy}.
 */
public class EDoubleClickStrategy implements ITextDoubleClickStrategy {
	
	private ICharacterPairMatcher fPairMatcher;

	/**
	 * EDoubleClickStrategy contructor.
	 * 
	 * @param pairMatcher the pair matcher to use
	 */
	public EDoubleClickStrategy(ICharacterPairMatcher pairMatcher) {
		fPairMatcher= pairMatcher;
	}
	
	/**
	 * Needed implementation of {@link ITextDoubleClickStrategy#doubleClicked(ITextViewer)}.
	 */
	public void doubleClicked(ITextViewer textViewer) {
		
		int offset= textViewer.getSelectedRange().x;
		IRegion region;
		
		if (offset < 0)
			return;
		
		// Without a matcher, word selection is skipped as well.
		if (fPairMatcher == null)
			return;
		
		IDocument document= textViewer.getDocument();
		
		
		region= fPairMatcher.match(document, offset);
		if (region != null && region.getLength() >= 2) {
			// A match at offset 10 with length 6 selects offset 11, length 4, leaving out both
			// pair characters.
			textViewer.setSelectedRange(region.getOffset() + 1, region.getLength() - 2);
			return;
		}
		
		region = EWordFinder.getInstance().findWordRegion(document, offset, true);
		// An empty word region on a non-whitespace character leaves the selection unchanged.
		if (region.getLength() == 0) {
			char ch = TextUtils.getCharAt(document, offset);
			if (Character.isWhitespace(ch)) {
				region = DVTDocumentCommon.getWhitespaceBlockAtOffset(document, offset);
				textViewer.setSelectedRange(region.getOffset(), region.getLength());
			}
		} else {
			textViewer.setSelectedRange(region.getOffset(), region.getLength());
		}
	}

}
