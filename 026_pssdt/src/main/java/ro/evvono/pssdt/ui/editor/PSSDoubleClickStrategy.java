/*
 * Decides what a double click selects in the PSS editor. It first tries the text between matching
 * brackets, then the word at the caret. It widens that word to a whole folding block when the word
 * is a block's start or end marker, and falls back to a whitespace run when nothing else was
 * found. Any exception is logged instead of propagated.
 */
package ro.evvono.pssdt.ui.editor;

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

public class PSSDoubleClickStrategy implements ITextDoubleClickStrategy {

	private ICharacterPairMatcher fPairMatcher;

	public PSSDoubleClickStrategy(ICharacterPairMatcher pairMatcher) {
		fPairMatcher = pairMatcher;
	}

	@Override
	public void doubleClicked(ITextViewer textViewer) {
		try {
			int offset = textViewer.getSelectedRange().x;
			if (offset < 0) {
				return;
			}

			// Without a pair matcher nothing is selected at all, not even the word.
			if (fPairMatcher == null) {
				return;
			}

			IDocument document = textViewer.getDocument();

			// selects everything between brackets if the cursor is close
			IRegion region = fPairMatcher.match(document, offset);
			// The matched region includes both brackets, so one character is trimmed from each
			// end: offset 10, length 6 for "(abcd)" selects offset 11, length 4. Requiring a
			// length of at least 2 keeps the result non-negative.
			if ((region != null) && (region.getLength() >= 2)) {
				textViewer.setSelectedRange(region.getOffset() + 1, region.getLength() - 2);
				return;
			}

			region = PSSWordFinder.getDefault().getWordAtOffset(document, offset, true);
			// A word region of offset 0 and length 0 is treated as no word and replaced by an
			// empty region at the caret.
			if ((region.getLength() == 0) && (region.getOffset() == 0)) {
				region = new Region(offset, 0);
			}

			// select 'hierarchy'
			if (document.containsPositionCategory("__dvt_folding_position")) {
				Position[] subFoldingPositions = document.getPositions("__dvt_folding_position");
				if (subFoldingPositions != null) {
					for (int i = 0; i < subFoldingPositions.length; i++) {
						Position position = subFoldingPositions[i];
						// Picks a folding position that passes isContainedIn for the word region
						// and whose successor either does not, has zero length or does not exist.
						if (((DVTFoldingPosition)position).isContainedIn(region.getOffset(), region.getLength())
								&& ((i + 1 >= subFoldingPositions.length)
								 || !(((DVTFoldingPosition)subFoldingPositions[i + 1]).isContainedIn(region.getOffset(), region.getLength()))
								 || (((DVTFoldingPosition)subFoldingPositions[i + 1]).length == 0))) {
							if (((DVTFoldingPosition)position).getSubType() == DVTFoldingPosition.SubType.START) {
								DVTFoldingPosition.Type lookFor = ((DVTFoldingPosition)position).getType();
								int count = 1;
								// Scans forward over positions of the same type, counting START as
								// +1 and END as -1. Example: START at 100, START at 150, END at
								// 200 and END at 250 give 1, 2, 1, 0, so the selection runs from
								// the word start through offset 250 inclusive.
								for (int j = i + 1; j < subFoldingPositions.length; j++) {
									position = subFoldingPositions[j];
									if (((DVTFoldingPosition)position).getType() == lookFor) {
										if (((DVTFoldingPosition)position).getSubType() == DVTFoldingPosition.SubType.END) {
											count--;
											if (count == 0) {
												region = new Region(region.getOffset(), position.getOffset() - region.getOffset() + 1);
												break;
											}
										} else if (((DVTFoldingPosition)position).getSubType() == DVTFoldingPosition.SubType.START) {
											count++;
										}
									}
								}
								// Scanning stops after the first qualifying marker even if no
								// partner was found, which leaves the word selected.
								break;
							} else if (((DVTFoldingPosition)position).getSubType() == DVTFoldingPosition.SubType.END) {
								DVTFoldingPosition.Type lookFor = ((DVTFoldingPosition)position).getType();
								// The backward scan starts at -1, with END as -1 and START as +1.
								// A START that brings the count to 0 is accepted only if its data
								// is not ELSEIF; the selection then runs from that START to the
								// end of the word.
								int count = -1;
								for (int j = i - 1; j >= 0; j--) {
									position = subFoldingPositions[j];
									if (((DVTFoldingPosition)position).getType() == lookFor) {
										if (((DVTFoldingPosition)position).getSubType() == DVTFoldingPosition.SubType.END) {
											count--;
										} else if (((DVTFoldingPosition)position).getSubType() == DVTFoldingPosition.SubType.START) {
											count++;
											if ((count == 0) && (((DVTFoldingPosition)position).getData() != DVTFoldingPosition.ELSEIF)) {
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

			if (region.getLength() != 0) {
				textViewer.setSelectedRange(region.getOffset(), region.getLength());
			} else {
				// With an empty region, a caret on whitespace selects the surrounding whitespace
				// block; otherwise the selection is left as it was.
				char c = TextUtils.getCharAt(document, offset);
				if (Character.isWhitespace(c)) {
					region = DVTDocumentCommon.getWhitespaceBlockAtOffset(document, offset);
					textViewer.setSelectedRange(region.getOffset(), region.getLength());
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
