package ro.evvono.msdldt.model.reflection;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;

/**
 * This is the base for all PSS named elements that have an associated type.
 *
 */
public abstract class RfAssociatedType extends RfNamedElement implements IRfAssociatedType {
    protected DataType dataType;

    /**
     * Holds either the resolved declaration or an RfUnresolvedInfo placeholder; the getters hide
     * the placeholder.
     */
    protected RfNamedElement associatedElement;

    public RfAssociatedType(String name, DataType type) {
        super(name);
        dataType = type;
    }

    /**
     * Set this field PSS type
     *
     * @param type
     *            the pss type
     */
    public void setDataType(DataType type) {
        dataType = type;
    }

    /**
     * @return the type of this field
     */
    @Override
    public DataType getType() {
        return dataType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (RfAssociatedType) super.clone();
    }

    @Override
    public boolean isCollection() {
        if (dataType == null)
            return false;
        return dataType.isList();
    }

    @Override
    public String getRange2() {
        return ""; //$NON-NLS-1$
    }

    /**
     * Get the name of the type of this field. If this field was resolved, the name of the declaration will be returned,
     * otherwise the name of the base type will be returned
     *
     * @return the name of the associated type
     */
    @Override
    public String getAssociatedTypeName() {
        // The resolved declaration's name is preferred over the declared type name; with neither,
        // an empty string is returned.
        if (associatedElement != null) {
            return associatedElement.getName();
        }
        if (dataType != null) {
            return dataType.getTypeName();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Get the resolved base type of this PSS element, or null if it is unresolved
     *
     * @return the resolvedType
     */
    public RfNamedElement getResolvedType2() {
        // An unresolved placeholder gives null, and a list type gives its innermost element type
        // rather than the list itself.
        if (associatedElement instanceof RfUnresolvedInfo)
            return null;

        if (associatedElement instanceof RfArrayType)
            return ((RfArrayType) associatedElement).getBaseType();

        return associatedElement;
    }

    /**
     * Retrieve the determinant related to the point where it was declared. If there is no associated type this will
     * return this declaration determinant
     *
     * @return determinant based on associated type declarations
     */
    public Determinant sortDeclarations() {
        // A when-subtype gives its own determinant, any other associated element gives its
        // determinant, and with none this element's own determinant is used.
        if (associatedElement instanceof RfWhenSubtype)
            return ((RfWhenSubtype) associatedElement).getDeterminant();

        if (associatedElement != null)
            return associatedElement.getDeterminant();

        return getDeterminant();
    }

    /**
     * Retrieve the associated element to this field
     *
     * @return the associatedElement
     */
    public RfNamedElement getAssociatedElement() {
        // Callers never see the unresolved placeholder through this getter; getAssociatedType
        // relies on that.
        if (associatedElement instanceof RfUnresolvedInfo)
            return null;

        return associatedElement;
    }

    /**
     * Associate this field with a known PSS element
     *
     * @param associatedElement
     *            the associatedElement to set
     */
    public void setAssociatedElement(RfNamedElement associatedElement) {
        this.associatedElement = associatedElement;
    }

    @Override
    public void deepClean() {
        super.deepClean();

        // The data type is cleaned before the reference is dropped.
        if (dataType != null)
            dataType.clear();

        dataType = null;
        associatedElement = null;
    }

    /**
     * Removing a declaration drops both the type and its resolution, so the element has to be
     * resolved again.
     */
    @Override
    public void removeDeclaration(RfDefElement decl) {
        super.removeDeclaration(decl);

        associatedElement = null;
        dataType = null;
    }

    public String getRange() {
        return null;
    }

    /**
     * A placeholder kept in place of an element that could not be resolved, recording where it
     * appeared and any candidates that were found.
     */
    public static class RfUnresolvedInfo extends RfDummyElement {
        /**
         * The default of -1 is replaced by whatever the constructor receives.
         */
        private int offset = -1;
        private int start;
        private IRfNamedElement target;
        private Collection<IRfNamedElement> candidates;

        public RfUnresolvedInfo(String nam, int start, int offset, IRfNamedElement target) {
            this(nam, start, offset, target, null);
        }

        public RfUnresolvedInfo(String nam, int start, int offset, IRfNamedElement target,
                Collection<IRfNamedElement> candidates) {
            super(nam);

            this.start = start;
            this.offset = offset;
            this.target = target;
            this.candidates = candidates;
        }

        /**
         * @return the offset in the source document for this unresolved element
         */
        @Override
        public int getOffset() {
            return offset;
        }

        /**
         * @return the start offset of this unresolved element
         */
        public int getStart() {
            return start;
        }

        /**
         * @return the target scope for unresolved element (maybe null)
         */
        public IRfNamedElement getTarget() {
            return target;
        }

        /**
         * @return the set of candidates that was found, maybe null
         */
        public Collection<IRfNamedElement> getCandidates() {
            return candidates;
        }
    }

    @Override
    public RfNamedElement getAssociatedBaseType() {
        return getResolvedType2();
    }

    @Override
    public RfNamedElement getAssociatedType() {
        return getAssociatedElement();

    }

    @Override
    public IDataType getDataType() {
        return getType();
    }
}
