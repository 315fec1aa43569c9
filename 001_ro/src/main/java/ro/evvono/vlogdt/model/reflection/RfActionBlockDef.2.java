package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Definition of an action block that stores where its label sits, relative to the block start.
 */
public class RfActionBlockDef extends RfDefElement {
	private static final long serialVersionUID = 1L;

	private int mRelativeOffsetToLabel;

	private int mRelativeLineToLabel;

	public RfActionBlockDef(RfFileDef a_fileDefinition, WrapperInfo a_info) {
		super(a_fileDefinition, a_info);

		LineInfo mRoot = a_info.getStartLineInfo();
		LineInfo mLbl = a_info.getLabelLineInfo();
		// Label position is kept as a delta from the start, so it follows the block when the start
		// offset moves; with no label or no start it is 0, and the label resolves to the block
		// start.
		this.mRelativeOffsetToLabel = ((mLbl != null) && (mRoot != null)) ? mLbl.realOffset - mRoot.realOffset : 0;
		this.mRelativeLineToLabel = ((mLbl != null) && (mRoot != null)) ? mLbl.line - mRoot.line : 0;
	}

	public RfActionBlockDef(RfFileDef a_fileDefinition, String a_name, LineInfo a_start, LineInfo a_stop,
	        CommentBlock a_comment, ReparseInfo a_parseInfo, boolean a_hasLabel) {
		// This constructor leaves both deltas at 0, so the label position equals the start
		// position.
		super(a_fileDefinition, a_name, a_start, a_stop, a_comment, a_parseInfo, a_hasLabel);

	}

	@Override
	public String getInfo() {
		return null;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.action";
	}

	/**
	 * Returns the start offset of the label of the current element.
	 */
	@Override
	public int getLabelStartOffset() {
		return super.getStartOffset() + mRelativeOffsetToLabel;
	}

	/**
	 * Returns the start line of the label of the current element.
	 */
	@Override
	public int getLabelStartLine() {
		return super.getStartLine() + mRelativeLineToLabel;
	}
}
