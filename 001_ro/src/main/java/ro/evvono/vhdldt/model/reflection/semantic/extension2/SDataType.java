package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfPredefinedAttribute;
import ro.evvono.vhdldt.model.reflection.RfVariable;

/**
 * This class represents a semantic data type.<br>
 * <p>
 * It is able to represent a single type or a function. In the case of a function, it's possible to have more
 * functions with the same name (overloaded). In this case, every function data type can be found in the types list.
 */
public class SDataType implements ISDataType {
    private static final long serialVersionUID = 1L;

    // it is an IRfNamedElement or a list of IRfNamedElements
    private List<IRfNamedElement> types;

    // PRIVATE c'tor
    private SDataType(Collection<? extends IRfNamedElement> dataTypes) {
        this.setTypes(dataTypes);
    }

    private SDataType(IRfNamedElement dataType) {
        this.types = OptimizedUtils.listAdd(this.types, dataType);
    }

    /**
     * A null element maps to the shared UNDEFINED abstract, so every SDataType built here holds at
     * least one type.
     */
    public static ISDataType of(IRfNamedElement dataType) {
        return (dataType == null) ? SDataAbstracts.UNDEFINED : new SDataType(dataType);
    }

    /**
     * Null and empty collections both map to UNDEFINED instead of an empty SDataType.
     */
    public static ISDataType of(Collection<? extends IRfNamedElement> dataTypes) {
        if (dataTypes != null && !dataTypes.isEmpty()) {
            return new SDataType(dataTypes);
        } else {
            return SDataAbstracts.UNDEFINED;
        }
    }

    /**
     * Types are appended to the existing list, not replacing it, so calling this again accumulates
     * duplicates.
     */
    public void setTypes(Collection<? extends IRfNamedElement> types) {
        this.types = OptimizedUtils.listAddAll(this.types, types);
    }

    // ************************
    // DATA TYPE OPERATIONS
    // *********************

    @Override
    public boolean checkTypeCompatibility(ISDataType other) {
        if (other == null) {
            return false;
        }
        // Overloaded sets hold several candidates, so no single type can be compared and the check
        // fails.
        if (this.getTypes().size() > 1 || other.getTypes().size() > 1) {
            return false;
        }

        // Both sides hold exactly one type here, because the factories never build an empty
        // instance.
        return this.getType().checkTypeCompatibility(other.getType());
    }

    @Override
    public LanguageKind getLanguageKind() {
        IRfNamedElement type = getType();
        if (type == null) {
            return null;
        }
        return type.getLanguageKind();
    }

    @Override
    public IRfNamedElement getType() {
        // The first entry stands for the whole set, which matters only when functions are
        // overloaded.
        if (types != null && !types.isEmpty()) {
            return types.get(0);
        }
        return null;
    }

    @Override
    public Collection<IRfNamedElement> getTypes() {
        if (types == null) {
            return Collections.emptyList();
        }
        // A read-only view is returned, so callers cannot change the held types.
        return Collections.unmodifiableCollection(types);
    }

    @Override
    public String getName() {
        return getName(false);
    }

    @Override
    public String getName(boolean ignoreTails) {
        if (types == null || types.isEmpty()) {
            return "";
        }
        // if there are overloaded functions, return all signatures
        List<String> namesList = new ArrayList<>(types.size());
        for (IRfNamedElement rfType : types) {
            if (rfType instanceof RfFunction) {
                // try to get name with packages
                namesList.add(((RfFunction) rfType).getFunctionSignatureWithReturnType(true));
            } else if (rfType instanceof RfPredefinedAttribute) {
                namesList.add(rfType.getSignature());
            } else if (rfType instanceof RfVariable && !(rfType instanceof RfEnum)) {
                // if it is a variable that is pointing to a type, get the resolved type name
                IRfNamedElement resolvedType = ((RfVariable) rfType).getResolvedType(true);
                // compute the full name for the resolved type
                String resolvedTypeName = (resolvedType != null ? ((resolvedType.getEnclosingScope() != null) ? DVTStringUtil.concat(resolvedType.getEnclosingScope().getName(), ".",
                        resolvedType.getName()) : resolvedType.getName()) : "");
                // compute the full name for the variable type
                String variableFullName = (rfType.getEnclosingScope() != null) ? DVTStringUtil.concat(rfType.getEnclosingScope().getName(), ".", rfType.getName()) : rfType.getName();
                // add the full resolved name / full variable name
                namesList.add((resolvedType != null) ? resolvedTypeName : variableFullName);
            } else {
                // add the full name of the element
                namesList.add(
                        (rfType.getEnclosingScope() != null) ? DVTStringUtil.concat(rfType.getEnclosingScope().getName(), ".", rfType.getName()) : rfType.getName());
            }
        }
        // A single name is returned bare; several overloads come out in list form, e.g. "[f1,
        // f2]".
        return (namesList.size() == 1) ? namesList.get(0) : namesList.toString();
    }

    @Override
    public String toString() {
        return this.getName();
    }

}
