/*
 * Finds the bounds of an inline macro expansion around an offset. scan resets the shared fields
 * and reads the @-word at the offset. For the inline-start marker it walks the document's
 * "__dvt_macro_position" positions to find the start at that word, the ORIGINAL position right
 * after it, and the END that closes it past any nested pairs. Line arithmetic on these three
 * positions gives the offsets stored in an Expansion. The fields hold only the current scan's
 * state, so one instance must not serve overlapping scans.
 */
package ro.evvono.edt.base.ui.macroexpansion;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.EWordFinder;

/**
 * To scan for macro expansions.
 */
public class MacroExpansionScanner {

	String macroName;

	int macroStart;

	Position startPosition;

	Position originalPosition;

	Position endPosition;

	boolean nested;

	private Position[] positions;

  private IDocument document;

	/**
	 * Returns the Expansion from createBroken when no word is found or the word is not the marker,
	 * and the one from createIllegal when the positions are inconsistent or a start, original or
	 * end is missing. It returns null after any exception, which is logged.
	 */
	public Expansion scan(IDocument document, int offset) {
	  reset();
	  this.document = document;
		try {
			readMacroAt(document, offset);
			if (macroName == null)
				return Expansion.createBroken();
			if (macroName.equals("@DVT_EXPAND_MACRO_INLINE_START")) {
				positions = document.getPositions("__dvt_macro_position");
				if (!checkPositions()) {
					return Expansion.createIllegal();
				}
				boolean missing = true;
				// search for start
				int i = 0;
				// Only the first position whose offset equals the word start is taken; if the next
				// one is not an ORIGINAL expansion position, missing stays true and the scan
				// fails. On a match, i moves past both, so the end search begins after the
				// original.
				for (; i < positions.length; i++) {
					if (positions[i].getOffset() == macroStart) {
						// candidate start
						startPosition = positions[i];
						if (positions.length > i+1 && ((DVTFoldingPosition) positions[i+1]).getType() == DVTFoldingPosition.Type.MACRO_EXPANSION &&
								((DVTFoldingPosition) positions[i+1]).getSubType() == DVTFoldingPosition.SubType.ORIGINAL) {
							originalPosition = positions[i+1];
							i += 2;
							missing = false;
						}
						break;
					}
				}
				if (missing)
					return Expansion.createIllegal();
				// check for nested/end
				missing = true;
				// Each inner START raises the level and each END at a positive level lowers it, so
				// the first END at level zero closes the outer expansion. For START, ORIGINAL,
				// START, ORIGINAL, END, END, the inner END drops the level from 1 to 0 and the
				// last END is taken, with nested set.
				int nestLevel = 0;
				for (; i < positions.length; i++) {
          if (((DVTFoldingPosition) positions[i]).getType() == DVTFoldingPosition.Type.MACRO_EXPANSION &&
              ((DVTFoldingPosition) positions[i]).getSubType() == DVTFoldingPosition.SubType.START) {
						nestLevel++;
						nested = true;
					} else if (((DVTFoldingPosition) positions[i]).getType() == DVTFoldingPosition.Type.MACRO_EXPANSION &&
						((DVTFoldingPosition) positions[i]).getSubType() == DVTFoldingPosition.SubType.END) {
						if (nestLevel == 0) {
							missing = false;
							endPosition = positions[i];
							break;
						} else
							nestLevel--;
					}
				}
				if (missing)
					return Expansion.createIllegal();
				int startMacroLine = document.getLineOfOffset(startPosition.offset);
				int originalMacroLine = document.getLineOfOffset(originalPosition.offset);
				int endMacroLine = document.getLineOfOffset(endPosition.offset);

				// End is the end of the END position's line, including its delimiter. The original
				// range runs from the start of the line after the start position to the end of the
				// line before the original position, without its delimiter: if that line starts at
				// 10 and is 6 long with a one-character delimiter, the original end is 15.
				return new Expansion(nested, Math.max(0, findExpansionStart(startPosition.offset)),
					document.getLineOffset(endMacroLine) + document.getLineLength(endMacroLine),
					document.getLineOffset(startMacroLine +1),
					document.getLineOffset(originalMacroLine - 1) + document.getLineLength(originalMacroLine - 1) -
						document.getLineDelimiter(originalMacroLine - 1).length());
			} else {
				return Expansion.createBroken();
			}
		} catch (Exception e) {
		  DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Finds the nearest expansion start point. 
	 * @param startOffset The position <code>offset</code>
	 * @return The expansion start offset
	 */
	private int findExpansionStart(int startOffset) {	  
	  int offset = startOffset;
	  try {
      // Begins one character before the partition holding startOffset and skips spaces and tabs
      // without crossing a line delimiter. A delimiter in the default content partition gives its
      // own offset; otherwise lineStart is returned. On an exception, offset keeps its last value,
      // which may be -1, and scan clamps it to 0.
      offset = RfUtils.getTypedRegion(document, startOffset).getOffset() - 1;
      DVTCharacterScanner scanner = new DVTCharacterScanner(20, document, offset, false);
      char c;
      do {
        c =  (char)scanner.read();
      } while (Character.isWhitespace(c) && c != '\r' && c != '\n');
      int lineStart = scanner.getOffset() + 1;
      if (c == '\n') {
        // A \n followed by \r is taken as one delimiter; any other character read after \n is
        // pushed back.
        if ((c = (char) scanner.read()) != '\r')
          scanner.unread();
        offset = scanner.getOffset(); // first character of the line delimiter
      } else if (c == '\r') {
        offset = scanner.getOffset(); // first character of the line delimiter
      }
      // check whether the line delimiter lies in the default partition
      ITypedRegion em = RfUtils.getTypedRegion(document, offset);
      if (em != null && em.getType().equals("__dftl_partition_content_type")) {
        return offset;
      }
      return lineStart;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return offset;
  }

  private void reset() {
    document = null;
    startPosition = null;
    originalPosition = null;
    endPosition = null;
    nested = false;
    positions = null;
  }

  private void readMacroAt(IDocument document, int offset) throws BadLocationException {
		macroStart = -1;
		macroName = null;
		IRegion reg = EWordFinder.getInstance().findWordRegion(document, offset, "@");
		// A word at offset 0 is treated like no word, so macroName stays null.
		if (reg.getOffset() > 0) {
			macroStart = reg.getOffset();
			macroName = document.get(reg.getOffset(), reg.getLength());
		}
	}

	private boolean checkPositions() {
		// Passes only when the position count is a multiple of three and the START, ORIGINAL and
		// END expansion counts are equal; other positions add to the length but to no count. Six
		// positions with two of each type pass.
		if (positions.length % 3 != 0)
			return false;
		int countStart = 0, countEnd = 0, countOriginal = 0;
		for (Position pos : positions) {
			if (pos instanceof DVTFoldingPosition &&
					((DVTFoldingPosition) pos).getType() == DVTFoldingPosition.Type.MACRO_EXPANSION) {
				DVTFoldingPosition.SubType subType = ((DVTFoldingPosition) pos).getSubType();
				if (subType == DVTFoldingPosition.SubType.START)
					countStart++;
				else if (subType == DVTFoldingPosition.SubType.ORIGINAL)
					countOriginal++;
				else if (subType == DVTFoldingPosition.SubType.END)
					countEnd++;
			}
		}
		if (countStart == countOriginal && countOriginal == countEnd)
			return true;
		return false;
	}

	/**
	 * Holds the result of scan: the expansion range, the original-text range and the flags. The
	 * no-argument constructor leaves all offsets at 0 and all flags false, and each factory sets
	 * one flag.
	 */
	public static class Expansion {
		boolean fIllegal, fBroken;
		boolean fNested;
		int fStartOffset;
		int fEndOffset;
		int fOriginalStartOffset;
		int fOriginalEndOffset;

		/**
		 * @param nested
		 *            <code>true</code> if there are nested macro expansions.
		 * @param startOffset
		 * @param endOffset
		 * @param originalStartOffset
		 * @param originalEndOffset
		 */
		public Expansion(boolean nested, int startOffset, int endOffset, int originalStartOffset,
				int originalEndOffset) {
			super();
			this.fNested = nested;
			this.fStartOffset = startOffset;
			this.fEndOffset = endOffset;
			this.fOriginalStartOffset = originalStartOffset;
			this.fOriginalEndOffset = originalEndOffset;
		}

		public Expansion() {
		}

		static Expansion createIllegal() {
			Expansion e = new Expansion();
			e.setBroken(true);
			return e;
		}

		static Expansion createBroken() {
			Expansion e = new Expansion();
			e.setIllegal(true);
			return e;
		}

		public boolean isNested() {
			return fNested;
		}

		public void setNested(boolean nested) {
			this.fNested = nested;
		}

		public int getOriginalStartOffset() {
			return fOriginalStartOffset;
		}

		public void setOriginalStartOffset(int originalStartOffset) {
			this.fOriginalStartOffset = originalStartOffset;
		}

		public int getOriginalEndOffset() {
			return fOriginalEndOffset;
		}

		public void setOriginalEndOffset(int originalEndOffset) {
			this.fOriginalEndOffset = originalEndOffset;
		}

		public int getStartOffset() {
			return fStartOffset;
		}

		public void setStartOffset(int startOffset) {
			this.fStartOffset = startOffset;
		}

		public int getEndOffset() {
			return fEndOffset;
		}

		public void setEndOffset(int endOffset) {
			this.fEndOffset = endOffset;
		}

		public boolean isBroken() {
			return fBroken;
		}

		public void setBroken(boolean broken) {
			this.fBroken = broken;
		}

		public boolean isIllegal() {
			return fIllegal;
		}

		public void setIllegal(boolean illegal) {
			this.fIllegal = illegal;
		}

		@Override
		public String toString() {
			return new StringBuilder("Expansion [").append("fIllegal=").append(fIllegal).append(", fBroken=")
					.append(fBroken).append(", fNested=").append(fNested).append(", fStartOffset=").append(fStartOffset)
					.append(", fEndOffset=").append(fEndOffset).append(", fOriginalStartOffset=")
					.append(fOriginalStartOffset).append(", fOriginalEndOffset=").append(fOriginalEndOffset).append("]")
					.toString();
		}

	}

}
