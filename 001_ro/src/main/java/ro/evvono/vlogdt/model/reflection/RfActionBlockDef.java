/*
 * Builds a definition element for an action block that records how far its label lies from the
 * block's start, in offset and in lines. When asked for the label position, it adds those
 * distances to the start.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.parser.ReparseInfo;

public class RfActionBlockDef extends RfDefElement {
	private static final long serialVersionUID = 1L;
	private int relativeOffsetToLabel;
	private int relativeLineToLabel;
	
	public RfActionBlockDef(RfFileDef pFileDef, WrapperInfo info) {
		super(pFileDef, info);
		final LineInfo startLineInfo = info.getStartLine();
		final LineInfo endLineInfo = info.getAltLineInfo(); 
		relativeOffsetToLabel = endLineInfo != null && startLineInfo != null ? endLineInfo.realOffset - startLineInfo.realOffset : 0;
		relativeLineToLabel = endLineInfo != null && startLineInfo != null ? endLineInfo.line - startLineInfo.line : 0;
	}
	
	/**
	 * This constructor leaves both distances at 0, so the label position equals the start
	 * position.
	 */
	public RfActionBlockDef(RfFileDef pFileDef, String pFileContent, LineInfo pStartLine, LineInfo pEndLine,
			CommentBlock pCommentBlock, ReparseInfo pReparseInfo,
			boolean pShouldDoDepContext) {
		super(pFileDef, pFileContent, pStartLine, pEndLine, pCommentBlock, pReparseInfo, pShouldDoDepContext);
	}

	@Override
	public String getInfo() {
		return null;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.action"; //$NON-NLS-1$
	}
	
	@Override
	public int getLabelStartOffset() {
		return super.getStartOffset() + relativeOffsetToLabel;
	}
	
	@Override
	public int getLabelStartLine() {
		return super.getStartLine() + relativeLineToLabel;
	}


	private int mRelativeOffsetToLabel;

	private int mRelativeLineToLabel;
}
