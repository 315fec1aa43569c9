/*
 * Struct definition element whose constructor only hands off to the parent and whose info is its
 * name.
 */
package ro.evvono.vlogdt.model.reflection;

/**
 * Definition element of a struct
 */
public class RfStructDef extends RfDefElement {

  private static final long serialVersionUID = 1L;

  public RfStructDef(RfFileDef file, WrapperInfo info) {
    super(file, info);
  }

  /**
   * Info text is the name alone, with nothing added.
   */
  public String getInfo() {
    return getName();
  }
}
