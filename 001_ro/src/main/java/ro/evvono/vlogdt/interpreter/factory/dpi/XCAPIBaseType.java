/*
 * Maps a SystemVerilog scalar or pointer type to C type names for DPI-C glue code, and renders its
 * read, write and free snippets from templates through XSystemCGenUtils.render. An instance may be
 * linked to a counterpart with other C names and accessor functions. Each generating method reads
 * the field's signedness, and when that is 2 and this instance is not resolved, it takes names
 * from getCounterpart() instead. toDeclaration picks the C type text for a parameter from three
 * facts: whether it is a list, whether it is an output or inout, and whether it is in a
 * declaration. The decorate methods add the matching dereference prefix.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.util.AbstractMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.interpreter.IXDVTDPICUtils;
import ro.evvono.dvt.interpreter.dpi.IXDPIAssociatedType;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCGenUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfListType;

public class XCAPIBaseType extends XAbstractCAPIType {
    protected static final String READ_CHAR_FUNC = "read_char";
    protected static final String WRITE_U8_FUNC = "write_u8";
    protected static final String READ_UCHAR_FUNC = "read_uchar";
    private static final String WRITE_PREFIX = "write_";
    private static final String READ_PREFIX = "read_";
    private static final String WRITE_CHANDLE_FUNC = "write_chandle";
    private static final String READ_CHANDLE_FUNC = "read_chandle";
    private static final String FIELD_KEY = "field";
    private static final String CMP_FUNCTION_KEY = "cmp_function";
    private static final String PRIMITIVE_READ_TEMPLATE = "dpic_primitive_type_read.ftl";
    private static final String PRIMITIVE_WRITE_TEMPLATE = "dpic_primitive_type_write.ftl";
    private static final String PRIMITIVE_FREE_TEMPLATE = "dpic_primitive_type_free.ftl";
    private static final String ARRAY_READ_TEMPLATE = "dpic_array_type_read.ftl";
    private static final String ARRAY_WRITE_TEMPLATE = "dpic_array_type_write.ftl";
    /**
     * Shared chandle mapping to void *, with void ** as its pointer form. No counterpart is set
     * here, so getCounterpart returns the instance itself.
     */
    public static final XAbstractCAPIType CHANDLE_TYPE = new XCAPIBaseType("chandle", "void *", "void **",
            READ_CHANDLE_FUNC, WRITE_CHANDLE_FUNC, -1, "");
    public static final XAbstractCAPIType VOID_TYPE =
            new XCAPIBaseType("void", "void", "void *", "<unknown_cmp_read>", "<unknown_cmp_write>", -1, "void");
    /**
     * Paired variant used when the signedness is 2 and this instance is not resolved. When it is
     * null, getCounterpart falls back to this instance, so the field may stay unset for unpaired
     * types.
     */
    protected XCAPIBaseType counterpart;

    protected XCAPIBaseType(String svTypeName, String cTypeName, String pointerTypeName, String readFunctionName, String writeFunctionName, int typeCode, String vpiType) {
        super(svTypeName, cTypeName, pointerTypeName, readFunctionName, writeFunctionName, typeCode, vpiType);
    }

    @Override
    public String toDeclaration(IRfAssociatedTypeElement associatedCType, boolean isDeclaration) {
        // Signedness code 2 together with an unresolved instance selects the counterpart's names.
        // A resolved instance uses its own names in every branch below.
        boolean cSigned = XVlogDPICTypeMapperManager.getSignedness(associatedCType) == 2;
        boolean useCounterpart = cSigned && !isResolved();
        // Resolving the alias lets a typedef of a list type take the list branch below, just like
        // a direct RfListType.
        IRfNamedElement associatedType = IXDVTDPICUtils.resolveAliasElement(associatedCType.getResolvedType(true));
        if (associatedCType instanceof RfListType || associatedType instanceof RfListType) {
            final boolean isForOutput = XVlogDPICTypeMapperManager.isOutputOrInout(associatedCType);
            // Array and simple pointer types
            if (lookupName != null) {
                // A lookup name set by a subclass wins over all pointer logic for list-typed
                // associations. For example, XCAPIBitScalar returns svBitVecVal* here.
                return lookupName;
            }

            if (associatedType instanceof RfListType) {
                int bitSize = ((RfListType) associatedType).getBitSize();
                // -1 marks an open array; -2 falls through to the pointer handling below
                if (bitSize == -1) {
                    return "svOpenArrayHandle";
                } else if (bitSize != -2) {
                    // Any other sized list returns the bare pointer name with no extra
                    // indirection, even for outputs. For example, bit size 8 on the int scalar
                    // gives int*.
                    return useCounterpart ? getCounterpart().pointerTypeName : pointerTypeName;
                }
            }

            // Outputs add one more indirection, e.g. "int*" becomes "int**", for the counterpart
            // pointer name as well.
            if (isForOutput) {
                return (useCounterpart ? getCounterpart().pointerTypeName : pointerTypeName) + "*";
            } else {
                return useCounterpart ? getCounterpart().pointerTypeName : pointerTypeName;
            }
        } else if (XVlogDPICTypeMapperManager.isOutputOrInout(associatedCType) && !isDeclaration) {
            // Non-list outputs and inouts used outside a declaration are passed by pointer, so int
            // becomes int*, or unsigned int* when the counterpart is chosen.
            return useCounterpart ? getCounterpart().pointerTypeName : pointerTypeName;
        } else {
            // Inputs, and outputs when isDeclaration is true, use the plain C type. For example,
            // the int scalar's primary instance, with signedness 2 and not resolved, gives
            // unsigned int.
            return useCounterpart ? getCounterpart().cTypeName : cTypeName;
        }
    }

    /**
     * Renders the read snippet for the field. Fixed-size unpacked arrays use the array template
     * and everything else uses the primitive one; the chosen read function goes in under
     * cmp_function and the field under field.
     */
    @Override
    public String toCDeclaration(IXDPIAssociatedType field) {
        IRfAssociatedTypeElement associatedType = field.getField();

        // The cast requires any non-null data type to be a DataType.
        boolean isList = associatedType.getDataType() != null
                && ((DataType) associatedType.getDataType()).isFixedSizeUnpackedArray();
        boolean cSigned = XVlogDPICTypeMapperManager.getSignedness(associatedType) == 2;
        boolean useCounterpart = cSigned && !isResolved();
        String templateName = isList ? ARRAY_READ_TEMPLATE : PRIMITIVE_READ_TEMPLATE;
        // Collectors.toMap rejects null values, so a null read function name or a null field
        // throws NullPointerException here.
        Map<String, Object> data = Stream.of(
                new AbstractMap.SimpleEntry<String, Object>(CMP_FUNCTION_KEY,
                        useCounterpart ? getCounterpart().getReadFunction() : getReadFunction()),
                new AbstractMap.SimpleEntry<String, Object>(FIELD_KEY, field)).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        return XSystemCGenUtils.render(templateName, data);
    }

    /**
     * Mirrors toCDeclaration for writing: it uses the same array test and counterpart choice, but
     * the write templates and the write function name.
     */
    @Override
    public String toSvDeclaration(IXDPIAssociatedType field) {
        IRfAssociatedTypeElement associatedType = field.getField();
        boolean isList = associatedType.getDataType() != null
                && ((DataType) associatedType.getDataType()).isFixedSizeUnpackedArray();
        boolean cSigned = XVlogDPICTypeMapperManager.getSignedness(associatedType) == 2;
        boolean useCounterpart = cSigned && !isResolved();
        String templateName = isList ? ARRAY_WRITE_TEMPLATE : PRIMITIVE_WRITE_TEMPLATE;
        Map<String, Object> data = Stream.of(
                new AbstractMap.SimpleEntry<String, Object>(CMP_FUNCTION_KEY,
                        useCounterpart ? getCounterpart().getWriteFunction() : getWriteFunction()),
                new AbstractMap.SimpleEntry<String, Object>(FIELD_KEY, field)).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        return XSystemCGenUtils.render(templateName, data);
    }

    /**
     * Renders the free snippet with the primitive free template for every field, arrays included,
     * and passes the write function name under cmp_function.
     */
    @Override
    public String toArgumentDeclaration(IXDPIAssociatedType field) {
        IRfAssociatedTypeElement associatedType = field.getField();
        boolean cSigned = XVlogDPICTypeMapperManager.getSignedness(associatedType) == 2;
        boolean useCounterpart = cSigned && !isResolved();
        Map<String, Object> data = Stream.of(
                new AbstractMap.SimpleEntry<String, Object>(CMP_FUNCTION_KEY,
                        useCounterpart ? getCounterpart().getWriteFunction() : getWriteFunction()),
                new AbstractMap.SimpleEntry<String, Object>(FIELD_KEY, field)).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        return XSystemCGenUtils.render(PRIMITIVE_FREE_TEMPLATE, data);
    }

    /**
     * Adds a dereference only for a signed output used outside a declaration. For example, x with
     * inDeclaration false, signed true and isForOutput true gives *x; every other combination
     * returns x unchanged.
     */
    @Override
    public String decorateName(String name, boolean inDeclaration, boolean signed, boolean isForOutput) {
        if (inDeclaration) {
            return name;
        } else if (signed) {
            return (isForOutput ? "*" : "") + name;
        } else {
            return name;
        }
    }

    /**
     * Applies the same rule as decorateName to the text passed in as the suffix.
     */
    @Override
    public String decorateSuffix(String name, boolean inDeclaration, boolean signed, boolean isForOutput) {
        if (inDeclaration) {
            return name;
        } else if (signed) {
            return (isForOutput ? "*" : "") + name;
        } else {
            return name;
        }
    }

    /**
     * Never returns null: an unpaired instance is its own counterpart.
     */
    public XCAPIBaseType getCounterpart() {
        return counterpart == null ? this : counterpart;
    }

    /**
     * Builds a standalone type whose C name and pointer name are both cTypeName followed by *,
     * with accessor names derived from cTypeName. For example, my_t gives my_t*, read_my_t and
     * write_my_t. The result has no counterpart and is marked owned.
     */
    public static XCAPIBaseType createPointerType(String svTypeName, String cTypeName) {
        XCAPIBaseType res = new XCAPIBaseType(svTypeName, cTypeName + "*", cTypeName + "*", READ_PREFIX + cTypeName,
                WRITE_PREFIX + cTypeName, -1, "<unknown>");
        res.setOwned(true);
        return res;
    }

    /**
     * Calls begin before visitBaseType; the subclasses in this package keep that order when they
     * dispatch to their own visit method.
     */
    @Override
    public  void accept(IXCTypeVisitor visitor){
        visitor.begin();
        visitor.visitBaseType(this);
    }

    /**
     * Returns the counterpart, or this instance when unpaired. For the int scalar's primary
     * instance, that is the unsigned int variant.
     */
    @Override
    public XAbstractCAPIType asBaseType() {
        return getCounterpart();
    }
}
