/*
 * Keeps an instance label's position as offset and line distances from the def's start. The first
 * constructor computes them from the WrapperInfo, and getLabelStartOffset and getLabelStartLine
 * add them back.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Represents a def for the instance
 * 
 */
public class RfInstanceDef extends RfFieldDef {

	private static final long serialVersionUID = 1L;
	private short relativeOffsetToLabel;
	private short relativeLineToLabel;

	public RfInstanceDef ( RfFileDef fileDef, WrapperInfo wi, boolean noConstants ) {
		super(fileDef, wi, noConstants);
		if ( null != wi ) {
			LineInfo info = wi.getStartLine();
			LineInfo infoAlt = wi.getAltLineInfo();
			// The differences are cast to short, so anything outside -32768..32767 wraps: 40000
			// becomes -25536. With a null wi, a missing line info or the second constructor, both
			// stay 0 and the label is reported at the start.
			relativeOffsetToLabel = (short)( infoAlt != null && info != null ? infoAlt.realOffset - info.realOffset : 0 );
			relativeLineToLabel = (short)( infoAlt != null && info != null ? infoAlt.line - info.line : 0 );
		}
	}

	public RfInstanceDef ( RfFileDef enclosingFile,
			String name, LineInfo startLine, LineInfo endLine, CommentBlock commentBlock,
			ReparseInfo afterAutoReparseInfo, boolean fpDectectDelta ) {
		super(enclosingFile, name, startLine, endLine, commentBlock, afterAutoReparseInfo, fpDectectDelta);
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
