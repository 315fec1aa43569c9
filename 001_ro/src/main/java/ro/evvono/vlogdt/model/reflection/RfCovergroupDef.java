/*
 * Models a covergroup definition in the reflection tree, reporting its name as info text.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfCovergroupDef extends RfDefElement {

	private static final long serialVersionUID = 1L;

	public RfCovergroupDef(RfFileDef file, WrapperInfo info) {
		super(file, info);
	}

	public String getInfo() {
		return getName();
	}

	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.member";
	}

	@Override
	public void setDefComment(CommentBlock comment) {
		// Only sets the comment while none is stored, so a later call never replaces an earlier
		// non-empty comment.
		String defComment = getRawDefComment();
		if (defComment == null || defComment.isEmpty()) {
			super.setDefComment(comment);
		}
	}
}
