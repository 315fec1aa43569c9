/*
 * Maps the declared type of a DPI parameter to the C API type that represents it. mapType resolves
 * the parameter's type and any alias, then sends lists to mapListType and structs and enums to
 * mapStruct. Packed structs are folded into one bit-vector or logic-vector type by
 * mapPackedStruct, which calls back into mapStruct and mapType for nested fields. Unpacked,
 * non-enum structs are found only among types added earlier through registerType, so registration
 * must come before those structs are mapped. The static helpers report whether a parameter is an
 * output or inout, and its signedness as 0, 1 or 2.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfAssociatedType;
import ro.evvono.vlogdt.model.reflection.IndexTypeWithOffsets;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;

/**
 * Class in charge of mapping parameter types to their according C API types.
 */
public class XVlogDPICTypeMapperManager {

    /**
     * Keys are compared by reference, so a lookup only hits when it uses the very instance that
     * was registered, not an equal copy.
     */
    private final Map<IRfNamedElement, XCAPIBaseType> registeredTypes = new IdentityHashMap<>();

    /**
     * Maps params of different supported types to C API.
     *
     * @param variable parameter
     * @return XAbstractCAPIType
     */
    public XAbstractCAPIType mapType(IRfAssociatedTypeElement variable) {
        // The unresolved element is kept in adn because mapStruct needs it to tell whether the
        // parameter was declared through an alias.
        IRfNamedElement adn = variable.getResolvedType(true);
        IRfNamedElement type = IXDPICUtils.resolveTypeAlias(adn);

        // A type that cannot be resolved gives null rather than VOID_TYPE.
        if (type == null) {
            return null;
        }
        // check array
        if (type instanceof RfListType) {
            RfListType list = (RfListType) type;
            return mapListType(list);
        }

        if (type instanceof RfStruct) {
            RfStruct struct = (RfStruct) type;
            XAbstractCAPIType mappedStruct = mapStruct(adn, struct);
            // A null result from mapStruct is not final: the struct is then looked up in the
            // scalar maps below before falling back to VOID_TYPE.
            if (mappedStruct != null) {
                return mappedStruct;
            }
        }

        // check scalar types
        XAbstractCAPIType simpleType = IXDPITypeConstants.CAPI_TYPE_MAP.get(type);
        // STRING_CAPI_TYPE_MAP is consulted only when CAPI_TYPE_MAP has no entry, so CAPI_TYPE_MAP wins on
        // overlap.
        if (simpleType == null) {
            simpleType = IXDPITypeConstants.STRING_CAPI_TYPE_MAP.get(type);

        }

        if (simpleType != null) {
            return simpleType;
        }

        // simpleType is always null here, so a bit-vector scalar or CHANDLE missing from both maps
        // returns null instead of VOID_TYPE.
        if (type instanceof RfBitVectorScalarType) {
            return simpleType;
        }

        if (type == RfPredefinedScalarType.CHANDLE) {
            return simpleType;
        }

        // Any other resolved type, including an unregistered unpacked struct, ends up as
        // VOID_TYPE.
        return XCAPIBaseType.VOID_TYPE;

    }

    private XAbstractCAPIType mapListType(RfListType list) {
        DataType dataType = list.getDataType();

        // Without a DataType neither the dimension check nor the array check can run.
        if (dataType == null) {
            return XCAPIBaseType.VOID_TYPE;
        }

        // unpacked dimensions without offsets map to an open array handle
        if (dataType.hasUnpackedDimension()) {
            List<Boolean> hasRangeList = dataType.getUnpackedDimension()
                .stream()
                .map(ud -> ud instanceof IndexTypeWithOffsets)
                .collect(Collectors.toList());
            // The open handle is chosen only when no unpacked dimension carries offsets. For
            // example, both dimensions of x[][] lack offsets and give OPEN_HANDLER_TYPE, while a
            // single dimension with offsets lets the code go on to the base type.
            if (!hasRangeList.contains(true)) {
                return XCAPIOpenHandlerType.OPEN_HANDLER_TYPE;
            }
        }

        IRfNamedElement baseType = list.getAssociatedBaseType(RfTypesResolver.forProject(list.getEnclosingScope(),
                list.getRfProject(),
                6));
        // For arrays, 4-state base types map to the logic vector and 2-state types map to the bit
        // vector. Other base types use CAPI_TYPE_MAP and fall back to an open array handle.
        if (dataType.isArray()) {
            // Both signed and unsigned variants are matched by identity. Any other bit-vector
            // scalar falls to the CAPI_TYPE_MAP lookup.
            if (baseType == RfBitVectorScalarType.LOGIC || baseType == RfBitVectorScalarType.LOGIC_SIGNED
                    || baseType == RfBitVectorScalarType.REG || baseType == RfBitVectorScalarType.REG_SIGNED) {
                return XCAPILogicVecValType.LOGIC_VEC_VAL_TYPE;
            } else if (baseType == RfBitVectorScalarType.BIT || baseType == RfBitVectorScalarType.BIT_SIGNED) {
                return XCAPIBitVecValType.INSTANCE;
            } else {
                XAbstractCAPIType dpiType = IXDPITypeConstants.CAPI_TYPE_MAP.get(baseType);
                if (dpiType != null) {
                    return dpiType;
                }
                return XCAPIOpenHandlerType.OPEN_HANDLER_TYPE;
            }
        }

        // A non-array list maps through its base type like a scalar: CAPI_TYPE_MAP first, then
        // STRING_CAPI_TYPE_MAP, then VOID_TYPE.
        XAbstractCAPIType simpleType = IXDPITypeConstants.CAPI_TYPE_MAP.get(baseType);

        if (simpleType != null) {
            return simpleType;
        }

        simpleType = IXDPITypeConstants.STRING_CAPI_TYPE_MAP.get(baseType);
        if (simpleType != null) {
            return simpleType;
        }

        return XCAPIBaseType.VOID_TYPE;
    }
    

    /**
     * Map packed struct to XAbstractCAPIType.
     */
    private XAbstractCAPIType mapPackedStruct(RfStruct struct) {
        // check bit size
        // packed struct fields can be only bit, logic or other structs
        int isLogic = 0;
        // The flags act as booleans. A single logic field outweighs any number of bit fields,
        // because isLogic is checked first after the loop.
        int isBit   = 0;

        List fields = struct.getFields();
        for (RfField field : (List<RfField>) fields) {
            IRfNamedElement adn = field.getResolvedType(true);
            IRfNamedElement dn = IXDPICUtils.resolveTypeAlias(adn);
            // One field that cannot be resolved makes the whole struct unmappable, and the null
            // lets mapType try the scalar maps instead.
            if (dn == null) {
                return null;
            }
            if(dn instanceof RfBitVectorScalarType) {
                if(dn == RfBitVectorScalarType.LOGIC || dn == RfBitVectorScalarType.LOGIC_SIGNED
                        || dn == RfBitVectorScalarType.REG || dn == RfBitVectorScalarType.REG_SIGNED) {
                    isLogic = 1;
                } else if(dn == RfBitVectorScalarType.BIT || dn == RfBitVectorScalarType.BIT_SIGNED){
                    isBit = 1;
                }
                // A bit-vector scalar that is neither of the logic group nor of the bit group sets
                // no flag and adds nothing to the result.
                continue;
            }

            // A field typed as the struct itself is not mapped again, so there is no endless
            // recursion. Its recorded bit state gives the flag instead, and an incomplete struct
            // counts as bit.
            if(dn == struct) {
                if (!struct.isComplete()) {
                    isBit = 1;
                } else {
                    if (struct.getBitState() == 1) {
                        isBit = 1;
                    }
                    if (struct.getBitState() == 2) {
                        isLogic = 1;
                    }
                }
                continue;
            }

            if (dn instanceof RfStruct && ((RfStruct) dn).isPacked()) {
                XAbstractCAPIType nestedType = mapStruct(adn, (RfStruct) dn);
                // A nested packed struct decides the result at once and skips the remaining
                // fields. For example, a nested bit struct followed by a logic field still gives
                // the bit vector, because the loop never reaches the logic field.
                if (nestedType == XCAPILogicVecValType.LOGIC_VEC_VAL_TYPE
                        || nestedType == XCAPILogicScalar.LOGIC_TYPE) {
                    return XCAPILogicVecValType.LOGIC_VEC_VAL_TYPE;
                } else if (nestedType == XCAPIBitVecValType.INSTANCE
                        || nestedType == XCAPIBitScalar.BIT_TYPE
                        || nestedType != null && nestedType.isArray()
                ) {
                    return XCAPIBitVecValType.INSTANCE;
                }
            }
            // if not bit scalars then check alias and aliased types
            if(!(dn instanceof IRfAssociatedTypeElement)) {
                // A field whose type carries no associated type cannot be mapped, so the struct as
                // a whole becomes VOID_TYPE.
                return XCAPIBaseType.VOID_TYPE;
            }
            XAbstractCAPIType fieldType = mapType((IRfAssociatedTypeElement) dn);
            if(fieldType == null) {
                continue;
            }
            if(fieldType == XCAPIBitVecValType.INSTANCE || fieldType == XCAPIBitScalar.BIT_TYPE) {
                isBit = 1;
            } else if(fieldType == XCAPILogicVecValType.LOGIC_VEC_VAL_TYPE || fieldType == XCAPILogicScalar.LOGIC_TYPE) {
                isLogic = 1;
            } else if(fieldType.isArray()) {
                // field is an array
                isBit = 1;
            }
        }

        // Example: fields "bit a; logic b" set both flags, so the result is LOGIC_VEC_VAL_TYPE. A
        // struct whose fields set no flag, such as one with no fields, returns null.
        if(isLogic == 1) {
            return XCAPILogicVecValType.LOGIC_VEC_VAL_TYPE;
        }
        if(isBit == 1) {
            return XCAPIBitVecValType.INSTANCE;
        }

        return null;
    }

    /**
     * Map struct to XAbstractCAPIType.
     *
     * @param element resolved named element
     * @param struct  RfStruct to be mapped
     * @return XAbstractCAPIType
     */
    private XAbstractCAPIType mapStruct(IRfNamedElement element, RfStruct struct) {
        // The enum path returns before any packed or registration check, so an enum is never
        // looked up in registeredTypes.
        if (struct.isEnum()) {
            IRfNamedElement baseType = struct.getEnumBaseType();
            if (baseType instanceof IRfAssociatedType) {
                DataType dataType = ((IRfAssociatedType) baseType).getDataType();
                if (dataType == null) {
                    return XCAPIBaseType.VOID_TYPE;
                }
                // map DPI type
                // unpacked dimensions without offsets map to an open array handle
                if (dataType.hasUnpackedDimension()) {
                    List<Boolean> hasRangeList = dataType.getUnpackedDimension()
                        .stream()
                        .map(ud -> ud instanceof IndexTypeWithOffsets)
                        .collect(Collectors.toList());
                    if (!hasRangeList.contains(true)) {
                        return XCAPIOpenHandlerType.OPEN_HANDLER_TYPE;
                    }
                }

                // The switch compares the declared type keyword. An array enum with "logic [7:0]"
                // as base gives LOGIC_VEC_VAL_TYPE, and any other keyword falls through to the
                // scalar lookup.
                if (dataType.isArray()) {
                    switch (dataType.getType()) {
                        case "reg":
                        case "logic":
                            return XCAPILogicVecValType.LOGIC_VEC_VAL_TYPE;
                        case "bit":
                            return XCAPIBitVecValType.INSTANCE;
                    }
                }
            }

            if (baseType instanceof RfBitVectorScalarType) {
                XAbstractCAPIType dpiType = IXDPITypeConstants.CAPI_TYPE_MAP.get(baseType);
                if (dpiType != null) {
                    return dpiType;
                }
            }
            // Returning null makes mapType try its scalar maps on the enum type itself.
            return null;
        }

        if (struct.isPacked()) {
            return mapPackedStruct(struct);
        }

        // check registered type mappings
        return registeredTypes.get(element instanceof RfTypeAlias ? (RfTypeAlias)element : struct.getOriginal());


    }

    /**
     * Register the C API type used for a complex type.
     *
     * @param element the type to register
     * @param mapperType the C API type it maps to
     */
    void registerType(IRfNamedElement element, XCAPIBaseType mapperType) {
        // The first registration for an element wins, and later calls for the same instance are
        // ignored.
        registeredTypes.putIfAbsent(element, mapperType);
    }

    public static boolean isOutputOrInout(IRfAssociatedTypeElement variable) {
        // Only field elements can be output or inout; any other element gives false.
        return (variable instanceof IRfFieldElement)
                && (((IRfFieldElement) variable).isOutput() || ((IRfFieldElement) variable).isInout());
    }

    public static int getSignedness(IRfAssociatedTypeElement variable) {
        IRfNamedElement baseType = variable.getAssociatedType();
        // If the alias resolves to something other than a bit-vector scalar, the resolved type
        // replaces baseType and is used in the list check below.
        if (baseType instanceof IRfTypeAliasElement) {
            baseType = XValueHolderFactory.resolveTypeAlias(baseType);
            if (baseType instanceof RfBitVectorScalarType) {
                return ((RfBitVectorScalarType) baseType).getSign();
            }
        }
        // The result is 0 when the alias gives no sign and there is no DataType to inspect.
        if(!(variable.getDataType() instanceof DataType)) {
            return 0;
        }

        // first check on data type
        DataType dataType = ((DataType) variable.getDataType());
        String type = dataType.getType();
        // The bare bit, reg and logic keywords return 0 before the list or context checks.
        if ("bit".equals(type) || "reg".equals(type) || "logic".equals(type)) {
            return 0;
        }
        if (baseType instanceof RfComputedListType) {

            // A computed list takes the sign of its element type.
            baseType = ((RfComputedListType) baseType).getAssociatedBaseType();
            if (baseType instanceof IRfTypeElement) {
                return ((IRfTypeElement) baseType).getSign();
            }
        }

        return getSignFromContext(dataType.internalFastGetBitVectorContext(variable));
    }


    public static int getSignFromContext(BitVectorContext bitVectorContext) {
        if (bitVectorContext == null) {
            return 0;
        }

        // Signed gives 1, unsigned gives 2, and a missing context gave 0 above.
        return bitVectorContext.getNumber().isSigned() ? 1 : 2; //NOSONAR

    }
}
