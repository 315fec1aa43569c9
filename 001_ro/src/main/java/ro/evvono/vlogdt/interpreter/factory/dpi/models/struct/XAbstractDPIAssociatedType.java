/*
 * Models one C-side element tied to a SystemVerilog reflection element, pairing a C API type, a
 * name and that element. Declaration text comes from handing the element and flags to the C API
 * type, while read, write and free text come from handing this object itself to it.
 * generateFieldDeclaration adds a special case for packed vectors inside structs, and getBaseType
 * chooses between the type's own C name and its base type's name.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.models.struct;

import ro.evvono.dvt.interpreter.dpi.IXDPIAssociatedType;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.dpi.XAbstractCAPIType;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIBitVecValType;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPILogicVecValType;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogDPICTypeMapperManager;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfStruct;

public abstract class XAbstractDPIAssociatedType implements IXDPIAssociatedType {

    protected final XAbstractCAPIType type;

    protected final String name;

    protected final IRfAssociatedTypeElement field;

    protected XAbstractDPIAssociatedType(XAbstractCAPIType type, String name, IRfAssociatedTypeElement field) {
        this.type = type;
        this.name = name;
        this.field = field;
    }

    public String computeCType(boolean usePointer) {
        return computeCType(usePointer, false);
    }

    public String computeCType(boolean usePointer, boolean isTypeClass) {
        return type.toDeclarationWithFlags(field, usePointer, isTypeClass);
    }

    /**
     * For a bit or logic vector type whose element sits in an RfStruct and has an
     * RfComputedListType, emits an array sized by the packed-data macro. For example, a 40-bit
     * logic field named data gives svLogicVecVal data[SV_PACKED_DATA_NELEMS(40)]. Every other case
     * falls through to the type's declaration plus the name.
     */
    public String generateFieldDeclaration() {
        if (type instanceof XCAPIBitVecValType || type instanceof XCAPILogicVecValType) {
            String svDataType = (type instanceof XCAPIBitVecValType) ? "svBitVecVal" : "svLogicVecVal";
            if (field.getEnclosingScope() instanceof RfStruct) {
                IRfNamedElement simpleType = field.getAssociatedType();
                if (simpleType instanceof RfComputedListType) {
                    RfComputedListType sType = (RfComputedListType) simpleType;
                    if (sType == simpleType) {
                        int bitSize = sType.getBitSize();
                        return DVTStringUtil.concat(svDataType, " ", name,
                                String.format("[SV_PACKED_DATA_NELEMS(%d)]", bitSize));
                    }
                }
            }
        }

        return type.toDeclaration(field, false)+" "+name;
    }

    /**
     * read, write and free each call a different C API type method and pass this whole object to
     * it.
     */
    public String read() {
        return type.toCDeclaration(this);
    }

    public String write() {
        return type.toSvDeclaration(this);
    }

    public String free() {
        return type.toArgumentDeclaration(this);

    }

    /**
     * Returns the plain name here; XDPIStubStructField overrides it to put the enclosing struct
     * name and two underscores in front.
     */
    public String getFullName() {
        return getName();
    }

    public String getName() {
        return name;
    }

    public XAbstractCAPIType getType() {
        return type;
    }

    @Override
    public IRfAssociatedTypeElement getField() {
        return field;
    }

    @Override
    public String getBaseType() {
        // Only a signedness result of 2 switches to the base type's C name; any other result keeps
        // the type's own C name.
        boolean isUnsigned = XVlogDPICTypeMapperManager.getSignedness(field) == 2;

        if (isUnsigned) {
            return type.asBaseType().getCTypeName();
        } else {
            return type.getCTypeName();
        }
    }
}
