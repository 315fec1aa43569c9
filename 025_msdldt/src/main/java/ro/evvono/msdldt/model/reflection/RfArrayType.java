package ro.evvono.msdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

/**
 * Represents a list type defined by <code>list of &lt;Type&gt; &lt;index&gt;</code>
 *
 */
public class RfArrayType extends RfMembersContainer implements IRfAssociatedType {
    /**
     * The type of the list items
     */
    private RfNamedElement associatedType;
    /**
     * The data type of the list
     */
    private DataType associatedDataType;

    /**
     * Creates a new list type computing un behalf the list type all the needed information.
     *
     * @param rfProject
     *          The associated project
     * @param itemAssocType
     *          The type of the items contained in the array
     * @param dataType
     *          The type of the list
     */
    public RfArrayType(RfProject rfProject, RfNamedElement itemAssocType, DataType dataType) {
        // The name is derived from the item type, so a list of items of type "packet" is named
        // "list of packet".
        super("list of " + itemAssocType.getName());

        associatedType = itemAssocType;
        associatedDataType = dataType;

        // The result is discarded; the call is made only for any effect of requesting the
        // predefined bool type.
        rfProject.getPredefinedType("bool");

        RfPredefinedType int_type = rfProject.getPredefinedType("int");

        Determinant determinant = null;
        RfPredefinedMethod method;

        // The item and index fields are built and given types here but never added as members, so
        // only size is visible on the list.
        RfPredefinedField field_item = new RfPredefinedField("item", dataType, null);
        field_item.setFieldModifier(FieldModifier.PARAMETER);
        field_item.setAssociatedType(itemAssocType);

        RfPredefinedField field_index = new RfPredefinedField("index", new DataType("int"), null);
        // This sets the modifier on field_item again, so field_index keeps its default modifier.
        field_item.setFieldModifier(FieldModifier.PARAMETER);
        field_index.setAssociatedType(int_type);

        method = new RfPredefinedMethod("size", new DataType("int"), true,
                "Return the size of a list");
        // The determinant is null, so size is added without a when condition. Its associated type
        // is set after it is added.
        addMember(determinant, method);
        method.setAssociatedType(int_type);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow beyond what the superclass copies; the item type and data type are
        // shared with the original.
        RfArrayType arrayType = (RfArrayType) super.clone();

        return arrayType;
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.RfNamedElement#getImage()
     */
    @Override
    public Image getImage() {
        // Image, signature and context type all come from the item type, so a list is displayed
        // like its items. These throw if the item type is null.
        return associatedType.getImage();
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.RfNamedElement#getSignature()
     */
    @Override
    public String getSignature() {
        return associatedType.getSignature();
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.RfNamedElement#getContextType()
     */
    @Override
    public String getContextType() {
        return associatedType.getContextType();
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.RfNamedElement#getSemanticErrorCodeForDuplicate()
     */
    @Override
    public String getSemanticErrorCodeForDuplicate() {
        return null;
    }

    public String getAssociatedTypeName() {
        return null;
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.IRfAssociatedType#getAssociatedType()
     */
    @Override
    public RfNamedElement getAssociatedType() {
        return associatedType;
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.IRfAssociatedType#getAssociatedBaseType()
     */
    @Override
    public RfNamedElement getAssociatedBaseType() {
        // An unresolved item type yields null instead of a placeholder.
        if (associatedType instanceof RfAssociatedType.RfUnresolvedInfo) {
            return null;
        }

        // Nested lists are unwrapped recursively, so a list of lists of int reports int as its
        // base type.
        if (associatedType instanceof RfArrayType) {
            return ((RfArrayType) associatedType).getAssociatedBaseType();
        }

        return associatedType;
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.IRfAssociatedType#getDataType()
     */
    @Override
    public DataType getDataType() {
        return associatedDataType;
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.IRfAssociatedType#getAssociatedTypeArrayDim()
     */
    @Override
    public String getAssociatedTypeArrayDim() {
        return null;
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.IRfAssociatedType#getAssociatedTypeArray()
     */
    @Override
    public boolean getAssociatedTypeArray() {
        // A list type always reports that it is an array, whatever its data type holds.
        return true;
    }

}
