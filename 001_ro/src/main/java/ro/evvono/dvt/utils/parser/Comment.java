/*
 * Describes one comment found by a lexer: its text, line span, style, whether it sat on the
 * lexer's current line, a protected flag and a plugin-type bit set. Three shared sentinel
 * instances mark lines that hold no comment, and the static predicates tell them apart from real
 * comments by reference identity, so only those exact objects count as markers. The constructor
 * derives the inline flag from a DVTLexerStack and the style from the text; the setters change
 * fields later without deriving anything again.
 */
package ro.evvono.dvt.utils.parser;

import java.io.Serializable;

/**
 * For inline comments, fEndLine is equal with fStartLine.
 */
public class Comment implements Serializable
{
    private static final long serialVersionUID = 1L;


    public enum CommentStyle
    {
        NONE_KIND,
        SL_KIND,
        ML_KIND,
        /**
         * Chosen by the constructor instead of ML_KIND when the text begins with '*'; for example
         * ML_KIND with "* doc" becomes ML2_KIND.
         */
        ML2_KIND
    };


    private boolean fIsInline;
    private int fStartLine;
    private int fEndLine;
    private CommentStyle fKind;
    /**
     * Set by the constructor when the trimmed text is exactly "protected"; setProtected can change
     * it later.
     */
    protected boolean fProtected;
    private int fPluginType;

    public final static Comment EMPTY_LINE_INFO = new Comment(CommentStyle.NONE_KIND, 0, 0, "EMPTY_LINE_INFO", null, 0);
    public final static Comment CODE_LINE_INFO = new Comment(CommentStyle.NONE_KIND, 0, 0, "CODE_LINE_INFO", null, 0);
    public final static Comment CODE_USELIB_INFO = new Comment(CommentStyle.NONE_KIND, 0, 0, "USELIB_LINE_INFO", null, 0);

    /**
     * Distinct bits (1 and 2), so plugin types can be combined with bitwise OR.
     */
    public final static int VHDL = 1;
    public final static int VLOG = 1 << 1;

    protected String fComment;


    public Comment(CommentStyle kind, int startLine, int endLine, String comment, DVTLexerStack stack, int pluginType)
    {
        fStartLine = startLine;
        fEndLine = endLine;
        // A comment starting on the line where the lexer currently stands is inline, and its end
        // line is then forced to the start line whatever endLine was passed.
        if(stack != null && stack.getCurrentLine() == startLine)
        {
            fIsInline = true;
            fEndLine = startLine;
        }
        fPluginType = pluginType;

        // With null text the kind is not set and stays null, and the comment is not marked
        // protected.
        if(comment != null)
        {
            setKind((kind == CommentStyle.ML_KIND && comment.startsWith("*")) ? CommentStyle.ML2_KIND : kind);
            if(comment.trim().equals("protected"))
            {
                fProtected = true;
            }
        }
        this.fComment = comment;
    }


    public String getComment()
    {
        // Trims on each call; the stored text keeps its whitespace, which getRawComment returns.
        return fComment == null ? null : fComment.trim();
    }


    public String getRawComment()
    {
        return fComment;
    }


    public boolean isProtected()
    {
        return fProtected;
    }


    public void setProtected(boolean fProtected)
    {
        this.fProtected = fProtected;
    }


    public void setKind(CommentStyle kind)
    {
        this.fKind = kind;
    }


    public CommentStyle getKind()
    {
        return fKind;
    }


    public boolean isInline()
    {
        return fIsInline;
    }


    public int getStartLine()
    {
        return fStartLine;
    }


    public int getEndLine()
    {
        return fEndLine;
    }


    public void setPluginType(int pluginType)
    {
        fPluginType = pluginType;
    }


    public int getPluginType()
    {
        return fPluginType;
    }


    public void setComment(String comment)
    {
        fComment = comment;
    }


    /**
     * Returns true if the received comment object is indeed a comment object (it is not a comment marker object).
     * 
     * @param commentInfo
     * @return
     */
    public static boolean isComment(Comment commentInfo)
    {
        if(commentInfo == null)
        {
            return false;
        }

        if(commentInfo == Comment.EMPTY_LINE_INFO)
        {
            return false;
        }

        if(commentInfo == Comment.CODE_LINE_INFO)
        {
            return false;
        }

        // CODE_USELIB_INFO is not excluded here, so it counts as a comment; isVhdlComment excludes
        // it.
        return true;
    }


    public static boolean isEmptyLine(Comment commentInfo)
    {
        if(commentInfo == Comment.EMPTY_LINE_INFO)
        {
            return true;
        }

        return false;
    }


    /**
     * Returns true if the received comment object is indeed a comment object (it is not a comment marker object).
     * 
     * @param commentInfo
     * @return
     */
    public static boolean isVhdlComment(Comment commentInfo)
    {
        if(commentInfo == null)
        {
            return false;
        }

        if(commentInfo == Comment.EMPTY_LINE_INFO)
        {
            return false;
        }

        if(commentInfo == Comment.CODE_LINE_INFO)
        {
            return false;
        }

        if(commentInfo == Comment.CODE_USELIB_INFO)
        {
            return false;
        }

        return true;
    }


    /**
     * Indicates if the received comment object marks a library clause line.
     * 
     * @param commentInfo
     * @return
     */
    public static boolean isVhdlLibraryClause(Comment commentInfo)
    {
        if(commentInfo == Comment.CODE_USELIB_INFO)
        {
            return true;
        }

        return false;
    }


    /**
     * Note that this method never sets isInline to false.
     * 
     * @param isInline
     */
    public void setIsInline(boolean isInline)
    {
        // Only a true argument is stored, so setIsInline(false) leaves the flag as it was.
        if(isInline)
            this.fIsInline = isInline;
    }
}
