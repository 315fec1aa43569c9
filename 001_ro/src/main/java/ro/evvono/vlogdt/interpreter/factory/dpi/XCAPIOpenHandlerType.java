/*
 * Singleton mapping for SystemVerilog open arrays to svOpenArrayHandle, used as both the value and
 * the pointer name. toDeclaration therefore returns the same text for list, output and input
 * parameters unless lookupName is set. The read, write and free snippets each come from their own
 * template and receive only the field, with no struct, import or bit-size context.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.util.Collections;

import ro.evvono.dvt.interpreter.dpi.IXDPIAssociatedType;
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCGenUtils;
import ro.evvono.vlogdt.model.reflection.RfListType;

public class XCAPIOpenHandlerType extends XAbstractCAPIType {
    private static final String FIELD_KEY = "field";
    private static final String WRITE_TEMPLATE = "dpic_open_handler_type_write.ftl";
    private static final String READ_TEMPLATE = "dpic_open_handler_type_read.ftl";
    private static final String FREE_TEMPLATE = "dpic_open_handler_type_free.ftl";
    public static final XAbstractCAPIType OPEN_HANDLER_TYPE = new XCAPIOpenHandlerType();

    /**
     * The constructor is protected, so subclasses can reuse these names. It sets only owned, and
     * uses type code -1 as the chandle mapping does.
     */
    protected XCAPIOpenHandlerType() {
        super("<vlog_open_array>", "svOpenArrayHandle", "svOpenArrayHandle", "read_sv_open_array_handle",
                "write_sv_open_array_handle", -1, "svOpenArrayHandle");
        owned = true;
    }

    /**
     * The same three-way choice as the vector types; with identical names, the only visible
     * difference comes from lookupName.
     */
    @Override
    public String toDeclaration(IRfAssociatedTypeElement associatedType, boolean isDeclaration) {
        if ((associatedType instanceof RfListType) || (IXDPICUtils.resolveTypeAlias(associatedType.getResolvedType(true)) instanceof RfListType)) {
            if (lookupName != null) {
                return lookupName;
            }
            return pointerTypeName;
        } else if (XVlogDPICTypeMapperManager.isOutputOrInout(associatedType) && !isDeclaration) {
            return pointerTypeName;
        } else {
            return cTypeName;
        }
    }

    @Override
    public String toCDeclaration(IXDPIAssociatedType field) {
        return XSystemCGenUtils.render(READ_TEMPLATE, Collections.singletonMap(FIELD_KEY, field));
    }

    @Override
    public String toSvDeclaration(IXDPIAssociatedType field) {
        return XSystemCGenUtils.render(WRITE_TEMPLATE, Collections.singletonMap(FIELD_KEY, field));
    }

    @Override
    public String toArgumentDeclaration(IXDPIAssociatedType field) {
        return XSystemCGenUtils.render(FREE_TEMPLATE, Collections.singletonMap(FIELD_KEY, field));
    }

    @Override
    public void accept(IXCTypeVisitor visitor) {
        visitor.begin();
        visitor.visitOpenHandlerType(this);
    }
}
