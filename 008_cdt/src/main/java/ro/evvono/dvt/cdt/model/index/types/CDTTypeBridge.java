package ro.evvono.dvt.cdt.model.index.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IArrayType;
import org.eclipse.cdt.core.dom.ast.IBasicType;
import org.eclipse.cdt.core.dom.ast.ICompositeType;
import org.eclipse.cdt.core.dom.ast.IField;
import org.eclipse.cdt.core.dom.ast.IPointerType;
import org.eclipse.cdt.core.dom.ast.IQualifierType;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.ITypedef;

import ro.evvono.dvt.model.cindex.ICPrimitiveType;
import ro.evvono.dvt.model.cindex.ICStructField;
import ro.evvono.dvt.model.cindex.ICType;

/**
 * Converts CDT types into DVT types. Structs are cached by name and const-ness for the life of the
 * bridge, so one bridge returns the same object for a repeated struct with the same const-ness.
 */
public class CDTTypeBridge {

    /** Keeps track of all struct types encountered by this bridge. */
    private final Map<String, CDTStructType> structMap = new HashMap<>();

    public ICType from(IType cdtType) {
        // First the qualifiers (const)
        boolean isConst = false;
        IQualifierType qualifierType;
        // Only one qualifier layer is stripped, and only const is kept; volatile is dropped.
        if (cdtType instanceof IQualifierType && (qualifierType = (IQualifierType) cdtType) == cdtType) {
            cdtType = qualifierType.getType();
            isConst = qualifierType.isConst();
        }
        IBasicType basicType;
        IPointerType pointerType;
        IArrayType arrayType;
        ITypedef typedefType;
        ICompositeType classType;
        // If the base type is a primitive type (int, char)
        if (cdtType instanceof IBasicType && (basicType = (IBasicType) cdtType) == cdtType) {
            return createPrimitive(basicType, isConst);

        // If the element is a pointer to something (pointer to anything, including arrays)
        } else if (cdtType instanceof IPointerType && (pointerType = (IPointerType) cdtType) == cdtType) {
            // Recurses into the target; a pointer to a struct being built returns the cached
            // instance, which stops the recursion.
            return new CDTPointerType(isConst, from(pointerType.getType()));

        // If the element is an array type.
        } else if (cdtType instanceof IArrayType && (arrayType = (IArrayType) cdtType) == cdtType) {
            return new CDTArrayType(isConst, from(arrayType.getType()));

        // If the element is a typedef. Resolve the nested type.
        } else if (cdtType instanceof ITypedef && (typedefType = (ITypedef) cdtType) == cdtType) {
            // The typedef keeps its name and wraps the resolved type, so chains of typedefs nest.
            return new CDTTypedefType(isConst, typedefType.getName(),
                    from(typedefType.getType()));

        } else if (cdtType instanceof ICompositeType && (classType = (ICompositeType) cdtType) == cdtType) {
            return createStruct(classType, isConst);
        }

        // Every type not handled above, such as enums or function types, becomes unknown instead
        // of failing.
        return new CDTUnknownType();
    }

    private static ICType createPrimitive(IBasicType basicType, boolean isConst) {
        ICPrimitiveType.PrimitiveKind kind;
        switch (basicType.getKind()) {
            case eVoid: kind = ICPrimitiveType.PrimitiveKind.eVoid; break;

            case eChar:
            case eChar16:
            case eChar32:     kind = ICPrimitiveType.PrimitiveKind.eChar; break;

            // Long and long long both map to eLong; an int without size modifiers becomes eInt.
            case eInt:        kind = basicType.isLong() || basicType.isLongLong() ? ICPrimitiveType.PrimitiveKind.eLong :
                    basicType.isShort() ? ICPrimitiveType.PrimitiveKind.eShort : ICPrimitiveType.PrimitiveKind.eInt; break;

            case eFloat:      kind = ICPrimitiveType.PrimitiveKind.eFloat; break;
            case eDouble:     kind = ICPrimitiveType.PrimitiveKind.eDouble; break;
            case eBoolean:    kind = ICPrimitiveType.PrimitiveKind.eBoolean; break;

            // Kinds with no DVT counterpart, such as wchar_t, map to eUnknown.
            default:
                kind = ICPrimitiveType.PrimitiveKind.eUnknown;
        }

        return new CDTPrimitiveType(isConst, kind, basicType.isUnsigned());
    }

    private ICType createStruct(ICompositeType classType, boolean isConst) {
        String classTypeName = classType.getName();

        // Names containing ':' belong to anonymous structs, which get no name.
        String name = classTypeName.contains(":") ? null : classType.getName();

        CDTStructType result;
        String structKey = isConst ? "const " + classTypeName : classTypeName;

        // Return the struct from the map, in case we have encountered it already.
        if ((result = structMap.get(structKey)) != null) {
            return result;
        }

        result = new CDTStructType(isConst, name);

        // We need to call out the new struct in the map, so that if somewhere in the struct's fields there is a reference
        // to the struct, the struct itself won't try to be recreated, overflowing the stack in the process.
        structMap.put(structKey, result);

        // Populate the fields list as well.
        List<ICStructField> wrapperFields = new ArrayList<>();
        // Fields are converted after caching, so a field pointing back to this struct reuses the
        // partly built object.
        for (IField field : classType.getFields()) {
            wrapperFields.add(new CDTStructField(field.getName(), from(field.getType())));
        }
        // Always called, possibly with an empty list, so getFields is non-null once this returns.
        result.setFields(wrapperFields);

        return result;
    }

}
