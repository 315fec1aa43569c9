package ro.evvono.dvt.utils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.ui.editor.DVTWordFinder;

/**
 * Finds the word at an offset of a document of any language, taking letters, digits, '_' and '$'
 * as word characters.
 */
public class GenericWordFinder extends DVTWordFinder {

	/**
	 * One finder is shared by every call of getWord.
	 */
	private static final GenericWordFinder INSTANCE = new GenericWordFinder();

	/**
	 * @return the word at the offset (the offset may stand just after it), or an empty string when
	 *         there is none
	 */
	public static String getWord(IDocument document, int offset) {
		IRegion region = INSTANCE.findWordRegion(document, offset);
		// No word gives "" rather than null, so callers need no null check.
		if (region == null) {
			return "";
		}
		try {
			return document.get(region.getOffset(), region.getLength());
		} catch (BadLocationException e) {
			// A region outside the document also gives "" instead of the exception.
			return "";
		}
	}
}
