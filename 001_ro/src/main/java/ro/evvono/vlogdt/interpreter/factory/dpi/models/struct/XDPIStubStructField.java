package ro.evvono.vlogdt.interpreter.factory.dpi.models.struct;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.dpi.XAbstractCAPIType;
import ro.evvono.vlogdt.model.reflection.RfField;

/**
 * Encapsulates a DPI struct field and the struct associated with it.
 */
public class XDPIStubStructField extends XAbstractDPIAssociatedType {

    /** The struct in which the field is declared*/
    private final XDPIStubStruct enclosingStruct;

    /**
     *
     * Constructs a XDPIStubStructField.
     *
     * @param type
     * @param name
     */
    public XDPIStubStructField(XAbstractCAPIType type, String name, RfField field, XDPIStubStruct struct) {
        super(type, name, field);
        this.enclosingStruct = struct;
    }

    @Override
    public String asCmpReadParam() {
        // Read and write both produce the same struct-pointer member access, e.g. "param_pkt->len"
        // for struct pkt and field len.
        return DVTStringUtil.concat("param_",enclosingStruct.getName(),"->",name);
    }

    @Override
    public String asCmpWriteParam() {
        return DVTStringUtil.concat("param_",enclosingStruct.getName(),"->",name);
    }

    /**
     * @return the enclosingStruct
     */
    public XDPIStubStruct getEnclosingStruct() {
        return enclosingStruct;
    }

    @Override
    public String getFullName() {
        // Prefixes the struct name with a double underscore, e.g. "pkt__len", so that equal field
        // names in different structs stay apart.
        return enclosingStruct.getName() + "__" + super.getFullName();
    }
}
