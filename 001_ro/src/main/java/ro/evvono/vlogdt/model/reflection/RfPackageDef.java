/*
 * Represents a package declaration within a file, whose info text is just its name.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfPackageDef extends RfDefElement {

    private static final long serialVersionUID = 1L;

    public RfPackageDef(RfFileDef file, WrapperInfo wrapper) {
        super(file, wrapper);
    }

    public String getInfo() {
        return getName();
    }

  @Override
  public String getContextType() {
    // A fixed context identifier, the same for every package regardless of its name.
    return "ro.evvono.vlogdt.templates.contextType.member";
  }
}
