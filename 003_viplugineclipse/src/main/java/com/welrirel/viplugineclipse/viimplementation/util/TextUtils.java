/*
 * String helpers for the vi emulation. They locate spaces, the first non-whitespace character and
 * the start of a number around an index. They also shift a line's indentation, detect a trailing
 * line delimiter, repeat characters or strings, replace text literally and trim leading
 * whitespace. All methods are static and keep no state beyond the delimiter constants.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

public class TextUtils
{
    public static final String DELIMITER_ON_THIS_PLATFORM = System.getProperty("line.separator");
    public static final String DELIMITER_WINDOWS = "\r\n";
    public static final String DELIMITER_UNIX = "\n";
    public static final String DELIMITER_MAC = "\r";

    /**
     * endsWithDelimiter tries each entry, so a text ending in any of the three delimiters counts.
     */
    static final String[] DELIMITER = new String[]
    {
            DELIMITER_WINDOWS, DELIMITER_UNIX, DELIMITER_MAC
    };

    public static int getPreviousWhiteSpace(String text, int startIndex)
    {
        // Only the space character counts, not tabs, and the search starts just before startIndex,
        // so a space at startIndex is not found; with startIndex 0 the result is -1.
        return text.lastIndexOf(" ", startIndex - 1);
    }

    public static int getNextWhiteSpace(String text, int startIndex)
    {
        // The search starts just after startIndex and gives -1 when no later space exists.
        return text.indexOf(" ", startIndex + 1);
    }

    public static int getFirstVisibleCharacter(String text, int startIndex)
    {
        // Gives -1 when everything from startIndex on is whitespace.
        for (int i = startIndex; i < text.length(); i++)
        {
            if (!Character.isWhitespace(text.charAt(i)))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Each of the counter passes removes one level of indentation from the front (left) or adds
     * one level; the text is treated as a single line.
     */
    public static String shiftText(String text, int counter, boolean left, int shiftWidth, boolean expandtab)
    {
        String shiftedText = text;

        for (int i = 0; i < counter; i++)
        {
            if (left)
            {
                // A leading tab counts as one whole level and is removed by itself.
                if (shiftedText.length() > 0 && shiftedText.charAt(0) == '\t')
                {
                    shiftedText = shiftedText.substring(1);
                }
                else if (shiftedText.length() > 0 && Character.isWhitespace(shiftedText.charAt(0)))
                {
                    // Otherwise up to shiftWidth leading whitespace characters go: "      x" with
                    // shiftWidth 4 leaves "  x", and "  \tx" loses all three to become "x".
                    int whiteSpaceLength = getFirstVisibleCharacter(shiftedText, 0);
                    // A text made only of whitespace gives -1 here and is left unchanged.
                    if (whiteSpaceLength != -1)
                    {
                        int deleteChars = Math.min(shiftWidth, whiteSpaceLength);
                        shiftedText = shiftedText.substring(deleteChars);
                    }
                }

            }
            else
            {
                // One level is shiftWidth spaces when expandtab is set, otherwise a single tab.
                if (expandtab)
                {
                    shiftedText = createStringFromCharacter(' ', shiftWidth) + shiftedText;
                }
                else
                {
                    shiftedText = '\t' + shiftedText;
                }
            }

        }

        return shiftedText;
    }

    public static boolean endsWithDelimiter(String text)
    {
        for (int i = 0; i < DELIMITER.length; i++)
        {
            int idx = text.lastIndexOf(DELIMITER[i]);
            // The last match must sit exactly at the end: "a\r\n" matches "\r\n" at 1 == 3 - 2,
            // and "\n" at 2 == 3 - 1.
            if (idx != -1 && idx == text.length() - DELIMITER[i].length())
            {
                return true;
            }
        }

        return false;
    }

    public static String createStringFromCharacter(char ch, int length)
    {
        StringBuffer result = new StringBuffer();

        // A length of zero or less gives an empty string; multiplyString below treats counter the
        // same way.
        for (int i = 0; i < length; i++)
        {
            result.append(ch);
        }

        return result.toString();
    }

    public static String multiplyString(String text, int counter)
    {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < counter; i++)
        {
            result.append(text);
        }

        return result.toString();
    }

    /**
     * Matches find literally, unlike String.replaceAll, which takes a regular expression; null or
     * empty text is returned as is.
     */
    public static String replaceAll(String text, String find, String replace)
    {
        if (text == null || text.length() == 0)
        {
            return text;
        }

        String newText = text;
        int searchPos = 0;
        while (true)
        {
            int idx = newText.indexOf(find, searchPos);
            if (idx != -1)
            {
                newText = newText.substring(0, idx) + replace + newText.substring(idx + find.length());
                // Searching resumes after the inserted replacement, so replacing "a" with "aa" in
                // "a" gives "aa" and stops instead of matching inside the new text.
                searchPos = idx + replace.length();
            }
            else
            {
                break;
            }
        }

        return newText;
    }

    public static String trimFront(String text)
    {
        if (text == null || text.length() == 0)
        {
            return text;
        }

        String newText = text;
        while (newText.length() != 0 && Character.isWhitespace(newText.charAt(0)))
        {
            newText = newText.substring(1);
        }

        return newText;
    }

    /**
     * Walks backward from start over digits and gives the index where the walk stops: for "x12"
     * from 2 it is 0, the 'x'. A sign after digits moves one further, so "a-12" from 3 gives 0 and
     * "-12" from 2 gives -1. A digit run reaching index 0 gives 0, so "12" from 1 gives 0. A sign
     * or other character at start itself gives start, and a negative start gives -1.
     */
    public static int getStartOfNumber(String text, int start)
    {
        char ch;
        boolean digitFound = false;

        while (start >= 0)
        {
            ch = text.charAt(start);

            if (Character.isDigit(ch))
            {
                digitFound = true;

                if (start > 0)
                {
                    start--;
                }
                else
                {
                    return start;
                }
            }
            else if (ch == '+' || ch == '-')
            {
                if (digitFound)
                {
                    start--;
                }

                return start;
            }
            else
            {
                return start;
            }
        }

        return -1;
    }
}
