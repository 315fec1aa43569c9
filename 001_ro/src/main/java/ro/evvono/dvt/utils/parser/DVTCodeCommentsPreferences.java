package ro.evvono.dvt.utils.parser;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * Contains the preferences required for checking the comments.
 */
public class DVTCodeCommentsPreferences
{
    /**
     * The width defaults to 1 until a caller sets it.
     */
    private int maxWidth = 1;

    private boolean checkAbove = true;
    private boolean checkInline = true;
    private boolean skipProtected = false;

    /**
     * Matchers ignore case and wildcards are off, per the two false arguments.
     */
    private Set<StringMatcher> ignoredMatchers = new HashSet<StringMatcher>();
    private Map<String, Pattern> patterns = new HashMap<String, Pattern>();
    private boolean checkDeprecated = true;
    private boolean checkNonStandard = true;
    private boolean checkHeader = true;
    private boolean multiLine2Comment = true;
    private boolean lintingEnabled = false;


    /**
     * Sets the maximum width of a line of comment.
     * 
     * @param maxWidth
     */
    public void setMaxWidth(int maxWidth)
    {
        this.maxWidth = maxWidth;
    }


    /**
     * Sets whether or not comments above declarations should be checked.
     * 
     * @param checkAbove
     */
    public void setCheckAbove(boolean checkAbove)
    {
        this.checkAbove = checkAbove;
    }


    /**
     * Sets whether or not inline comments should be checked.
     * 
     * @param checkInline
     */
    public void setCheckInline(boolean checkInline)
    {
        this.checkInline = checkInline;
    }


    /**
     * Define whether or not the check should skip protected regions.
     * 
     * @param skipProtected
     */
    public void setSkipProtected(boolean skipProtected)
    {
        this.skipProtected = skipProtected;
    }


    /**
     * Adds a token matcher to the ignored list.
     * 
     * @param ignored
     */
    public void addIgnoredMatcher(String ignored)
    {
        ignoredMatchers.add(new StringMatcher(ignored, false, false));
    }


    /**
     * Keyed by the source text, so adding the same pattern twice keeps one compiled copy; an
     * invalid regex throws PatternSyntaxException.
     */
    public void addPattern(String pattern)
    {
        patterns.put(pattern, Pattern.compile(pattern));
    }


    /**
     * Sets whether or not deprecated (text starting with @deprecated) should be checked for errors
     * 
     * @param checkDeprecated
     */
    public void setCheckDeprecated(boolean checkDeprecated)
    {
        this.checkDeprecated = checkDeprecated;
    }


    /**
     * Sets whether or not non-standard (texts starting with "@non_standard") should be checked for errors
     * 
     * @param checkNonStandard
     */
    public void setCheckNonStandard(boolean checkNonStandard)
    {
        this.checkNonStandard = checkNonStandard;
    }


    /**
     * Sets whether or not header comments should be verified.
     * 
     * @param checkHeader
     */
    public void setCheckHeader(boolean checkHeader)
    {
        this.checkHeader = checkHeader;
    }


    /**
     * Sets whether or not the comments are checked for a linting run.
     * 
     * @param lintingEnabled
     */
    public void setLintingEnabled(boolean lintingEnabled)
    {
        this.lintingEnabled = lintingEnabled;
    }


    /**
     * @return the maximum width of a comment line
     */
    public int getMaxWidth()
    {
        return maxWidth;
    }


    public boolean isCheckAbove()
    {
        return checkAbove;
    }


    public boolean isCheckInline()
    {
        return checkInline;
    }


    public boolean isSkipProtected()
    {
        return skipProtected;
    }


    /**
     * Returns the live set, so changes by callers affect these preferences.
     */
    public Set<StringMatcher> getIgnoredMatchers()
    {
        return ignoredMatchers;
    }


    /**
     * A live view of the map values; it reflects patterns added later.
     */
    public Collection<Pattern> getPatterns()
    {
        return patterns.values();
    }


    public boolean isCheckDeprecated()
    {
        return checkDeprecated;
    }


    public boolean isCheckNonStandard()
    {
        return checkNonStandard;
    }


    public boolean isCheckHeader()
    {
        return checkHeader;
    }


    /**
     * @return whether comments of the second multi-line style are kept by the parser
     */
    public boolean isMultiLine2CommentEnabled()
    {
        return multiLine2Comment;
    }
}
