/*
 * One layer of a table define, placed in a module by its start and end line info.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * A layer of a table define.
 */
public class RfTableDefineLayer extends RfDefElement {
  
  public RfTableDefineLayer(RfModule module, LineInfo startLineInfo, LineInfo endLineInfo, CommentBlock comment,
                            boolean commentFromMember) {
    // An end line before the start line is replaced by the start info, so start 10 with end 7
    // spans 10 to 10.
    super(module, module, 0, startLineInfo, 
          endLineInfo.line < startLineInfo.line ? startLineInfo : endLineInfo, comment, null);
  }
  
  @Override
  public String getInfo() {
    return null;
  }
  
}
