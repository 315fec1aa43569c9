/*
 * Copies a CommentBlock and can split it in two: the inline part is written back to a linked
 * element, while the above part is returned as a block of its own.
 */
package ro.evvono.dvt.utils.parser;

import ro.evvono.dvt.model.reflection.ICommentBlockElement;

public class HeaderCommentBlock extends CommentBlock
{
    private static final long serialVersionUID = 1L;

    /**
     * the element whose comment is updated when the above comment is removed
     */
    private transient ICommentBlockElement element;


    public HeaderCommentBlock(CommentBlock other)
    {
        super(other.getRawUntrimmedInlineComment(), other.getRawUntrimmedAboveComment(), other.getAboveCommentStartLine(), other.isProtected(), other.getInlineCommentStyle(), other.getAboveCommentStyle());
    }


    public void setTransientReference(ICommentBlockElement elem)
    {
        this.element = elem;
    }


    public void removeAboveCommentOnRefElement()
    {
        if(element != null)
        {
            element.setDefComment(new CommentBlock(getRawUntrimmedInlineComment(), null, getAboveCommentStartLine(), isProtected()));
        }
    }


    public CommentBlock getOnlyHeaderComment()
    {
        // The element is updated before the returned block is built; being transient, it is null
        // after deserialization, and then only the return happens. Both new blocks get NONE_KIND
        // styles.
        removeAboveCommentOnRefElement();
        return new CommentBlock(null, getRawUntrimmedAboveComment(), getAboveCommentStartLine(), isProtected());
    }
}
