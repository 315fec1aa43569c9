/*
 * Port declaration built on the field definition, with two flags set once at construction and read
 * back through plain getters.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfPortDef extends RfFieldDef {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    private boolean isInListOfPorts;
    private boolean hasSelect;

    
    public RfPortDef(RfFileDef file, WrapperInfo wrapper, boolean isInListOfPorts, boolean hasSelect) {
        // Ports always pass false as the third superclass argument; only the two port flags vary
        // between instances.
        super(file, wrapper, false);
        this.isInListOfPorts = isInListOfPorts;
        this.hasSelect = hasSelect;
    }

    public boolean isInListOfPorts() {
        return isInListOfPorts;
    }

    public boolean hasSelect() {
        return hasSelect;
    }

}
