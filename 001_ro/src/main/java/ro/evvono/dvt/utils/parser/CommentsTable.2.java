package ro.evvono.dvt.utils.parser;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.Serializable;

/**
 * Comments table retains information regarding lines of code marked by the parser/lexer as:
 * <li>
 * empty line
 * <li>
 * code line
 * <p>
 *
 * Whenever a comment is encountered, a comment object ({@link Comment}) is placed in this table for the corresponding lines of code
 */
public class CommentsTable implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each line is kept in at most one of the three collections, because add and remove keep them
     * apart.
     */
    private IntSet emptyLineInfos = new IntOpenHashSet();
    private IntSet codeLineInfos = new IntOpenHashSet();

    /**
     * Associates the comment line numbers with comments
     */
    private Int2ObjectMap<Comment> commentLineInfos = new Int2ObjectOpenHashMap<>();

    /**
     * Header comment block candidate, handed out only once by {@link #getHeaderCandidateOnce()}.
     */
    private HeaderCommentBlock headerCommentBlockCandidate = null;

    private int firstLineOfCode = -1;


    /**
     * Default constructor
     */
    public CommentsTable()
    {
    }


    /**
     * Copy constructor
     *
     * @param other
     */
    public CommentsTable(CommentsTable other)
    {
        if(other == null)
        {
            return;
        }

        // member initialization
        if(other.emptyLineInfos != null)
        {
            this.emptyLineInfos = new IntOpenHashSet(other.emptyLineInfos);
        }

        if(other.codeLineInfos != null)
        {
            this.codeLineInfos = new IntOpenHashSet(other.codeLineInfos);
        }

        if(other.commentLineInfos != null)
        {
            this.commentLineInfos = new Int2ObjectOpenHashMap<>(other.commentLineInfos);
        }

        // The candidate is copied, so handing it out from one table leaves the other table's
        // candidate in place.
        if(other.headerCommentBlockCandidate != null)
        {
            this.headerCommentBlockCandidate = new HeaderCommentBlock(other.headerCommentBlockCandidate);
        }

        this.firstLineOfCode = other.firstLineOfCode;
    }


    /**
     * Puts the specified comment on a specified line. It synchronizes both the emptyLineInfos and codeLineInfo data structures accordingly (if item with
     * the value {@link Comment#EMPTY_LINE_INFO} or {@link Comment#CODE_LINE_INFO} is put for a line previously holding comments)
     *
     * @param comment
     * @param line
     *            the line on which the comment should be put
     * @return the comment previously on the line, or null
     */
    public synchronized Comment add(Comment comment, int line)
    {
        // An empty-line marker never overrides a line already known as code or comment.
        if(comment == Comment.EMPTY_LINE_INFO)
        {
            if(!isCodeLine(line) && !isCommentLine(line))
            {
                emptyLineInfos.add(line);
            }

            return null;
        }

        if(comment == Comment.CODE_LINE_INFO)
        {
            // A line only moves from empty to code; a line unknown to the table does not become a
            // code line here.
            if(isEmptyLine(line))
            {
                emptyLineInfos.remove(line);
                codeLineInfos.add(line);
            }

            // Only the first code marker sets this, even if later markers have smaller line
            // numbers.
            firstLineOfCode = (firstLineOfCode < 0) ? line : firstLineOfCode;

            return null;
        }
        else
        {
            // A comment on a line already marked as code is inline; the line then holds only the
            // comment.
            comment.setIsInline(isCodeLine(line));

            // remove previous info (e.g. from empty_line category)
            emptyLineInfos.remove(line);
            codeLineInfos.remove(line);

            return commentLineInfos.put(line, comment);
        }
    }


    public synchronized void remove(int line)
    {
        this.emptyLineInfos.remove(line);
        codeLineInfos.remove(line);
        this.commentLineInfos.remove(line);
    }


    public synchronized Comment get(int line)
    {
        if(isEmptyLine(line))
        {
            return Comment.EMPTY_LINE_INFO;
        }

        if(isCodeLine(line))
        {
            return Comment.CODE_LINE_INFO;
        }

        return this.commentLineInfos.get(line);
    }


    public boolean isEmptyLine(int line)
    {
        return this.emptyLineInfos.contains(line);
    }


    public boolean isCodeLine(int line)
    {
        return this.codeLineInfos.contains(line);
    }


    public boolean isCommentLine(int line)
    {
        return this.commentLineInfos.containsKey(line);
    }


    /**
     * After clear the collections are null, so any later add, get or is*Line call throws
     * NullPointerException.
     */
    public synchronized void clear()
    {
        this.emptyLineInfos.clear();
        this.emptyLineInfos = null;

        this.codeLineInfos.clear();
        this.codeLineInfos = null;

        this.commentLineInfos.clear();
        this.commentLineInfos = null;
    }


    /**
     * @return the first line of code, or -1 if no code was discovered for the scope to which this comment table belongs to
     */
    public int getFirstLineOfCode()
    {
        return this.firstLineOfCode;
    }


    /**
     * Returns the candidate and clears it, so a second call gives null until a new one is set.
     */
    public HeaderCommentBlock getHeaderCandidateOnce()
    {
        HeaderCommentBlock res = this.headerCommentBlockCandidate;
        this.headerCommentBlockCandidate = null;

        return res;
    }


    public void setHeaderCommentBlock(CommentBlock block)
    {
        // Blocks that are not HeaderCommentBlock are ignored and leave the candidate as it was.
        if(block instanceof HeaderCommentBlock)
            headerCommentBlockCandidate = (HeaderCommentBlock) block;
    }
}
