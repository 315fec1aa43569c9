/*
 * Accepts a parsed CommentBlock through its single setter, setDefComment.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.utils.parser.CommentBlock;

public interface ICommentBlockElement {
	public void setDefComment(CommentBlock commentBlock);
}
