package ro.evvono.vlogdt.ui.macroexpansion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition.SubType;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition.Type;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;

public enum MacroExpansionScanner {

	INSTANCE;

	private String fPragmaString;
	private int fPragmaStartOffset;
	private IDocument fDocument;
	private Position fStartPosition;
	private Position fOriginalPosition;
	private Position fEndPosition;
	private boolean fNested;
	private Position[] fPositions;

	/**
	 * Compute the inline macro expansion at the given offset, together with
	 * the expansions nested in it, and return them in a list.
	 * 
	 * @param document
	 *            A document
	 * @param offset
	 *            The offset of the expansion pragma
	 * @return A list of the inline macro expansions
	 */
	public List<Expansion> getAllExpansions(IDocument document, int offset) {
		List<Expansion> expansionList = new ArrayList<>();
		computeAllExpansions(document, offset, expansionList);
		return expansionList;
	}

	/**
	 * Compute the inline macro expansion at the given offset, together with
	 * the expansions nested in it, and add them to the given list.
	 * 
	 * @param document
	 *            A document
	 * @param offset
	 *            The offset of the expansion pragma
	 * @param expansionList
	 *            A list that will receive the inline macro expansions
	 */
	public void computeAllExpansions(IDocument document, int offset, List<Expansion> expansionList) {
		Expansion expansion = new Expansion();
		expansionList.add(expansion);
		// Expansion does not override equals, so indexOf matches this exact object, which is the
		// last element just added. Entries appended later by nested calls do not shift i.
		int i = expansionList.indexOf(expansion);
		// All scanner state lives in the single INSTANCE and is shared by every caller, so calls
		// must not overlap. Each call, including the recursive ones below, starts by clearing what
		// the previous call left.
		reset();
		fDocument = document;
		try {
			readPragma(document, offset);
			if (fPragmaString == null || !fPragmaString.equals("@DVT_EXPAND_MACRO_INLINE_START")) {
				expansionList.get(i).setIllegal(true);
				return;
			}
			fPositions = document.getPositions("__dvt_macro_position");
			// For the expansions to be consistent we always have to have a
			// start-original-end triplet of positions
			if (!hasBalancedPositions()) {
				Expansion.createBroken();
				return;
			}
			// Locate the start-original pair corresponding to our starting
			// offset
			int pos = 0;
			boolean broken = true;
			while (pos < fPositions.length) {
				// Locate the start position at our offset
				if (fPositions[pos].getOffset() == fPragmaStartOffset) {
					fStartPosition = fPositions[pos];
					expansionList.get(i).setStartOffset(findExpansionStart(fStartPosition.offset));
					// Check for consecutive original position
					if (fPositions.length > (pos + 1) && ((DVTFoldingPosition) fPositions[pos + 1]).getType() == Type.MACRO_EXPANSION
							&& ((DVTFoldingPosition) fPositions[pos + 1]).getSubType() == SubType.ORIGINAL) {
						fOriginalPosition = fPositions[pos + 1];
						int startLine = fDocument.getLineOfOffset(fStartPosition.offset);
						int originalLine = fDocument.getLineOfOffset(fOriginalPosition.offset);
						expansionList.get(i).setOriginalStartOffset(
								fDocument.getLineOffset(startLine + 1));
						expansionList.get(i).setOriginalEndOffset(
								fDocument.getLineOffset(originalLine - 1)
										+ fDocument.getLineLength(originalLine - 1)
										- fDocument.getLineDelimiter(originalLine - 1).length());
						pos += 2;
						broken = false;
					}
					break;
				}
				pos++;
			}
			// No start position at the pragma offset, or no original position
			// right after it.
			if (broken) {
				Expansion.createBroken();
				return;
			}
			// Process the other embedded start-original-end triplets
			int nestingLevel = 0;
			broken = true;
			for (; pos < fPositions.length; pos++) {
				if (((DVTFoldingPosition) fPositions[pos]).getType() == Type.MACRO_EXPANSION
						&& ((DVTFoldingPosition) fPositions[pos]).getSubType() == SubType.START) {
					// We have a new embedded macro pragma
					nestingLevel++;
					// Analyze the nested macro expansion
					if (nestingLevel < 2) {
						computeAllExpansions(fDocument, fPositions[pos].getOffset() + 1, expansionList);
					}
					fNested = true;
					continue;
				}
				if (((DVTFoldingPosition) fPositions[pos]).getType() == Type.MACRO_EXPANSION
						&& ((DVTFoldingPosition) fPositions[pos]).getSubType() == SubType.END) {
					// An END seen at level 0 closes this expansion; any earlier END only closes a
					// nested START counted above.
					if (nestingLevel == 0) {
						broken = false;
						fEndPosition = fPositions[pos];
						break;
					}
					nestingLevel--;
					continue;
				}
			}
			// We found the existing positions for the macro inline expansion
			// but we could not balance them.
			if (broken) {
				expansionList.get(i).setBroken(true);
			} else {
				int endLine = fDocument.getLineOfOffset(fEndPosition.offset);
				expansionList.get(i).setNested(fNested);
				expansionList.get(i).setEndOffset(
						fDocument.getLineOffset(endLine) + fDocument.getLineLength(endLine));
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the expansion at the specified document offset.
	 * 
	 * @param document
	 *            the document
	 * @param offset
	 *            the offset
	 * @return the expansion, or <code>null</code>
	 */
	public Expansion getExpansion(IDocument document, int offset) {
		reset();

		fDocument = document;
		try {
			readPragma(document, offset);
			if (fPragmaString == null || !fPragmaString.equals("@DVT_EXPAND_MACRO_INLINE_START")) {
				return Expansion.createIllegal();
			}
			fPositions = document.getPositions("__dvt_macro_position");

			// For the expansions to be consistent we always have to have a
			// start-original-end triplet of positions
			if (!hasBalancedPositions())
				return Expansion.createBroken();

			// Locate the start-original pair corresponding to our starting
			// offset
			int pos = 0;
			boolean broken = true;
			while (pos < fPositions.length) {
				// Locate the start position at our offset
				if (fPositions[pos].getOffset() == fPragmaStartOffset) {
					fStartPosition = fPositions[pos];
					// Check for consecutive original position
					if (fPositions.length > (pos + 1) && ((DVTFoldingPosition) fPositions[pos + 1]).getType() == Type.MACRO_EXPANSION
							&& ((DVTFoldingPosition) fPositions[pos + 1]).getSubType() == SubType.ORIGINAL) {
						fOriginalPosition = fPositions[pos + 1];
						pos += 2;
						broken = false;
					}
					break;
				}
				pos++;
			}
			// No start position at the pragma offset, or no original position
			// right after it.
			if (broken)
				return Expansion.createBroken();

			// Process the other embedded start-original-end triplets
			int nestingLevel = 0;
			broken = true;
			while (pos < fPositions.length) {
				if (((DVTFoldingPosition) fPositions[pos]).getType() == Type.MACRO_EXPANSION
						&& ((DVTFoldingPosition) fPositions[pos]).getSubType() == SubType.START) {
					// We have a new embedded macro pragma
					nestingLevel++;
					fNested = true;
				} else if (((DVTFoldingPosition) fPositions[pos]).getType() == Type.MACRO_EXPANSION
						&& ((DVTFoldingPosition) fPositions[pos]).getSubType() == SubType.END) {
					if (nestingLevel == 0) {
						broken = false;
						fEndPosition = fPositions[pos];
						break;
					} else {
						nestingLevel--;
					}
				}
				pos++;
			}
			// We found the existing positions for the macro inline expansion
			// but we could not balance them.
			if (broken)
				return Expansion.createBroken();
			int startLine = fDocument.getLineOfOffset(fStartPosition.offset);
			int originalLine = fDocument.getLineOfOffset(fOriginalPosition.offset);
			int endLine = fDocument.getLineOfOffset(fEndPosition.offset);
			// findExpansionStart can step one character before a partition that starts at offset
			// 0, so the result is clamped to 0.
			return new Expansion(
					fNested,
					Math.max(0, findExpansionStart(fStartPosition.offset)),
					fDocument.getLineOffset(endLine) + fDocument.getLineLength(endLine),
					fDocument.getLineOffset(startLine + 1),
					fDocument.getLineOffset(originalLine - 1)
							+ fDocument.getLineLength(originalLine - 1)
							- fDocument.getLineDelimiter(originalLine - 1).length());
		}

		catch (Exception exception) {
			DVTLogger.INSTANCE.logError(exception);
		}
		return null;
	}

	/**
	 * Walks every triplet from the first position, treating each top-level START as a new
	 * expansion.
	 */
	public void computeAllExpansionsInDocument(IDocument document, List<Expansion> expansionList) {
		fDocument = document;
		try {
			fPositions = document.getPositions("__dvt_macro_position");

			computeAllExpansionsInDocument(document, expansionList, 0, false);
		} catch (BadPositionCategoryException e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * hasNested is cleared first and is set by collectExpansions whenever some expansion contains
	 * another. Valid expansions go to expansionList, and broken or illegal ones go to
	 * invalidExpansionList.
	 */
	public void collectExpansionsForCollapseAll(IDocument document, List<Expansion> expansionList,
			List<Expansion> invalidExpansionList, AtomicBoolean hasNested) {
		fDocument = document;
		try {
			fPositions = document.getPositions("__dvt_macro_position");
			hasNested.set(false);
			collectExpansions(expansionList, invalidExpansionList, 0, false, hasNested);
		} catch (BadPositionCategoryException | BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * startIndexFold must point at a START position. When parentExpansionIsSimple is true, only
	 * that one expansion (and what it nests) is added before returning.
	 */
	public void computeAllExpansionsInDocument(IDocument document, List<Expansion> expansionList,
			int startIndexFold, boolean parentExpansionIsSimple) {
		try {
			fDocument = document;
			fPositions = document.getPositions("__dvt_macro_position");

			// For the expansions to be consistent we always have to have a
			// start-original-end triplet of positions
			if (!hasBalancedPositions()) {
				Expansion.createBroken();
				return;
			}

			// Walk the start-original-end triplets from the given index
			for (int pos = startIndexFold; pos < fPositions.length; pos++) {
				// No position left for the original one
				if (fPositions.length <= pos + 1)
					return;

				Expansion expansion = new Expansion();
				expansionList.add(expansion);
				int i = expansionList.indexOf(expansion);
				// Only the per-expansion positions are cleared here. fDocument and fPositions must
				// stay set, because the loop keeps reading fPositions.
				resetPositions();
				// The start position is at the current index
				fStartPosition = fPositions[pos];
				expansionList.get(i).setStartOffset(findExpansionStart(fStartPosition.offset));
				// Check for consecutive original position
				if (((DVTFoldingPosition) fPositions[pos + 1]).getType() != Type.MACRO_EXPANSION
						|| ((DVTFoldingPosition) fPositions[pos + 1]).getSubType() != SubType.ORIGINAL)
					return;

				fOriginalPosition = fPositions[pos + 1];
				updateExpansion(expansionList, i);
				// This skips START and ORIGINAL; pos now points at the first position that may be
				// a nested START or this expansion's END.
				pos += 2;

				// Process the other embedded start-original-end triplets
				int nestingLevel = 0;
				boolean broken = true;
				while (pos < fPositions.length) {
					if (((DVTFoldingPosition) fPositions[pos]).getType() == Type.MACRO_EXPANSION
							&& ((DVTFoldingPosition) fPositions[pos]).getSubType() == SubType.START) {
						// We have a new embedded macro pragma
						nestingLevel++;
						// Analyze the nested macro expansion
						if (nestingLevel < 2) {
							computeAllExpansionsInDocument(document, expansionList, pos, true);
						}
						fNested = true;
					} else if (((DVTFoldingPosition) fPositions[pos]).getType() == Type.MACRO_EXPANSION
							&& ((DVTFoldingPosition) fPositions[pos]).getSubType() == SubType.END) {
						if (nestingLevel == 0) {
							broken = false;
							fEndPosition = fPositions[pos];
							break;
						} else {
							nestingLevel--;
						}
					}
					pos++;
				}
				// We found the existing positions for the macro inline
				// expansion
				// but we could not balance them.
				if (broken) {
					expansionList.get(i).setBroken(true);
					return;
				} else {
					int endLine = fDocument.getLineOfOffset(fEndPosition.offset);
					expansionList.get(i).setNested(fNested);

					expansionList.get(i).setEndOffset(
							fDocument.getLineOffset(endLine) + fDocument.getLineLength(endLine));
				}

				// A recursive call handles only the single nested expansion
				// it was started for
				if (parentExpansionIsSimple)
					return;
			}
		} catch (BadLocationException | BadPositionCategoryException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/*----------------------------------------------------------*/
	/*-------------------- PRIVATE METHODS ---------------------*/
	/*----------------------------------------------------------*/

	// Returns offset to include white spaces at end of line.
	private int findExpansionStart(int offset) {
		try {
			ITypedRegion region = RfBatchUtils.getPartitionAt(fDocument, offset);
			offset = region.getOffset() - 1;
			DVTCharacterScanner scanner = new DVTCharacterScanner(20, fDocument, offset, false);
			char ch;
			do {
				ch = (char) scanner.read();
			} while (Character.isWhitespace(ch) && ch != '\r' && ch != '\n');
			int line = scanner.getOffset();
			if (ch == '\n') {
				ch = (char) scanner.read();
				if (ch != '\r')
					scanner.unread();
				offset = scanner.getOffset();
			} else if (ch == '\r') {
				offset = scanner.getOffset();
			}
			region = RfBatchUtils.getPartitionAt(fDocument, offset);
			if (region == null) {
				return line;
			}
			String type = region.getType();
			if (type.equals(IDocument.DEFAULT_CONTENT_TYPE)
					|| type.equals("__vlog_escaped_id")) {
				return offset;
			} else {
				return line;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached only after an exception; the value may already be the partition start minus one.
		return offset;
	}

	private void updateExpansion(List<Expansion> expansionList, int i) {
		updateBounds(expansionList.get(i));
	}

	private void updateBounds(Expansion expansion) {
		try {
			int startLine;
			startLine = fDocument.getLineOfOffset(fStartPosition.offset);
			int originalLine = fDocument.getLineOfOffset(fOriginalPosition.offset);
			expansion.setOriginalStartOffset(fDocument.getLineOffset(startLine + 1));
			expansion
					.setOriginalEndOffset(fDocument.getLineOffset(originalLine - 1)
							+ fDocument.getLineLength(originalLine - 1)
							- fDocument.getLineDelimiter(originalLine - 1).length());
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void reset() {
		fDocument = null;
		fStartPosition = null;
		fOriginalPosition = null;
		fEndPosition = null;
		fNested = false;
		fPositions = null;
	}

	private void resetPositions() {
		fStartPosition = null;
		fOriginalPosition = null;
		fEndPosition = null;
		fNested = false;
	}

	private void readPragma(IDocument document, int offset) throws BadLocationException {
		fPragmaStartOffset = -1;
		fPragmaString = null;
		VlogWordFinder wf = VlogWordFinder.getInstance();
		IRegion region = wf.findWordRegion(document, offset, "@");
		if (region.getOffset() > 0) {
			fPragmaStartOffset = region.getOffset();
			fPragmaString = document.get(region.getOffset(), region.getLength());
		}
	}

	/**
	 * Returns the index where scanning stopped. In inner mode (collectInnerExpansion true) this is
	 * the index of the enclosing expansion's END, so the caller can use that position to close its
	 * own expansion. A position that is not START where one is expected marks the expansion
	 * illegal. A missing ORIGINAL or END marks it broken.
	 */
	private int collectExpansions(List<Expansion> collapsibleExpansions,
			List<Expansion> invalidExpansions, int index, boolean collectInnerExpansion,
			AtomicBoolean hasNested) throws BadLocationException {
		Expansion expansion = new MacroExpansionScanner.Expansion();

		Position positionToCheck = null;
		int pos = index;
		while (pos < fPositions.length) {
			if (fPositions[pos] instanceof DVTFoldingPosition
					&& ((DVTFoldingPosition) fPositions[pos]).getType() == Type.MACRO_EXPANSION) {
				Position startPosition = fPositions[pos];
				positionToCheck = startPosition;
				SubType subType = ((DVTFoldingPosition) startPosition).getSubType();
				if (subType != SubType.START) {
					expansion.setIllegal(true);
				} else {
					// Non-macro positions between the markers are skipped. Reaching the array
					// length means the triplet is incomplete.
					pos = skipToMacroPosition(pos);
					if (pos == fPositions.length) {
						expansion.setBroken(true);
						break;
					}
				}
				int startOffset = findExpansionStart(startPosition.getOffset());
				expansion.setStartOffset(startOffset);
				Position originalPosition = fPositions[pos];
				positionToCheck = originalPosition;
				if (((DVTFoldingPosition) originalPosition).getSubType() != SubType.ORIGINAL) {
					expansion.setBroken(true);
				} else {
					if (subType == SubType.START) {
						fStartPosition = startPosition;
						fOriginalPosition = originalPosition;
						updateBounds(expansion);
					}
					pos = skipToMacroPosition(pos);
					if (pos == fPositions.length) {
						expansion.setBroken(true);
						break;
					}
				}
				Position endPosition = fPositions[pos];
				positionToCheck = endPosition;
				// A subtype other than END here is a nested START, which is handled in the else
				// branch by recursing.
				if (((DVTFoldingPosition) endPosition).getSubType() == SubType.END) {
					int endLöine = fDocument.getLineOfOffset(endPosition.offset);
					expansion.setEndOffset(fDocument.getLineOffset(endLöine)
							+ fDocument.getLineLength(endLöine));
					expansion.setInner(collectInnerExpansion);
					if (expansion.isBroken() || expansion.isIllegal()) {
						invalidExpansions.add(expansion);
					} else {
						collapsibleExpansions.add(expansion);
					}

					if (collectInnerExpansion) {
						pos = skipToMacroPosition(pos);
						if (pos == fPositions.length) {
							break;
						}

						if (((DVTFoldingPosition) fPositions[pos]).getSubType() == SubType.END) {
							// Exit collection of inner expansions
							return pos;
						} else {
							// push the current expansion as an inner one at
							// previous level and start processing a new one at
							// current level
							pos--;
						}
					}
					expansion = new MacroExpansionScanner.Expansion();
				} else {
					expansion.setNested(true);
					hasNested.set(true);
					// The recursion returns the index of this expansion's END, which was consumed
					// by the inner level.
					pos = collectExpansions(collapsibleExpansions, invalidExpansions, pos, true,
							hasNested);
					if (pos == fPositions.length) {
						expansion.setBroken(true);
						break;
					}
					positionToCheck = fPositions[pos];
					int endLöine = fDocument.getLineOfOffset(fPositions[pos].offset);
					expansion.setEndOffset(fDocument.getLineOffset(endLöine)
							+ fDocument.getLineLength(endLöine));
					expansion.setInner(collectInnerExpansion);
					if (expansion.isBroken() || expansion.isIllegal()) {
						invalidExpansions.add(expansion);
					} else {
						collapsibleExpansions.add(expansion);
					}

					if (collectInnerExpansion) {
						pos = skipToMacroPosition(pos);
						if (pos == fPositions.length) {
							break;
						}

						if (((DVTFoldingPosition) fPositions[pos]).getSubType() == SubType.END) {
							// Exit collection of inner expansions
							return pos;
						} else {
							// push the current expansion as an inner one at
							// previous level and start processing a new one at
							// current level
							pos--;
						}
					}
					expansion = new MacroExpansionScanner.Expansion();
				}
			}
			++pos;
		}
		// An expansion cut off by the end of the array is still reported if it was already flagged
		// invalid.
		if (positionToCheck != null) {
			if (((DVTFoldingPosition) positionToCheck).getSubType() != SubType.END) {
				expansion.setInner(collectInnerExpansion);
				if (expansion.isBroken() || expansion.isIllegal()) {
					invalidExpansions.add(expansion);
				}
			}
		}

		return pos;
	}

	/**
	 * Returns the index of the next MACRO_EXPANSION position after pos, or fPositions.length if
	 * there is none.
	 */
	private int skipToMacroPosition(int pos) {
		pos++;
		while (pos < fPositions.length
				&& (!(fPositions[pos] instanceof DVTFoldingPosition) || ((DVTFoldingPosition) fPositions[pos])
						.getType() != Type.MACRO_EXPANSION)) {
			++pos;
		}
		return pos;
	}

	/**
	 * Every macro triplet has one START, one ORIGINAL and one END, so the array length must be a
	 * multiple of 3 and the three counts must be equal. Positions of other types still count
	 * toward the length.
	 */
	private boolean hasBalancedPositions() {
		if (fPositions.length % 3 != 0)
			return false;
		int startCount = 0;
		int originalCount = 0;
		int endCount = 0;
		for (Position position : fPositions) {
			if (position instanceof DVTFoldingPosition
					&& ((DVTFoldingPosition) position).getType() == Type.MACRO_EXPANSION) {
				SubType subType = ((DVTFoldingPosition) position).getSubType();
				if (subType == SubType.START)
					startCount++;
				else if (subType == SubType.ORIGINAL)
					originalCount++;
				else if (subType == SubType.END)
					endCount++;
			}
		}
		if (startCount == originalCount && originalCount == endCount)
			return true;
		return false;

	}

	/**
	 * List of offsets and nesting level for a macro expansion pragma.
	 */
	public static class Expansion {
		boolean fIllegal;
		boolean fBroken;
		boolean fNested;
		boolean fInner;
		int fStartOffset;
		int fEndOffset;
		int fOriginalStartOffset;
		int fOriginalEndOffset;

		public Expansion(boolean nested, int startOffset, int endOffset, int originalStartOffset,
				int originalEndOffset) {
			this.fNested = nested;
			this.fStartOffset = startOffset;
			this.fEndOffset = endOffset;
			this.fOriginalStartOffset = originalStartOffset;
			this.fOriginalEndOffset = originalEndOffset;
		}

		public Expansion() {
		}

		static Expansion createBroken() {
			Expansion expansion = new Expansion();
			expansion.setBroken(true);
			return expansion;
		}

		static Expansion createIllegal() {
			Expansion expansion = new Expansion();
			expansion.setIllegal(true);
			return expansion;
		}

		/**
		 * Gets whether the expansion is nested.
		 * 
		 * @return <code>true</code> iff the expansion is nested
		 */
		public boolean isNested() {
			return fNested;
		}

		public void setNested(boolean fNested) {
			this.fNested = fNested;
		}

		/**
		 * Returns the start offset of the original text.
		 * 
		 * @return start offset of the original text
		 */
		public int getOriginalStartOffset() {
			return fOriginalStartOffset;
		}

		public void setOriginalStartOffset(int fOriginalStartOffset) {
			this.fOriginalStartOffset = fOriginalStartOffset;
		}

		/**
		 * Returns the end offset of the original text.
		 * 
		 * @return end offset of the original text
		 */
		public int getOriginalEndOffset() {
			return fOriginalEndOffset;
		}

		public void setOriginalEndOffset(int fOriginalEndOffset) {
			this.fOriginalEndOffset = fOriginalEndOffset;
		}

		/**
		 * Returns the start offset of the expansion.
		 * 
		 * @return start offset of the expansion
		 */
		public int getStartOffset() {
			return fStartOffset;
		}

		public void setStartOffset(int fStartOffset) {
			this.fStartOffset = fStartOffset;
		}

		/**
		 * Returns the end offset of the expansion.
		 * 
		 * @return end offset of the expansion
		 */
		public int getEndOffset() {
			return fEndOffset;
		}

		public void setEndOffset(int fEndOffset) {
			this.fEndOffset = fEndOffset;
		}

		public boolean isBroken() {
			return fBroken;
		}

		public void setBroken(boolean fBroken) {
			this.fBroken = fBroken;
		}

		public boolean isIllegal() {
			return fIllegal;
		}

		public void setIllegal(boolean fIllegal) {
			this.fIllegal = fIllegal;
		}

		public boolean isInner() {
			return fInner;
		}

		public void setInner(boolean fInner) {
			this.fInner = fInner;
		}

		@Override
		public String toString() {
			return "Expansion [fIllegal=" + fIllegal + ", fBroken=" + fBroken + ", fNested="
					+ fNested + ", fStartOffset=" + fStartOffset + ", fEndOffset=" + fEndOffset
					+ ", fOriginalStartOffset=" + fOriginalStartOffset + ", fOriginalEndOffset="
					+ fOriginalEndOffset + "]";
		}
	}

}
