/*
 * Describes a property or sequence definition whose label position is stored as an offset and line
 * delta from the element's own start. The deltas are taken once, in the constructor, from the
 * wrapper's start line and alternate line info, and the label getters add them back to the
 * inherited start values.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

public class RfPropertySequenceDef extends RfDefElement {
	private static final long serialVersionUID = 1L;
	private short relativeOffsetToLabel = 0;
	private short relativeLineToLabel = 0;
	public RfPropertySequenceDef(RfFileDef fileDef, WrapperInfo wrapperInfo) {
		super(fileDef, wrapperInfo);
		if(wrapperInfo != null) {
			LineInfo l1 = wrapperInfo.getStartLine();
			LineInfo l2 = wrapperInfo.getAltLineInfo();
			// Example: start offset 100 and alternate offset 112 store 12; a null wrapper or
			// missing line info leaves both deltas at 0, and differences outside the short range
			// wrap on the cast.
			relativeOffsetToLabel = (short) ((l2 != null && l1 != null) ? l2.realOffset - l1.realOffset : 0);
			relativeLineToLabel = (short) ((l2 != null && l1 != null) ? l2.line - l1.line : 0);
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
		int i = relativeOffsetToLabel + super.getStartOffset();
		return i;
	}

	@Override
	public int getLabelStartLine() {
		return super.getStartLine() + relativeLineToLabel;
	}

}
