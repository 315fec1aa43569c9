package ro.evvono.dvt.ui.refactor.connect;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Content adapter of a text field whose proposals replace the word typed before the caret, instead
 * of being inserted after it.
 */
public class CustomTextContentAdapter extends TextContentAdapter {

	@Override
	public void insertControlContents(Control control, String text, int cursorPosition) {
		Text textControl = (Text) control;
		String contents = textControl.getText();
		int caret = textControl.getCaretPosition();
		// The typed word is replaced, not appended to: for "foo ba" with the caret at 6 the word
		// is "ba", so wordStart is 4.
		int wordStart = caret - wordBefore(contents, caret).length();
		// Selecting the word makes insert replace it.
		textControl.setSelection(new Point(wordStart, caret));
		textControl.insert(text);
		// cursorPosition counts from the start of the inserted text, hence the offset from
		// wordStart.
		textControl.setSelection(wordStart + cursorPosition);
	}

	/**
	 * @return the text between the last white space before the position and the position
	 */
	static String wordBefore(String contents, int position) {
		if (contents == null) {
			return ""; //$NON-NLS-1$
		}
		// A position outside the text is clamped to 0 or to its length, so substring never throws.
		int end = Math.max(0, Math.min(position, contents.length()));
		int start = end;
		// Stops at the first white space going back, or at the start of the text.
		while (start > 0 && !Character.isWhitespace(contents.charAt(start - 1))) {
			start--;
		}
		return contents.substring(start, end);
	}
}
