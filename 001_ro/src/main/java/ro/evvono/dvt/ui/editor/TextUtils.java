package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;

public class TextUtils {

    /** This is used to represent the absence of a character, so we don't return null. */
    public static final char NO_CHAR = '\uFFFF';

    public static String expandTabs(final String input, final int tabWidth) {
        if (input == null || input.length() == 0 || tabWidth < 0) {
            return input;
        }
        // Every tab becomes exactly tabWidth spaces regardless of column. expandTabsToColumns
        // gives tab-stop alignment instead.
        return input.replaceAll("\\t", makeIndent(true, tabWidth));
    }

    /**
     * Measures input after fixed-width tab expansion and rebuilds it as whole tabs followed by
     * leftover spaces. A width of 4 with length 10 gives two tabs and two spaces. A tabWidth of 0
     * throws ArithmeticException.
     */
    public static String toTabsAndSpaces(final String input, final int tabWidth) {
        StringBuilder result = new StringBuilder();

        String expanded = input.replaceAll("\\t", makeIndent(true, tabWidth));
        int len = expanded.length();
        int tabs = len / tabWidth;
        int spaces = len % tabWidth;
        char space = ' ';
        char tab = '\t';

        for (int i = 0; i < tabs; i++) {
            result.append(tab);
        }
        for (int i = 0; i < spaces; i++) {
            result.append(space);
        }
        return result.toString();
    }

    /**
     * Returns a string where each tab is replaced by the number of spaces needed to reach the next tab stop, so
     * that the character count matches the visual length. The column is reset at every line break.
     *
     * @param input
     *        the input string which may contain tabs or spaces
     * @param tabWidth
     *        the tab width
     * @return the string with tabs expanded to spaces aligned to the tab stops, or the input if an error occurs
     */
    public static String expandTabsToColumns(final String input, final int tabWidth) {
        try {
            StringBuilder result = new StringBuilder();

            int column = 0;
            int len = input.length();
            for (int i = 0; i < len; ++i) {
                char c = input.charAt(i);
                if (c == '\t') {
                    // Pads to the next multiple of tabWidth. At column 5 with width 4 this appends
                    // 3 spaces.
                    int untilNextStop = tabWidth - column % tabWidth;
                    String indent = makeIndent(true, untilNextStop);
                    column += untilNextStop;
                    result.append(indent);
                    continue;
                }
                if (c == '\r' || c == '\n') {
                    column = 0;
                    result.append(c);
                    continue;
                }
                column++;
                result.append(c);
            }

            return result.toString();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return input;
    }

    public static String makeIndent(final boolean useSpaces, final int tabWidth) {
        if (!useSpaces) {
            return "\t";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < tabWidth; i++) {
            result.append(" ");
        }
        return result.toString();
    }

    /**
     * Only spaces and tabs are counted, so any other character adds nothing to the width.
     */
    public static int visualLength(final String input, final int tabWidth) {
        int len = 0;
        for (int i = 0; i < input.length(); ++i) {
            char c = input.charAt(i);
            if (c == ' ') {
                len++;
            } else if (c == '\t') {
                // Pads to the next tab stop. With len 3 and width 4 this adds 1, and len then
                // ends at 4.
                len += tabWidth - len % tabWidth;
            }
        }
        return len;
    }

    public static boolean isSpacesForTabs(final IPreferenceStore pf) {
        if (pf == null) {
            return false;
        }
        return pf.getBoolean("spacesForTabs");
    }

    /**
     * Check whether only whitespace follows the given offset on its line and the new indent is at least as wide
     * as the old one.
     *
     * @param doc
     *        the document to check.
     * @param lineStart
     *        the offset to check from.
     * @param oldIndentString
     *        the old indent.
     * @param newIndentString
     *        the new indent.
     * @param tabWidth
     *        the width of the tab.
     *
     * @return true if only whitespace follows the offset and the new indent is not narrower than the old one,
     *         false otherwise.
     */
    public static boolean isValidIndentChange(
            final IDocument doc,
            final int lineStart,
            final String oldIndentString,
            final String newIndentString,
            final int tabWidth) {
        if (doc == null || oldIndentString == null || newIndentString == null) {
            return false;
        }
        int oldIndentWidth = visualLength(oldIndentString, tabWidth);
        int newIndentWidth = visualLength(newIndentString, tabWidth);
        // A new indent is accepted only if the rest of the line is blank and the indent does not
        // shrink visually.
        if (isOnlyWhitespaceAfter(doc, lineStart) && newIndentWidth >= oldIndentWidth) {
            return true;
        }
        return false;
    }

    /**
     * Removes at most {@code indexOrWidth} leading whitespace characters from {@code line}, stopping at the first
     * non-whitespace character.
     *
     * @param line
     *        the text to strip whitespace from
     * @param indexOrWidth
     *        the maximum number of characters to strip from the line
     */
    public static String stripLeadingWhitespace(final String line, final int indexOrWidth) {
        // A negative indexOrWidth also returns the line unchanged, because no whitespace passes
        // the i < indexOrWidth test.
        if (indexOrWidth == 0) {
            return line;
        }
        if (line.isEmpty()) {
            // return immediately if the current text line is empty
            return line;
        }
        final char[] lcToChar = line.toCharArray();
        int i = 0;
        for (final char c : lcToChar) {
            if (Character.isWhitespace(c) && i < indexOrWidth) {
                i++;
                continue;
            } else if (Character.isWhitespace(c) && i >= indexOrWidth) {
                break;
            }
            break;
        }
        return line.substring(i, line.length());
    }

    /**
     * Returns true if every character between the offset and the end of its line is whitespace, false
     * otherwise.
     *
     * @param doc
     *        the document to check
     * @param startOffset
     *        the position within the document to start the check
     * @return whether the content after the position is whitespace
     */
    public static boolean isOnlyWhitespaceAfter(final IDocument doc, final int startOffset) {
        if (doc == null || startOffset < 0 || startOffset > doc.getLength()) {
            return false;
        }
        // avoid index out of bounds characters in the document
        if (startOffset == doc.getLength()) {
            return true;
        }
        try {
            int lineNo = doc.getLineOfOffset(startOffset);
            // The line length includes its delimiter, which is why reaching '\r' or '\n' ends the
            // scan as a success.
            int endOffset = doc.getLineOffset(lineNo) + doc.getLineLength(lineNo);
            final int end = Math.max(endOffset, startOffset);
            for (int j = startOffset; j < end; j++) {
                final char character = doc.getChar(j);
                // if the check reaches the end of the line we know all characters were whitespace
                if (character == '\n' || character == '\r') {
                    return true;
                }
                if (!Character.isWhitespace(character)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
    }

    /**
     * Returns true if every character between the start of the line and the offset is whitespace, false
     * otherwise.
     *
     * @param doc
     *        the document to check
     * @param offset
     *        the position within the document to start the check
     *
     * @return whether the content before the position is whitespace
     */
    public static boolean isOnlyWhitespaceBefore(final IDocument doc, final int offset) {
        // Allows offset equal to the document length, since it marks a position rather than a
        // character.
        if (doc == null || offset < 0 || (offset - 1) >= doc.getLength()) {
            return false;
        }
        if (offset == 0) {
            return true;
        }

        try {
            int initial = doc.getLineOffset(doc.getLineOfOffset(offset));
            if (initial == offset) {
                return true;
            }
            for (int i = offset - 1; i >= initial; i--) {
                final char character = doc.getChar(i);
                // If the check reaches the end of the line we know we're the first non-whitespace
                // character
                if (character == '\n' || character == '\r') {
                    return true;
                }
                if (!Character.isWhitespace(character)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
    }

    /**
     * Returns the character at a given position within a document, or if position is invalid (out of
     * bounds,
     * etc), or an error occurs, will return TextUtils.NO_CHAR (char value '\uFFFF')
     *
     * @param document
     *        The document to search
     * @param position
     *        The location within the document
     * @return The character at position, or TextUtils.NO_CHAR
     */
    public static char getCharAt(final IDocument document, final int position) {
        if (document == null) {
            return NO_CHAR;
        }
        // NO_CHAR is used for out-of-range positions so callers can compare a char instead of
        // handling exceptions.
        if (position < 0 || position >= document.getLength()) {
            return NO_CHAR;
        }
        try {
            return document.getChar(position);
        } catch (Exception x) {
            return NO_CHAR;
        }
    }

}
