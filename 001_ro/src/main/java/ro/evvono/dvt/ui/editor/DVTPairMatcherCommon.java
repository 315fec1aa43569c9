package ro.evvono.dvt.ui.editor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * <p>
 * DVTPairMatcherCommon provides bracket matching that does not depend on the document partition.
 * Subclasses supply the character pairs and the document accessor.
 * </p>
 *
 */
public abstract class DVTPairMatcherCommon implements ICharacterPairMatcher {

	/**
	 * The anchor of the last match.
	 */
	protected int anchor = -1;

	/**
	 * The accessor used to scan the document.
	 */
	protected DVTPairMatcherAccessor accessor;

	/**
	 * The position where the match occurred at.
	 */
	protected int offset;

	/**
	 * The current set of pairs.
	 */
	protected CharPairs pairs;

	/**
	 * The document to match in.
	 */
	protected IDocument document;

	/**
	 * The matching direction.
	 *
	 */
	protected int direction = -1;

	/**
	 * A boolean flag which shows if bracket matching is disabled or not
	 */
	protected boolean disabled = false;

	/* (non-Javadoc)
	 * Method declared on ICharacterPairMatcher
	 */
	@Override
	public IRegion match(IDocument document, int offset) {
		// No matching while bracket matching is disabled
		if (disabled) {
			// A disabled matcher leaves anchor and the cached document untouched, so getAnchor
			// still reports the previous match.
			return null;
		}

		if (document == null)
			return null;

		if (offset < 0)
			return null;

		this.document = document;
		this.offset = offset;

		// Direction must be known before the accessor is attached, because it decides whether the
		// bracket sits before or at the offset.
		detectDirection();
		if (direction == -1)
			return null;

		int adjustedOffset = offset;
		// With direction 1 the bracket is the character before the caret, so scanning starts one
		// to the left; max keeps offset 0 from becoming -1.
		if (direction == 1)
			adjustedOffset = Math.max(this.offset - 1, 0);

		accessor.attach(document, adjustedOffset);
		return createMatchRegion();
	}

	/**
	 * Cache the direction.
	 */
	private void detectDirection() {
		try {

			// Note: This decides if current cursor position is to match with brackets
			// or if looks before current cursor position
			char prevChar = charAt(document, offset - 1);
			char currentChar = charAt(document, offset);

			// Both neighbours are tested so that a caret between two pair characters can choose
			// one; for example ")|)" picks the one after the caret (direction 0).
			final boolean prevPair = pairs.contains(prevChar);
			final boolean currPair = pairs.contains(currentChar);

			direction = 1;
			// Direction 1 means the character before the offset, 0 the one at the offset, and -1
			// means neither neighbour is a pair character.
			if (currPair && !prevPair)
				direction = 0;
			if (currPair && prevPair && pairs.isClosing(prevChar) && pairs.isClosing(currentChar))
				direction = 0;
			if (!currPair && !prevPair)
				direction = -1;

			// Strict mode overrides the earlier rules whenever both neighbours are pair
			// characters, so the one after the caret always wins.
			if (isStrict()) {
				if (prevPair && currPair) {
					direction = 0;
				}
			}

		} catch (Exception e) {
			// Any failure, such as reading outside the document, disables matching for this call
			// instead of propagating.
			direction = -1;
			DVTLogger.INSTANCE.logError(e);
			return;
		}
	}

	/**
	 * @return the offset to start the scan from, or -1 on error
	 */
	private int computeSearchBound() {

		try {

			char currentChar = getCharAtOffset();

			int bound = -1;

			// An opening bracket scans forward from the next character and a closing one scans
			// backward from the previous character; direction 1 shifts both one to the left.
			if (pairs.isOpening(currentChar)) {
				bound = 1;
			} else {
				bound = -1;
			}

			if (direction == 1)
				--bound;

			// Clamped to [0, length], so a bracket at either end of the document still yields a
			// valid start offset.
			bound = Math.max(0, Math.min(offset + bound, document.getLength()));

			return bound;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}

	/**
	 * @return the region between the bracket and its match, or null if there is none
	 */
	private IRegion createMatchRegion() {
		try {

			// Note: This will be the new cursor offset to match with
			// as found in the editor after DVTPairMatchAccessor has done
			// a document scan (with or without partition skipping)
			// e.g.: it can reach start of document / end of document
			int bound = -1;
			int startPosition = -1;
			int endPosition = -1;

			char currentChar = getCharAtOffset();

			// We use only opening, for match the bracket
			boolean opening = false;
			bound = computeSearchBound();

			if (bound == -1) {
				return null;
			}

			// The scan direction is derived from the bound rather than the character, so a bound
			// clamped to 0 at offset 0 counts as forward.
			opening = (bound - offset) >= 0;

			char matching = pairs.getMatching(currentChar);

			// Method takes as fourth argument the considered boundary
			bound = findMatchingPair(currentChar, matching, opening, opening ? document.getLength() : -1, bound);
			if (bound == -1)
				return null;

			// Anchor LEFT reports the match to the right of the bracket and RIGHT to the left, following
			// ICharacterPairMatcher's LEFT/RIGHT convention.
			anchor = opening ? ICharacterPairMatcher.LEFT : ICharacterPairMatcher.RIGHT;

			if (!opening) {  // On closing bracket preserve offset
				startPosition = bound;
			} else {
				startPosition = direction == 1 ? Math.max(offset - 1, 0) : offset;
			}

			if (!opening) {
				endPosition = (direction == 1 ? offset : offset + 1);
			} else {
				endPosition = bound + 1;
			}

			// An empty region means the bracket matched itself, which is reported as no match.
			if (endPosition == startPosition)
				return null;

			// The region spans both brackets inclusively whichever way the scan went, so start and
			// end are normalised with min and abs.
			return new Region(Math.min(startPosition, endPosition), Math.abs(endPosition - startPosition));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Scans from {@code cursorOffset} for the character matching {@code current}, skipping nested pairs.
	 *
	 * @param current the character whose match is searched
	 * @param other the matching character
	 * @param next true to scan forward, false to scan backward
	 * @param forwardOffset the offset where the scan stops
	 * @param cursorOffset the offset to start scanning from
	 * @return the offset of the match, or -1 if none was found
	 * @throws BadLocationException
	 */
	private int findMatchingPair(char current, char other, boolean next, int forwardOffset, int cursorOffset)
			throws BadLocationException {

		int counter = cursorOffset;
		while (true) {

			// The stop offset is compared with ==, so the accessor must step one position at a
			// time or the loop never ends.
			if (counter == forwardOffset)
				return -1;

			char ch = charAt(document, counter);
			if (accessor.matchesBracketAt(ch, counter, other)) {
				return counter;
			} else {
				// Another copy of the searched bracket opens a nested pair; recursing past its
				// match keeps the outer match from pairing with an inner bracket.
				if ((ch == current) && accessor.isInMatchingPartition(counter)) {
					// skip the nested pair
					counter = findMatchingPair(current, other, next, forwardOffset,
							accessor.findMatchingOffset(counter, next));
					// An unclosed nested pair makes the whole search fail instead of matching the
					// outer bracket wrongly.
					if (counter == -1)
						return -1;
				}
				counter = accessor.findMatchingOffset(counter, next);
				continue;
			}
		}

	}

	/**
	 *
	 * A common method for DVTPairMatcherCommon, getting the character at a specific offset
	 * 
	 * @return char
	 */
	private char getCharAtOffset() {
		try {
			char currentChar = ' ';
			if (direction == 1)
				currentChar = charAt(document, offset - 1);
			else
				currentChar = charAt(document, offset);
			return currentChar;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			// 0 is returned on error; it is in no pair set, so callers treat it as "not a
			// bracket".
			return 0;
		}
	}

	/*
	 * @see org.eclipse.jface.text.source.ICharacterPairMatcher#getAnchor()
	 */
	@Override
	public int getAnchor() {
		return anchor;
	}

	/**
	 * Sets whether matching is enabled.
	 *
	 * @param enabled
	 */
	protected abstract void setEnabled(boolean enabled);

	/**
	 * When both characters around the offset are pair characters, true selects the one after the offset.
	 * 
	 * @return boolean
	 */
	protected abstract boolean isStrict();

	/*
	 * @see org.eclipse.jface.text.source.ICharacterPairMatcher#dispose()
	 */
	@Override
	public void dispose() {
		// Empty
	}

	/*
	 * @see org.eclipse.jface.text.source.ICharacterPairMatcher#clear()
	 */
	@Override
	public void clear() {
		// Empty
	}

	/**
	 * Pairs of opening and closing characters
	 */
	protected static class CharPairs {

		/** The pairs of characters. */
		private final char[] chars;

		/**
		 * The array holds pairs as [open, close, open, close, ...] and must have even length, or
		 * closingAt reads past the end.
		 */
		public CharPairs(char[] pairs) {
			this.chars = pairs;
		}

		public boolean contains(char ch) {

			for (char c : chars)
				if (ch == c)
					return true;

			return false;
		}

		public boolean matches(char ch, boolean opening) {

			for (int i = 0; i < chars.length; i += 2) {
				if (opening && openingAt(i) == ch)
					return true;

				if (!opening && closingAt(i) == ch)
					return true;
			}

			return false;
		}

		public boolean isOpening(char ch) {
			return matches(ch, true);
		}

		public boolean isClosing(char ch) {
			return matches(ch, false);
		}

		public char getMatching(char ch) {
			for (int i = 0; i < chars.length; i += 2) {
				if (openingAt(i) == ch)
					return closingAt(i);
				else if (closingAt(i) == ch)
					return openingAt(i);
			}
			// Callers only pass characters taken from the pair set; any other character fails the
			// assertion.
			Assert.isTrue(false);
			return 0;
		}

		private char openingAt(int offset) {
			return chars[offset];
		}

		private char closingAt(int offset) {
			return chars[offset + 1];
		}
	}

	/**
	 * Returns the character of the document at the given offset.
	 */
	private char charAt(IDocument document, int offset) {
		return TextUtils.getCharAt(document, offset);
	}

}
