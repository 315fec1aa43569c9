package ro.evvono.vlogdt.model.reflection;

public class RfProgramDef extends RfGenerateHolderDef {
  /** serialVersionUID */
  private static final long serialVersionUID = 2L;
  
  /**
   * Constructor for class RfProgramDef.
   * 
   * @param file
   * @param wrapper
   */
  public RfProgramDef(RfFileDef file, WrapperInfo wrapper) {
    // Adds nothing to its generate holder parent; used as the declaration node type for programs.
    super(file, wrapper);
  }

}
