/*
 * Finds word boundaries in a string for cursor motions, in two forms: "word", bounded by a
 * configurable set of separator strings, and "WORD", bounded only by space, newline and tab. The
 * constructor parses a comma separated separator list once into an array, and every word method
 * scans that array with indexOf, taking the earliest hit as the word end. getPreviousWord and
 * getPreviousWORD reuse the forward searches, re-running them from each earlier position until one
 * lands before the start. Results are character indexes into the given text.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

import org.apache.commons.lang.StringUtils;

public class WordSeparatorUtils {

    /**
     * Comma separated list in the format setWordSeparators parses; symbolic names such as COMMA,
     * TAB and AND stand for characters that cannot appear literally, since a comma splits entries.
     */
    public static final String separatorDefaults = ".,(,), ,TAB,CR_LF,ENTER,:,;,?,+,=,ANGLE_BRACKET_RIGHT,ANGLE_BRACKET_LEFT,*,{,},\",|,COMMA,-,\\,/,@,[,],},~,!,#,$,%,^,AND,',`,\ufffd";

    /**
     * One string per parsed separator; CR_LF yields a two-character entry, which isWordEnding
     * never matches against a single character but the indexOf searches do.
     */
    private String[] m_wordSeparators;
    /**
     * The only separators for WORD motions, searched by getNextWORD and getEndOfCurrentWORD.
     */
    private final char[] WORDSeparators = { ' ', '\n', '\t' };

    public WordSeparatorUtils(String separators) {
        setWordSeparators(separators);
    }

    /**
     * Parses a comma separated list of word separators, replacing symbolic
     * names such as COMMA or TAB by the characters they stand for.
     *
     * @param separatorsString
     */
    private void setWordSeparators(String separatorsString) {
        // StringUtils.split drops empty tokens between adjacent commas, so the array holds only
        // non-empty entries and a literal comma has to be written as COMMA.
        String[] separators = StringUtils.split(separatorsString, ",");
        m_wordSeparators = new String[separators.length];

        int index = 0;
        for(String separator : separators) {
            // Names not listed below are kept verbatim, so any other character or string becomes a
            // separator exactly as written.
            String string_separator = separator;
            if(separator.equals("COMMA")) {
                string_separator = ",";
            } else if(separator.equals("CR_LF")) {
                string_separator = "\r\n";
            } else if(separator.equals("ENTER")) {
                string_separator = "\n";
            } else if(separator.equals("TAB")) {
                string_separator = "\t";
            } else if(separator.equals("ANGLE_BRACKET_LEFT")) {
                string_separator = "<";
            } else if(separator.equals("ANGLE_BRACKET_RIGHT")) {
                string_separator = ">";
            } else if(separator.equals("AND")) {
                string_separator = "&";
            }
            m_wordSeparators[index] = string_separator;
            index++;
        }
    }

    public boolean isWordEnding(char ch, boolean withSpace) {
        // With withSpace false, space, tab and newline never count as word endings even when
        // listed as separators; every caller in this class passes false.
        if(!withSpace && (ch == ' ' || ch == '\t' || ch == '\n')) {
            return false;
        }
        for(int i = 0; i < m_wordSeparators.length; ++i) {
            if(m_wordSeparators[i].equals(String.valueOf(ch))) {
                return true;
            }
        }
        return false;
    }

    public int getNextWord(String text, int startIndex) {
        // startIndex must lie inside the text, since charAt is called on it before any bounds
        // check.
        if (text == null || text.length() == 0) {
            return -1;
        }

        int endIndex = text.length();
        int index = 0;
        int newStartIndex = startIndex;

        //skip a run of separator characters
        if (isWordEnding(text.charAt(startIndex), false)) {
            // newStartIndex stops on the last separator of the run, not after it; e.g. in "a..b"
            // from 1 it becomes 2, so the search below finds '.' at 2 and the equal-index branch
            // returns 3, the 'b'.
            for (int i = startIndex + 1; i < text.length(); i++) {
                if (!isWordEnding(text.charAt(i), false)) {
                    break;
                }
                newStartIndex = i;
            }
        }

        // endIndex becomes the earliest occurrence of any separator at or after newStartIndex, or
        // the text length if none occurs.
        for (int i = 0; i < m_wordSeparators.length; i++) {
            index = text.indexOf(m_wordSeparators[i], newStartIndex);
            if (index >= 0 && index < endIndex) {
                endIndex = index;
            }
        }

        // Sitting on a separator: the next word is the first later word character or
        // non-whitespace separator, so each punctuation mark counts as a word of its own.
        if(newStartIndex == endIndex) {
            for(int i = newStartIndex + 1; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isWordEnding(c, false) || isWordCharacter(c)) {
                    return i;
                }
            }
        }

        //skip whitespace to the start of the next word
        if (endIndex < text.length() && (text.charAt(endIndex) == ' ' || text.charAt(endIndex) == '\r' || text.charAt(endIndex) == '\n')) {
            // E.g. in "foo bar" from 0 the space at 3 ends the word and this scan returns 4. Only
            // space, CR and newline trigger the scan; a tab at endIndex is returned as is.
            for (int i = endIndex; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isWordEnding(c, false) || isWordCharacter(c)) {
                    return i;
                }
            }
            return endIndex;
        }

        return endIndex;
    }

    public int getNextWORD(String text, int startIndex) {
        if (text == null || text.length() == 0) {
            return -1;
        }
        int newStartIndex = startIndex;
        int endIndex = text.length();
        int index = 0;

        // Unlike getNextWord, no separator run is skipped first, and only whitespace ends a WORD.
        for (int i = 0; i < WORDSeparators.length; i++) {
            index = text.indexOf(WORDSeparators[i], newStartIndex);
            if (index >= 0 && index < endIndex) {
                endIndex = index;
            }
        }

        // Equal indexes mean the start is on whitespace; the scan still uses isWordEnding, so
        // punctuation after the whitespace stops it too.
        if(newStartIndex == endIndex) {
            for(int i = newStartIndex + 1; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isWordEnding(c, false) || isWordCharacter(c)) {
                    return i;
                }
            }
        }

        //skip whitespace to the start of the next word
        if (endIndex < text.length() && (text.charAt(endIndex) == ' ' || text.charAt(endIndex) == '\n')) {
            for (int i = endIndex; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isWordEnding(c, false) || isWordCharacter(c)) {
                    return i;
                }
            }
            return endIndex;
        }
        return endIndex;
    }

    public int getPreviousWord(String text, int startIndex) {
        // An index past the end is clamped to the last character; for empty text this gives -1,
        // the loop is skipped and 0 is returned.
        if (startIndex >= text.length()) {
            //endline not here
            startIndex = text.length() - 1;
        }
        // Re-runs getNextWord from each earlier position; the first one whose next word lies
        // before startIndex sits just before the target word, so i + 1 is its start. E.g. "foo
        // bar" from 6 returns 4. Cost grows with the distance walked times the text length.
        for (int i = startIndex; i >= 0; i--) {
            int wordPos = getNextWord(text, i);
            if (wordPos < startIndex) {
                return i + 1;
            }
        }
        return 0;
    }

    public int getPreviousWORD(String text, int startIndex) {
        // Same backward search on WORD boundaries, without clamping startIndex.
        for (int i = startIndex; i >= 0; i--) {
            int wordPos = getNextWORD(text, i);
            if (wordPos < startIndex) {
                return i + 1;
            }
        }
        return 0;
    }

    public int getEndOfCurrentWord(String text, int startIndex, boolean selectUntilLastEndCharacter, boolean movement) {
        int newStartIndex;
        // For motion the search begins one past the cursor, so a cursor already on a word end
        // moves on to the next one.
        if(movement) {
            newStartIndex = TextUtils.getFirstVisibleCharacter(text, startIndex + 1);
        } else {
            newStartIndex = TextUtils.getFirstVisibleCharacter(text, startIndex);
            if(startIndex < text.length() && Character.isWhitespace(text.charAt(startIndex)))
                newStartIndex = TextUtils.getFirstVisibleCharacter(text, startIndex + 1);
        }

        // -1 means no visible character was found, so the cursor stays where it is.
        if(newStartIndex == -1)
            return startIndex;

        int endIndex = text.length();
        int index = 0;
        for (int i = 0; i < m_wordSeparators.length; ++i) {
            index = text.indexOf(m_wordSeparators[i], newStartIndex);
            if (index >= 0 && index < endIndex) {
                endIndex = index;
            }
        }

        // On a separator with selectUntilLastEndCharacter set, the run of non-whitespace
        // separators from startIndex + 2 is taken in and the last one's index returned; otherwise
        // the result is endIndex - 1, the last character before the separator, or length - 1 when
        // none follows.
        if(newStartIndex == endIndex && selectUntilLastEndCharacter) {
            for(int i = startIndex + 2; i < text.length(); i++) {
                if (!isWordEnding(text.charAt(i), false)) {
                    break;
                }
                endIndex = i;
            }
            return endIndex;
        }

        return endIndex - 1;
    }

    public int getEndOfCurrentWORD(String text, int startIndex) {
        // Always searches from one past the cursor and returns the character before the next
        // space, newline or tab.
        int newStartIndex = TextUtils.getFirstVisibleCharacter(text, startIndex + 1);

        if(newStartIndex == -1)
            return startIndex;

        int endIndex = text.length();
        int index = 0;
        for (int i = 0; i < WORDSeparators.length; ++i) {
            index = text.indexOf(WORDSeparators[i], newStartIndex);
            if (index >= 0 && index < endIndex) {
                endIndex = index;
            }
        }
        return endIndex - 1;
    }

    public static boolean isWordCharacter(char c) {
        // Underscore counts as a word character alongside any Unicode letter or digit.
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
