package ro.evvono.msdldt.model.reflection;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Represents an element which can have an associated type.
 *
 */
public abstract class RfAssociatedType extends RfNamedElement implements IRfAssociatedType {
    /**
     * The data type of the element.
     */
    protected DataType associatedDataType;

    /**
     * MSDL representation of the type that is associated to the element.
     */
    protected RfNamedElement resolvedType;

    /**
     * Creates a new instance having a name and an associated data type.
     *
     * @param name
     *          The name of the associated type
     * @param associatedDataType
     *          The associated data type
     */
    public RfAssociatedType(String name, DataType associatedDataType) {
        super(name);

        this.associatedDataType = associatedDataType;
    }

    /**
     * Sets an instance of the data type.
     *
     * @param dataType
     *          The tata type
     */
    public void setDataType(DataType dataType) {
        this.associatedDataType = dataType;
    }

    @Override
    public DataType getDataType() {
        return associatedDataType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RfAssociatedType rfAssociatedType = (RfAssociatedType) super.clone();
        return rfAssociatedType;
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.IRfAssociatedType#getAssociatedTypeArray()
     */
    @Override
    public boolean getAssociatedTypeArray() {
        // Without a data type the element is treated as not being a list.
        if (associatedDataType == null) {
            return false;
        }

        return associatedDataType.isList();
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.IRfAssociatedType#getAssociatedTypeArrayDim()
     */
    @Override
    public String getAssociatedTypeArrayDim() {
        return "";
    }

    public String getAssociatedTypeName() {
        // The resolved type's name wins over the declared data type name; with neither, an empty
        // string is returned, never null.
        if (resolvedType != null) {
            return resolvedType.getName();
        } else if (associatedDataType != null) {
            return associatedDataType.getTypeName();
        }

        return "";
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.IRfAssociatedType#getAssociatedBaseType()
     */
    @Override
    public RfNamedElement getAssociatedBaseType() {
        // An unresolved placeholder is hidden from callers as null; a list type is unwrapped down
        // to its innermost item type.
        if (resolvedType instanceof RfUnresolvedInfo) {
            return null;
        }

        if (resolvedType instanceof RfArrayType) {
            return ((RfArrayType) resolvedType).getAssociatedBaseType();
        } else {
            return resolvedType;
        }
    }

    public Determinant getAssociatedTypeDeterminant() {
        // A when subtype's own determinant is used. For other resolved types the resolved
        // element's determinant is used, and with no resolved type this element's own.
        if (resolvedType instanceof RfWhenSubtype) {
            return ((RfWhenSubtype) resolvedType).getDeterminant();
        } else {
            if (resolvedType != null) {
                return resolvedType.getDeterminant();
            } else {
                return getDeterminant();
            }
        }
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.IRfAssociatedType#getAssociatedType()
     */
    @Override
    public RfNamedElement getAssociatedType() {
        // Unlike the raw field, an unresolved placeholder is reported as null here, so callers
        // cannot tell "unresolved" from "no type" through this method.
        return resolvedType instanceof RfUnresolvedInfo ? null : resolvedType;
    }

    /**
     * Set the associated type of this element.
     *
     * @param resolvedType
     *          The associated type
     */
    public void setAssociatedType(RfNamedElement resolvedType) {
        // The stored value may be an RfUnresolvedInfo placeholder; the getters above filter it
        // out.
        this.resolvedType = resolvedType;
    }

    /**
     * Representation of an unresolved (at the moment of its creation) type. To be used with a RfAssociatedType element.
     *
     */
    public static class RfUnresolvedInfo extends RfDummyElement {
        /**
         * The offset of the element in the document.
         */
        private int offset = -1;

        /**
         * The index of the element in its parent.
         */
        private int index;

        /**
         * The parent scope which contains the element.
         */
        private IRfNamedElement parentScope;

        /**
         * Possible candidates for elements which start with this name
         */
        private Collection<IRfNamedElement> candidates;

        /**
         * Creates a new instance.
         *
         * @param name
         *          The name of the element
         * @param index
         *          The index of the element in its parent
         * @param offset
         *          The offset of this element in its parent
         * @param parentScope
         *          The parent scope which contains this element
         */
        public RfUnresolvedInfo(String name, int index, int offset, IRfNamedElement parentScope) {
            this(name, index, offset, parentScope, null);
        }

        /**
         * Creates a new instance.
         *
         * @param name
         *          The name of the element
         * @param index
         *          The index of the element in its parent
         * @param offset
         *          The offset of this element in its parent
         * @param parentScope
         *          The parent scope which contains this element
         * @param candidates
         *          Possible candidates for elements which start with this name
         */
        public RfUnresolvedInfo(String name, int index, int offset, IRfNamedElement parentScope,
                Collection<IRfNamedElement> candidates) {
            super(name);
            this.index = index;
            // Offset, index, parent scope and candidates are kept as given; candidates may be null
            // when the four argument constructor is used.
            this.offset = offset;
            this.parentScope = parentScope;
            this.candidates = candidates;
        }

        /**
         * Returns the offset of this element in its parent.
         *
         * @return an int representing the offset
         */
        public int getOffset() {
            return offset;
        }

        /**
         * Returns the index of this element in its parent.
         *
         * @return an int representing the index in the parent
         */
        public int getIndex() {
            return index;
        }

        /**
         * Returns the parent scope which contains this element.
         *
         * @return an instance of the parent scope
         */
        public IRfNamedElement getParentScope() {
            return parentScope;
        }

        /**
         * Returns the candidate elements.
         *
         * @return the candidates
         */
        public Collection<IRfNamedElement> getCandidates() {
            return candidates;
        }
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.RfNamedElement#deepClean()
     */
    @Override
    public void deepClean() {
        // The data type is cleared before the reference is dropped, so any other holder of the
        // same DataType object also sees it emptied.
        super.deepClean();

        if (associatedDataType != null) {
            associatedDataType.clear();
        }
        associatedDataType = null;
        resolvedType = null;
    }

    /* (non-Javadoc)
     * @see ro.evvono.msdldt.model.reflection.RfNamedElement#removeLayer(ro.evvono.msdldt.model.reflection.RfDefElement)
     */
    @Override
    public void removeLayer(RfDefElement def) {
        super.removeLayer(def);
        // Removing a layer drops both the resolved type and the data type, so the associated type
        // must be set again before use.
        resolvedType = null;
        associatedDataType = null;
    }

    public String getRange() {
        return null;
    }
}
