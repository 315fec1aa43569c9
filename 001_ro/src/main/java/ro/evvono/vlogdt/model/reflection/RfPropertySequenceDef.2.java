package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

/**
 * Describes a property or sequence definition.
 */
public class RfPropertySequenceDef extends RfDefElement {

  private static final long serialVersionUID = 1L;

  private short relativeOffsetToLabel;
  private short relativeLineToLabel;

  public RfPropertySequenceDef(RfFileDef fileDef, WrapperInfo wInfo) {
    super(fileDef, wInfo);

    if (wInfo != null) {
      LineInfo labelInfo = wInfo.getStartLineInfo();
      LineInfo endLabelInfo = wInfo.getLabelLineInfo();

      // The label position is kept as a delta from the start so the label moves with the element;
      // the cast to short truncates deltas beyond 32767, and a missing LineInfo gives a delta of
      // 0.
      relativeOffsetToLabel = (short) (labelInfo == null || endLabelInfo == null ? 0 : (endLabelInfo.realOffset - labelInfo.realOffset));

      relativeLineToLabel = (short) (labelInfo == null || endLabelInfo == null ? 0 : (endLabelInfo.line - labelInfo.line));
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
    // With a start offset of 1000 and a delta of 12, the label starts at 1012.
    return super.getStartOffset() + relativeOffsetToLabel;
  }

  @Override
  public int getLabelStartLine() {
    return super.getStartLine() + relativeLineToLabel;
  }

}
