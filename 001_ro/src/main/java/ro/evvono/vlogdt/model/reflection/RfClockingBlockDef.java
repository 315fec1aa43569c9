/*
 * Definition record for a clocking block that stores where its label sits relative to the start of
 * the definition, so the label's offset and line are derived from the def's own start position.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

/**
 * Use this class to define Vlog Clocking Block.
 * 
 */
public class RfClockingBlockDef extends RfDefElement {
	
	private static final long serialVersionUID = 1L;
	private int relativeOffsetToLabel, relativeLineToLabel;

	public RfClockingBlockDef(RfFileDef file, WrapperInfo info) {
		super(file, info);

		if (info != null) {
			LineInfo start = info.getStartLine();
			LineInfo com = info.getAltLineInfo();
			// For example, a start offset of 100 and an alternate offset of 112 store 12; if
			// either line info is missing, 0 is stored and the label start equals the def start.
			this.relativeOffsetToLabel = (com == null || start == null) ? 0 : 
				com.realOffset - start.realOffset;
			this.relativeLineToLabel = (com == null || start == null) ? 0 : 
				com.line - start.line;
		}
	}

	@Override
	public String getInfo() {
		return getName();
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.member";
	}

	@Override
	public int getLabelStartOffset() {
		return super.getStartOffset() +  this.relativeOffsetToLabel;
	}

	@Override
	public int getLabelStartLine() {
		return super.getStartLine() +  this.relativeLineToLabel;
	}
}
