/*
 * Singleton mapping for packed logic vectors passed as svLogicVecVal*, with identical C and
 * pointer names, so the type text does not vary between pointer and value forms. The read and
 * write snippets come from dedicated templates given the field, a struct flag and a bit size. The
 * read side also gets an import flag. The free snippet receives only the field.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.interpreter.dpi.IXDPIAssociatedType;
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCGenUtils;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfStruct;

public class XCAPILogicVecValType extends XAbstractCAPIType {
    private static final String FIELD_KEY = "field";
    private static final String WRITE_TEMPLATE = "dpic_logic_vec_val_type_write.ftl";
    private static final String READ_TEMPLATE = "dpic_logic_vec_val_type_read.ftl";
    private static final String FREE_TEMPLATE = "dpic_logic_vec_val_type_free.ftl";
    public static final XAbstractCAPIType LOGIC_VEC_VAL_TYPE = new XCAPILogicVecValType();

    private XCAPILogicVecValType() {
        super("<logic []>", "svLogicVecVal*", "svLogicVecVal*", "read_sv_logic_vec_val", "write_sv_logic_vec_val",
                3, "vpiRegBit");
        // Resolved, owned and array are all set here; there is no counterpart.
        resolved = true;
        owned = true;
        array = true;
    }

    @Override
    public String toDeclaration(IRfAssociatedTypeElement associatedType, boolean isDeclaration) {
        // A list type, direct or behind an alias, returns lookupName when that is set and
        // pointerTypeName otherwise. Since both names are svLogicVecVal*, every branch yields that
        // text unless lookupName is set.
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
        IRfAssociatedTypeElement associatedType = field.getField();
        IRfScopeElement enclosingScope = associatedType.getEnclosingScope();
        boolean isStructContext = enclosingScope instanceof RfStruct;
        // Unlike the bit-vector type, a struct enclosing scope does not set is_import; only a
        // function marked import DPI does.
        boolean isImportedContext = (enclosingScope instanceof RfFunction
                && ((RfFunction) enclosingScope).isImportDPI());
        // Stays -1 outside a struct, or when the associated type is not an RfComputedListType. A
        // struct field of computed list type with bit size 4 passes 4.
        int bitSize = -1;
        if (isStructContext) {

            IRfNamedElement type = associatedType.getAssociatedType();
            if (type instanceof RfComputedListType) {
                RfComputedListType rrrr = (RfComputedListType) type;
                bitSize = rrrr.getBitSize();
            }
        }

        // These keys feed the read template: field, is_import, is_enclosing_struct and bit_size.
        Map<String, Object> data = new HashMap<>();
        data.put(FIELD_KEY, field);
        data.put("is_import", isImportedContext);
        data.put("is_enclosing_struct", isStructContext);
        data.put("bit_size", bitSize);

        return XSystemCGenUtils.render(READ_TEMPLATE, data);
    }

    /**
     * The write side detects the struct and the bit size the same way, but sends no is_import
     * flag.
     */
    @Override
    public String toSvDeclaration(IXDPIAssociatedType field) {
        IRfAssociatedTypeElement associatedType = field.getField();
        boolean isStructContext = associatedType.getEnclosingScope() instanceof RfStruct;
        int bitSize = -1;
        if (isStructContext) {

            IRfNamedElement type = associatedType.getAssociatedType();
            if (type instanceof RfComputedListType) {
                RfComputedListType rrrr = (RfComputedListType) type;
                bitSize = rrrr.getBitSize();
            }
        }

        Map<String, Object> data = new HashMap<>();
        data.put(FIELD_KEY, field);
        data.put("is_enclosing_struct", isStructContext);
        data.put("bit_size", bitSize);

        return XSystemCGenUtils.render(WRITE_TEMPLATE, data);
    }

    @Override
    public String toArgumentDeclaration(IXDPIAssociatedType field) {
        return XSystemCGenUtils.render(FREE_TEMPLATE, Collections.singletonMap(FIELD_KEY, field));
    }

    @Override
    public void accept(IXCTypeVisitor visitor){
        visitor.begin();
        visitor.visitLogicVecValType(this);
    }

}
