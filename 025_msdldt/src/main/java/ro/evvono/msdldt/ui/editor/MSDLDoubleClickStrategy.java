/*
 * Decides what a double click selects in the MSDL editor. If the pair matcher finds a bracket pair
 * at the caret, only the text between the brackets is selected. Otherwise the word at the caret is
 * found. If that word sits on a folding start or end marker, the selection grows to the matching
 * marker of the same type, counting nested pairs. With no word, a whitespace block under the caret
 * is selected. Any exception is logged instead of being thrown.
 */
package ro.evvono.msdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;

public class MSDLDoubleClickStrategy implements ITextDoubleClickStrategy {

    /** The pair matcher */
    private ICharacterPairMatcher fPairMatcher;

    /**
     * May be null, in which case doubleClicked returns without changing the selection.
     */
    public MSDLDoubleClickStrategy(ICharacterPairMatcher pairMatcher) {
        this.fPairMatcher = pairMatcher;
    }

	/*
	* @see ITextDoubleClickStrategy#doubleClicked(ITextViewer)
	*/
    @Override
	public void doubleClicked(ITextViewer textViewer) {

        try {
            int offset = textViewer.getSelectedRange().x;

            if (offset < 0)
                return;

            if (fPairMatcher == null)
                return;

            IDocument document = textViewer.getDocument();
            IRegion region = fPairMatcher.match(document, offset);

            // The match includes both brackets, so offset+1 and length-2 select only the inside: a
            // pair at offset 10 with length 6 selects offset 11, length 4.
            if (region != null && region.getLength() >= 2)
                textViewer.setSelectedRange(region.getOffset() + 1, region.getLength() - 2);
            else {
                region = MSDLWordFinder.getInstance().findWordRegion(document, offset, true);

                // A region at offset 0 with length 0 is treated as "no word" and replaced by an
                // empty region at the caret.
                if (region.getLength() == 0 && region.getOffset() == 0) {
                    region = new Region(offset, 0);
                }

                if (document.containsPositionCategory("__dvt_folding_position")) {
                    Position[] positions = document.getPositions("__dvt_folding_position");

                    if (positions != null) {
                        for (int i = 0; i < positions.length; i++) {
                            Position position = positions[i];

                            // A folding position is used only if it passes isContainedIn for the
                            // word region and is the last such one: there is no next position, the
                            // next one fails the test, or the next one has zero length.
                            if (((DVTFoldingPosition) position).isContainedIn(region.getOffset(), region.getLength()) &&
                                (i + 1 >= positions.length
                                 || !((DVTFoldingPosition) positions[i + 1]).isContainedIn(region.getOffset(), region.getLength())
                                 || ((DVTFoldingPosition) positions[i + 1]).length == 0)) {

                                // For a start marker, the code scans forward over markers of the
                                // same type. Each start adds 1 and each end subtracts 1, and the
                                // region is extended to the end marker where the count hits 0.
                                // Example: word at 100, nested start at 150, end at 200, end at
                                // 300 gives offset 100, length 201.
                                if (((DVTFoldingPosition) position).getSubType() == DVTFoldingPosition.SubType.START) {
                                    DVTFoldingPosition.Type lookFor = ((DVTFoldingPosition) position).getType();
                                    int nested = 1;

                                    for (int j = i + 1; j < positions.length; j++) {
                                        position = positions[j];

                                        if (((DVTFoldingPosition) position).getType() == lookFor) {
                                            if (((DVTFoldingPosition) position).getSubType() == DVTFoldingPosition.SubType.END) {
                                                nested--;

                                                if (nested == 0) {
                                                    region = new Region(region.getOffset(),
                                                                        position.getOffset() - region.getOffset() + 1);
                                                    break;
                                                }
                                            }
                                            else if (((DVTFoldingPosition) position).getSubType() == DVTFoldingPosition.SubType.START) {
                                                nested++;
                                            }

                                        }
                                    }

                                    // Stops at the first qualifying marker even when no matching
                                    // end exists, leaving the word region as it was.
                                    break;
                                }

                                // For an end marker, the code scans backward from -1, with ends
                                // subtracting and starts adding. The region begins at the start
                                // marker where the count reaches 0. Example: end word at 300 with
                                // length 5 and its start at 100 gives offset 100, length 205.
                                if (((DVTFoldingPosition) position).getSubType() == DVTFoldingPosition.SubType.END) {
                                    DVTFoldingPosition.Type lookFor = ((DVTFoldingPosition) position).getType();
                                    int nested = -1;

                                    for (int j = i - 1; j >= 0; j--) {
                                        position = positions[j];

                                        if (((DVTFoldingPosition) position).getType() == lookFor) {
                                            if (((DVTFoldingPosition) position).getSubType() == DVTFoldingPosition.SubType.END) {
                                                nested--;
                                            }
                                            else if (((DVTFoldingPosition) position).getSubType() == DVTFoldingPosition.SubType.START) {
                                                nested++;

                                                // do not include `elseifs in double click
                                                if (nested == 0 && ((DVTFoldingPosition) position).getData() != DVTFoldingPosition.ELSEIF) {
                                                    region = new Region(position.getOffset(), region.getOffset() - position.getOffset() + region.getLength());
                                                    break;
                                                }
                                            }

                                        }
                                    }

                                    break;
                                }

                            }
                        }
                    }
                }

                // A non-empty region is selected. Otherwise the whitespace block around the caret
                // is selected, but only if the caret character is whitespace. In any other case
                // the selection is left as it was.
                if (region.getLength() != 0)
                    textViewer.setSelectedRange(region.getOffset(), region.getLength());
                else {
                    char ch = TextUtils.getCharAt(document, offset);

                    if (Character.isWhitespace(ch)) {
                        region = DVTDocumentCommon.getWhitespaceBlockAtOffset(document, offset);
                        textViewer.setSelectedRange(region.getOffset(), region.getLength());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a bad document offset, is only logged, so the selection keeps
            // whatever was last set.
            DVTLogger.INSTANCE.logError(e);
        }
	}

}
