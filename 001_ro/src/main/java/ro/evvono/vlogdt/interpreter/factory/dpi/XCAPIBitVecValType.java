/*
 * Singleton mapping for packed bit vectors passed as svBitVecVal*. Its C name and pointer name are
 * the same, so the type text does not change between pointer and value forms. The read and write
 * snippets come from dedicated templates that receive the field plus context: whether it sits in a
 * struct, whether the context counts as imported, and the bit size of a struct field with a
 * computed list type. The free snippet needs only the field.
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

public class XCAPIBitVecValType extends XAbstractCAPIType {
    private static final String FIELD_KEY = "field";
    public static final String BIT_VEC_VAL_TYPE = "svBitVecVal";
    private static final String READ_FUNC_NAME = "read_sv_bit_vec_val";
    private static final String WRITE_FUNC_NAME = "write_sv_bit_vec_val";
    private static final String WRITE_TEMPLATE = "dpic_bit_vec_val_type_write.ftl";
    private static final String READ_TEMPLATE = "dpic_bit_vec_val_type_read.ftl";
    private static final String FREE_TEMPLATE = "dpic_bit_vec_val_type_free.ftl";
    public static final XAbstractCAPIType INSTANCE = new XCAPIBitVecValType();

    /**
     * Resolved, owned and array are all set here; there is no counterpart.
     */
    private XCAPIBitVecValType() {
        super("<bit []>", BIT_VEC_VAL_TYPE + "*", BIT_VEC_VAL_TYPE + "*", READ_FUNC_NAME, WRITE_FUNC_NAME,
                3, "vpiRegBit");
        resolved = true;
        owned = true;
        array = true;
    }

    @Override
    public String toDeclaration(IRfAssociatedTypeElement associatedType, boolean isDeclaration) {

        // A list type, direct or behind an alias, returns lookupName when that is set and
        // pointerTypeName otherwise. Since both names here are svBitVecVal*, every branch gives
        // that text unless lookupName is set.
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
        // Struct fields count as imported context too, so is_import is true either for a struct
        // field or for a field of a function marked import DPI.
        boolean isImportedContext = isStructContext
                || ((enclosingScope instanceof RfFunction
                && ((RfFunction) enclosingScope).isImportDPI()));
        // Stays -1 outside a struct, or when the associated type is not an RfComputedListType. A
        // struct field of computed list type with bit size 12 passes 12.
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
     * The write side detects the struct and the bit size the same way as toCDeclaration, but sends
     * no is_import flag.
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

    /**
     * The free snippet receives only the field, with no context flags.
     */
    @Override
    public String toArgumentDeclaration(IXDPIAssociatedType field) {
        return XSystemCGenUtils.render(FREE_TEMPLATE, Collections.singletonMap(FIELD_KEY, field));
    }

    @Override
    public void accept(IXCTypeVisitor visitor) {
        visitor.begin();
        visitor.visitBitVecValType(this);
    }
}
