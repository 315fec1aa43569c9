/*
 * Picks the text to select when the user double-clicks in the VHDL editor. It first asks the pair
 * matcher for a bracket pair at the caret and selects what lies between the brackets. Failing
 * that, it looks for a matching begin/end folding region and selects it, or selects the
 * surrounding whitespace block when that region is empty and the caret is on whitespace.
 * Exceptions are logged rather than thrown.
 */
package ro.evvono.vhdldt.ui.editor;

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
 * The implementation of <code>ITextDoubleClickStrategy</code> for VHDL.
 *
 */
public class VhdlDoubleClickStrategy implements ITextDoubleClickStrategy {

    /**
     * When null, double-clicks do nothing at all.
     */
    private ICharacterPairMatcher fPairMatcher;

    public VhdlDoubleClickStrategy(ICharacterPairMatcher pairMatcher) {
        fPairMatcher = pairMatcher;
    }

    /*
     * @see
     * org.eclipse.jface.text.ITextDoubleClickStrategy#doubleClicked(org.eclipse.jface.text.ITextViewer)
     */
    @Override
    public void doubleClicked(ITextViewer textViewer) {
        try {
            int offset = textViewer.getSelectedRange().x;
            // A negative start offset means there is no usable caret position.
            if (offset < 0) {
                return;
            }

            if (fPairMatcher == null) {
                return;
            }
            IDocument doc = textViewer.getDocument();
            IRegion region = fPairMatcher.match(doc, offset);
            // For a matched region at offset 10 with length 6 covering "(abcd)", the selection
            // becomes offset 11 with length 4, leaving out both brackets; requiring length of at
            // least 2 keeps the new length from going negative.
            if (region != null && region.getLength() >= 2) {
                textViewer.setSelectedRange(region.getOffset() + 1, region.getLength() - 2);
                return;
            }

            // Reached only when no bracket pair of length 2 or more matched.
            MatchBeginEndPositionInfo matchingBeginEndRegionInfo = DVTDocumentUtils.findMatchingFoldingWithBegin(offset,
                    doc, VhdlWordFinder.getInstance(), true);
            if (matchingBeginEndRegionInfo != null) {
                region = matchingBeginEndRegionInfo.getRegion();
                if (region.getLength() != 0) {
                    textViewer.setSelectedRange(region.getOffset(), region.getLength());
                } else {
                    // If the caret character is not whitespace, the selection is left unchanged.
                    char c = TextUtils.getCharAt(doc, offset);
                    if (Character.isWhitespace(c)) {
                        region = DVTDocumentCommon.getWhitespaceBlockAtOffset(doc, offset);
                        textViewer.setSelectedRange(region.getOffset(), region.getLength());
                    }
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
}
