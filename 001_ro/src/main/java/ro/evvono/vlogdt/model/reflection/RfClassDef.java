/*
 * Records a class definition together with where its extends/implements part starts and ends, as a
 * line and a real offset. Each pair is set together from a LineInfo and reads -1 until it is set
 * or after null is passed. The info text is the class name, and prefix lookups for variables and
 * arguments return null.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;

public class RfClassDef extends RfDefElement {
  
  private static final long serialVersionUID = 1L;
  private int fEndExtendsImplementsLine = -1;
  private int fEndExtendsImplementsRealOffset = -1;
  private int fStartExtendsImplementsLine = -1;
  private int fStartExtendsImplementsRealOffset = -1;

  public RfClassDef (RfFileDef pFileDef, WrapperInfo wi) {
    super(pFileDef, wi);
  }
  
  public void setEndExtendsImplementsLineInfo (LineInfo pLineInfo) {
    // Line and offset are always written together, so the two getters for one end never disagree
    // about whether that end is set.
    if (pLineInfo == null) {
      fEndExtendsImplementsLine = -1;
      fEndExtendsImplementsRealOffset = -1;
    } else {
      fEndExtendsImplementsLine = pLineInfo.line;
      fEndExtendsImplementsRealOffset = pLineInfo.realOffset;
    }
  }
  
  public void setStartExtendsImplementsLineInfo (LineInfo pLineInfo) {
    if (pLineInfo == null) {
      fStartExtendsImplementsLine = -1;
      fStartExtendsImplementsRealOffset = -1;
    } else {
      fStartExtendsImplementsLine = pLineInfo.line;
      fStartExtendsImplementsRealOffset = pLineInfo.realOffset;
    }
  }  
  
  public int getEndExtendsImplementsLine () {
    return fEndExtendsImplementsLine;
  }   
  
  public int getEndExtendsImplementsOffset () {
    return fEndExtendsImplementsRealOffset;
  }
  
  public int getStartExtendsImplementsLine () {
    return fStartExtendsImplementsLine;
  }   
  
  public int getStartExtendsImplementsOffset () {
    return fStartExtendsImplementsRealOffset;
  }
  

  @Override
  public String getInfo() {
    return getName();
  }

  @Override
  public String getContextType() {
    return "ro.evvono.vlogdt.templates.contextType.member";  //$NON-NLS-1$
  }
  
  @Override
  public List<RfField> getVarsWithPrefix( int pLineNumber, String pPrefix, int pRealOffset ) {
    return null;
  }
  
  @Override
  public List<RfField> getArgumentsWithPrefix( String pPrefix, int pRealOffset ) {
    return null;
  }

}
