package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * Finds the word around an offset of a document. The base finder takes letters, digits, '_' and
 * '$' as word characters; the language finders refine it.
 */
public abstract class DVTWordFinder {

	/**
	 * The character at the position, or 0 when the position is outside the document.
	 */
	protected char readChar(IDocument document, int position) {
		try {
			return document.getChar(position);
		} catch (BadLocationException e) {
			return 0;
		}
	}

	/**
	 * getChar and getCharAt both come down to readChar, so overriding readChar changes all three.
	 */
	protected char getCharAt(IDocument document, int position) {
		return readChar(document, position);
	}

	protected char getChar(IDocument document, int position) {
		return getCharAt(document, position);
	}

	protected boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	/**
	 * The region of the word at the offset (the offset may stand just after the word), or null
	 * when there is none.
	 */
	public IRegion findWordRegion(IDocument document, int offset) {
		// No extra characters: only isWordChar decides.
		return findWordRegion(document, offset, "");
	}

	/**
	 * Like {@link #findWordRegion(IDocument, int)}; the flag is for the language finders.
	 */
	public IRegion findWordRegion(IDocument document, int offset, boolean flag) {
		// The flag is ignored here.
		return findWordRegion(document, offset);
	}

	/**
	 * The region of the word at the offset, where the given characters also count as word
	 * characters.
	 */
	public IRegion findWordRegion(IDocument document, int offset, String extraChars) {
		// Offsets from 0 to the document length are valid; the length itself is the end of the
		// document.
		if (document == null || offset < 0 || offset > document.getLength()) {
			return null;
		}
		String extra = extraChars == null ? "" : extraChars;
		try {
			int start = offset;
			// In "foo bar" at offset 5 the start stops at 4 (the space at 3 ends the walk), and
			// the end loop runs to 7, giving region (4, 3).
			while (start > 0) {
				char c = document.getChar(start - 1);
				if (!isWordChar(c) && extra.indexOf(c) < 0) {
					break;
				}
				start--;
			}
			int end = offset;
			int length = document.getLength();
			while (end < length) {
				char c = document.getChar(end);
				if (!isWordChar(c) && extra.indexOf(c) < 0) {
					break;
				}
				end++;
			}
			// Neither side has a word character, e.g. an offset between two spaces.
			if (end == start) {
				return null;
			}
			return new Region(start, end - start);
		} catch (BadLocationException e) {
			return null;
		}
	}

	public IRegion findWord(IDocument document, int offset) {
		return findWordRegion(document, offset);
	}

	public IRegion findWord(IDocument document, int offset, boolean force) {
		return findWord(document, offset);
	}

	public IRegion findRegion(IDocument document, int offset) {
		return findWordRegion(document, offset);
	}

	/**
	 * The region of the typed prefix that ends at the offset.
	 */
	public IRegion findPrefixRegion(IDocument document, int offset, String prefix) {
		// The prefix is cut to the offset so the region never starts before 0; e.g. prefix "abc"
		// at offset 2 gives (0, 2), and a null prefix gives an empty region.
		int length = prefix == null ? 0 : Math.min(prefix.length(), offset);
		return new Region(offset - length, length);
	}
}
