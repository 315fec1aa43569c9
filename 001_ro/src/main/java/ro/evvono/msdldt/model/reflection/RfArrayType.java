/*
 * Models a one-dimensional list type named "list of" plus the element type's name, for example
 * "list of packet". Its image, signature and scope name come from the element type. getBaseType
 * unwraps nested lists down to the innermost element type. The constructor builds a predefined
 * "size" method returning int and passes it to onAttached.
 */
package ro.evvono.msdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;

/**
 * Reflection model for a 1 dimensional array declaration
 *
 */
public class RfArrayType extends RfMembersContainer implements IRfAssociatedType {
    /**
     * Base type
     */
    private RfNamedElement elementType;

    public RfArrayType(RfProject rfProject, RfNamedElement baseType, DataType itemDataType) {
        // baseType must be non-null, because its name is read first.
        super("list of " + baseType.getName()); //$NON-NLS-1$

        this.elementType = baseType;
        this.itemDataType = itemDataType;

        rfProject.getPredefinedType("bool"); //$NON-NLS-1$
        // The project's predefined int type becomes the associated element of the index field and
        // the resolved type of size.
        RfPredefinedType intType = rfProject.getPredefinedType("int"); //$NON-NLS-1$

        final RfPredefinedField itField = new RfPredefinedField("item", itemDataType, null); //$NON-NLS-1$
        itField.setModifier(FieldModifier.PARAMETER);
        itField.setAssociatedElement(baseType);

        final RfPredefinedField indexField = new RfPredefinedField("index", new DataType("int"), null); //$NON-NLS-1$ //$NON-NLS-2$
        itField.setModifier(FieldModifier.PARAMETER);
        indexField.setAssociatedElement(intType);

        RfMethod method = new RfPredefinedMethod(
                "size", new DataType("int"), true, "Return the size of a list"); //$NON-NLS-1$ //$NON-NLS-2$
        onAttached(null, method);
        method.setResolvedType(intType);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (RfArrayType) super.clone();
    }

    @Override
    public Image getImage() {
        return elementType.getImage();
    }

    @Override
    public String getSignature() {
        return elementType.getSignature();
    }

    @Override
    public String getScopeName() {
        return elementType.getScopeName();
    }

    @Override
    public String getDuplicateMessage() {
        return null;
    }

    @Override
    public String getAssociatedTypeName() {
        return null;
    }

    /**
     * @return the elementType
     */
    public RfNamedElement getElementType() {
        return elementType;
    }

    /**
     * Return the type resolved type of the array element. This is useful if the array element type is also an array.
     *
     * @return the resolved type of the array
     */
    public RfNamedElement getBaseType() {
        // Unwraps recursively. For list of list of packet, the outer call forwards to the inner
        // list, which returns packet. An unresolved element at any depth gives null.
        if (elementType instanceof RfAssociatedType.RfUnresolvedInfo)
            return null;
        if (elementType instanceof RfArrayType)
            return ((RfArrayType) elementType).getBaseType();

        return elementType;
    }

    /**
     * Item data type given to the constructor, returned by getType and getDataType.
     */
    private DataType itemDataType;

    @Override
    public DataType getType() {
        return itemDataType;
    }

    @Override
    public String getRange2() {
        return null;
    }

    @Override
    public boolean isCollection() {
        // Always true, unlike RfAssociatedType, which asks its data type.
        return true;
    }

    @Override
    public IRfNamedElement getAssociatedBaseType() {
        return getBaseType();
    }

    @Override
    public IRfNamedElement getAssociatedType() {
        return getElementType();
    }

    @Override
    public IDataType getDataType() {
        return getType();
    }

}
