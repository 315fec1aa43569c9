/*
 * Primitive declaration whose info text is simply its name, and which reports the fixed member
 * context type identifier rather than one of its own.
 */
package ro.evvono.vlogdt.model.reflection;

/** 
 * Declaration of a primitive.
 */

public class RfPrimitiveDef extends RfDefElement {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    public RfPrimitiveDef(RfFileDef file, WrapperInfo wrapper) {
        super(file, wrapper);
    }

    public String getInfo() {
        return getName();
    }

    @Override
    public String getContextType() {
        return "ro.evvono.vlogdt.templates.contextType.member";
    }
}
