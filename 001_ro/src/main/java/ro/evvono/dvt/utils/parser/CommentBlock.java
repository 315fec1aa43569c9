package ro.evvono.dvt.utils.parser;

import java.io.Serializable;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

public class CommentBlock implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String fInlineComment;
    private String fAboveComment;
    private int fAboveCommentStartLine;
    private boolean fProtected;

    private Comment.CommentStyle fAboveCommentStyle;
    private Comment.CommentStyle fInlineCommentStyle;

    public CommentBlock(String inlineComment, String headerComment, boolean isProtected)
    {
        this(inlineComment, headerComment, -1, isProtected, Comment.CommentStyle.NONE_KIND, Comment.CommentStyle.NONE_KIND);
    }


    public CommentBlock(String inlineComment, String headerComment, int aboveCommentStartLIne, boolean isProtected)
    {
        this(inlineComment, headerComment, aboveCommentStartLIne, isProtected, Comment.CommentStyle.NONE_KIND, Comment.CommentStyle.NONE_KIND);
    }

    /**
     * aboveCommentStartLIne is -1 when the caller gives no line.
     */
    public CommentBlock(String inlineComment, String headerComment, int aboveCommentStartLIne, boolean isProtected, Comment.CommentStyle inlineStyle, Comment.CommentStyle aboveStyle)
    {
        // comments that are blank after normalization are not kept
        if(inlineComment != null && !normalizeText(inlineComment).isEmpty())
        {
            fInlineComment = inlineComment;
        }
        else
        {
            fInlineComment = null;
        }

        if(headerComment != null && !normalizeText(headerComment).isEmpty())
        {
            fAboveComment = headerComment;
        }
        else
        {
           fAboveComment = null;
        }

        this.fProtected = isProtected;
        this.fAboveCommentStartLine = aboveCommentStartLIne;
        fInlineCommentStyle = inlineStyle;
        fAboveCommentStyle = aboveStyle;
    }

    /**
     * Returns the raw version of the inline comment (containing all spaces/tabs, original comment formatting etc...)
     *
     * @return the raw version of the inline comment as it appears in the source code (null if there is no comment)
     */
    public String getRawUntrimmedInlineComment()
    {
        return fInlineComment;
    }

    /**
     * Same as for {@link #getRawUntrimmedInlineComment()}, but then for the above comment
     *
     * @return the above comment (null if there is no comment)
     */
    public String getRawUntrimmedAboveComment()
    {
        return fAboveComment;
    }

    /**
     * Provides the inline comment with its whitespace normalized, formatted for display.
     *
     * @return the formatted inline comment
     */
    public String getInlineComment()
    {
        return Utils.formatDescription(normalizeText(fInlineComment));
    }

    public String getAboveComment()
    {
        return Utils.formatDescription(normalizeText(fAboveComment));
    }


    public String getRawInlineComment()
    {
        return normalizeText(fInlineComment);
    }

    public String getRawAboveComment()
    {
        return normalizeText(fAboveComment);
    }

    public void setInlineComment(String ilComment)
    {
        if(ilComment != null && !normalizeText(ilComment).isEmpty())
        {
            fInlineComment = ilComment;
        }
        else
        {
            fInlineComment = null;
        }
    }

    public boolean hasInlineComment()
    {
        return fInlineComment != null;
    }

    /**
     * Prepends the given header comment to the above comment, or replaces the above comment if the given one already contains it.
     * @param headerComment
     */
    public void setHeaderComment(String headerComment)
    {
        // A blank header leaves the current above comment unchanged.
        if(headerComment == null || headerComment.trim().isEmpty())
        {
            return;
        }
        if(fAboveComment == null)
        {
            fAboveComment = headerComment;
        }
        else if(headerComment.contains(normalizeText(fAboveComment)))
        {
            fAboveComment = headerComment;
        }
        else
        {
            // The header goes first, on its own line, before the older above comment.
            fAboveComment = DVTStringUtil.concat(headerComment, "\n", fAboveComment);
        }
    }

    public int getAboveCommentStartLine() {
        return fAboveCommentStartLine;
    }

    public void setStartLine(int fAboveCommentStartLine) {
        this.fAboveCommentStartLine = fAboveCommentStartLine;
    }

    @Override
    public String toString()
    {
        String out = "";
        if(fAboveComment != null)
        {
            out = Utils.formatDescription(normalizeText(fAboveComment));
            if(fInlineComment != null)
            {
                // A period at the end of the above text already ends it, so a space is used;
                // otherwise "; " joins the two.
                out = DVTStringUtil.concat(out, out.endsWith(".") ? " " : "; ", Utils.formatDescription(normalizeText(fInlineComment)));
            }
        }
        else if (fInlineComment != null)
        {
            out = Utils.formatDescription(normalizeText(fInlineComment));
        }
        return out;
    }

    public String toRawString()
    {
        String out = "";
        if(fAboveComment != null)
        {
            out = normalizeText(fAboveComment);
            if(fInlineComment != null)
            {
                out = DVTStringUtil.concat(out, out.endsWith(".") ? " " : "; ", normalizeText(fInlineComment));
            }
        }
        else if (fInlineComment != null)
        {
            out = normalizeText(fInlineComment);
        }
        // Both parts null gives an empty string, never null.
        return out == null ? "" : out;
    }

    /**
     * This method does not attempt the normalization enforced and applied in {@link #toRawString()}.
     *
     * @param abInSeparator if there is an above comment and an inline comment, this separator will separate them
     * @return the raw but untrimmed (exact layout) form of the above and inline comments
     */
    public String toRawUntrimmedString(String abInSeparator)
    {
        String out = "";
        if(fAboveComment != null)
        {
            out = fAboveComment;
            if(fInlineComment != null)
            {
                out = DVTStringUtil.concat(out, abInSeparator, fInlineComment);
            }
        }
        else if (fInlineComment != null)
        {
            out = fInlineComment;
        }
        return out == null ? "" : out;
    }

    public boolean isEmpty()
    {
        return fAboveComment == null && fInlineComment == null;
    }

    public boolean isDeprecated()
    {
        // Only the start of the normalized text counts, so "@deprecated" later in the comment is
        // not detected.
        return fAboveComment != null && normalizeText(fAboveComment).startsWith("@deprecated") || fInlineComment != null && normalizeText(fInlineComment).startsWith("@deprecated");
    }

    public boolean contains(String pattern)
    {
        return (fAboveComment != null && normalizeText(fAboveComment).contains(pattern)) || (fInlineComment != null && normalizeText(fInlineComment).contains(pattern));
    }

    public boolean isProtected()
    {
        return fProtected;
    }

    public boolean isNonStandard()
    {
        return fAboveComment != null && normalizeText(fAboveComment).startsWith("@non_standard") || fInlineComment != null && normalizeText(fInlineComment).startsWith("@non_standard");
    }

    /**
     * @return the style of the above comment
     */
    public Comment.CommentStyle getAboveCommentStyle()
    {
        return fAboveCommentStyle;
    }

    /**
     * @return the style of the inline comment
     */
    public Comment.CommentStyle getInlineCommentStyle()
    {
        return fInlineCommentStyle;
    }

    /**
     * Drops whitespace at the start and end and removes spaces or tabs at the end of each line
     * while keeping the newlines. Example: "  a \n b  " becomes "a\n b". Null gives null.
     */
    private static String normalizeText(String str)
    {
        if(str == null)
            return null;

        StringBuilder sb = new StringBuilder();

        int trailingSpaceStart = -1;
        int afterNLTrailingSpaceStart = -1;
        boolean afterNl = false; // set right after a newline, cleared by the next non-whitespace character
        for(int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            boolean wsp = Character.isWhitespace(c);
            // Despite its name, newLine is true for whitespace other than '\n', such as spaces and
            // tabs.
            boolean newLine = (c != '\n') && wsp;

            int len = sb.length();
            // A start index of 0 means everything in the buffer so far is leading whitespace,
            // which is removed before the first visible character.
            if(!wsp && trailingSpaceStart == 0)
            {
                // begining, remove leading spaces
                sb.delete(trailingSpaceStart, len);
                trailingSpaceStart = -1;
                afterNLTrailingSpaceStart = -1;
                afterNl = false;

                sb.append(c);
            }
            else
            {
                if(!newLine && (c == '\n' || afterNl))
                {
                    // Removes the spaces or tabs gathered since the last mark, so the line's
                    // trailing blanks vanish before the newline is added.
                    if(afterNLTrailingSpaceStart >= 0 && afterNLTrailingSpaceStart < len)
                    {
                        sb.delete(afterNLTrailingSpaceStart, len);
                        afterNLTrailingSpaceStart = -1;
                    }
                    afterNl = (c == '\n');
                }

                if(newLine && afterNLTrailingSpaceStart < 0)
                {
                    afterNLTrailingSpaceStart = len;
                    if(wsp && trailingSpaceStart < 0)
                    {
                        trailingSpaceStart = len;
                    }
                }
                else if(wsp)
                {
                    if(trailingSpaceStart < 0)
                    {
                        trailingSpaceStart = len;
                    }
                }
                else
                {
                    afterNl = false;
                    trailingSpaceStart = -1;
                    afterNLTrailingSpaceStart = -1;
                }

                sb.append(c);
            }
        }

        // Trailing whitespace at the very end is always removed.
        if(trailingSpaceStart >= 0)
        {
            sb.delete(trailingSpaceStart, sb.length());
        }

        return sb.toString();
    }
}
