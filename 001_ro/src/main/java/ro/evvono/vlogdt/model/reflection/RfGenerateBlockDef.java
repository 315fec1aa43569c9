/*
 * Stores where a generate block's label lies as offset and line distances from the block start,
 * taken from the WrapperInfo's start and alternate line infos, and adds them back to the current
 * start when the label position is asked for.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

/**
 * Represents a def for the generate block (holder) elements.
 */
public class RfGenerateBlockDef extends RfGenerateHolderDef {

	private static final long serialVersionUID = 2L;

	private int relativeOffsetToLabel;

	private int relativeLineToLabel;

	public RfGenerateBlockDef ( RfFileDef fileDef, WrapperInfo wi ) {
		super(fileDef, wi);
		LineInfo info = wi.getStartLine();
		LineInfo infoAlt = wi.getAltLineInfo();
		// Both distances are 0 when either line info is missing, so the label is then reported at
		// the block start.
		relativeOffsetToLabel = infoAlt != null && info != null ? infoAlt.realOffset - info.realOffset : 0;
		relativeLineToLabel = infoAlt != null && info != null ? infoAlt.line - info.line : 0;
	}

	@Override
	public String getContextType ( ) {
		return "ro.evvono.vlogdt.templates.contextType.other";
	}

	@Override
	public int getLabelStartOffset ( ) {
		return super.getStartOffset() + relativeOffsetToLabel;
	}

	@Override
	public int getLabelStartLine ( ) {
		return super.getStartLine() + relativeLineToLabel;
	}
}
