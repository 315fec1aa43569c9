/*
 * Represents a named type alias whose associated type is collapsed to the first non-alias at the
 * end of any chain of aliases, so member lookup delegates straight to that target.
 * CIRCULAR_TYPEDEF is a shared sentinel alias whose name and data type carry the same marker text.
 * A signature is built from the word type, an optional scope prefix, the name and the target's
 * name.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;

public class RfTypeAlias extends RfAssociatedType implements IRfScope {

    public static final RfTypeAlias CIRCULAR_TYPEDEF = new RfTypeAlias("[CIRCULAR TYPEDEF]", new DataType("[CIRCULAR TYPEDEF]"));

    public RfTypeAlias(String name, DataType dataType) {
        super(name, dataType);
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        RfTypeAlias rfNamedElement =  (RfTypeAlias) super.clone();
        
        return rfNamedElement;
    }
    
    @Override
    public Image getImage() {
    	return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
    }

    @Override
    public String getSignature() {
        RfNamedElement enclosingScope = getEnclosingScope();
        String scopeName = enclosingScope == null ? "" : enclosingScope.getName() + "::";
        // Example: an alias t in scope p targeting u renders as type p::t : u.
        return "type " + scopeName + getName() + " : " + getAssociatedTypeName();
    }

    @Override
    public String getContextType() {
        return "ro.evvono.msdldt.templates.contextType.unknown";
    }

    @Override
    public String getSemanticErrorCodeForDuplicate() {
        return "DUPLICATE_TYPE: Duplicate type ''{0}'' already declared\n    at line {1,number,#######} in {2}";
    }

    /**
     * Solve typeAlias(typeAlias2(typeAlias3(typeX)));
     */
    @Override
    public void setAssociatedType(RfNamedElement namedElement) {
        RfNamedElement associatedElement = namedElement;
        // Every alias in the chain is unwrapped, including subclasses such as RfWhenSubtype;
        // passing null stores null.
        while (associatedElement instanceof RfTypeAlias) {
            associatedElement = ((RfTypeAlias) associatedElement).getAssociatedType();
        }
        super.setAssociatedType(associatedElement);
    }

    @Override
    protected void internalGetMember(Set<RfNamedElement> foundElements,
            Determinant determinant, Set<IRfNamedElement> safetyCheckSet, String elementName,
            boolean ifAmbiguous, boolean expressionVisible, Set<Class<? extends IRfNamedElement>> acceptedClasses,
            IRfElementFilter elementFilter) {
        RfNamedElement associatedType = getAssociatedType();
        // The lookup stops on a missing target, a self-reference or a target already in
        // safetyCheckSet; this method does not add to that set itself.
        if (associatedType == null || associatedType == this || safetyCheckSet.contains(associatedType))
            return;
        associatedType.internalGetMember(foundElements, determinant, safetyCheckSet, elementName, ifAmbiguous, expressionVisible, acceptedClasses, elementFilter);
    }

    @Override
    public RfNamedElement getNamedElement_2() {
        // Returns the alias itself, not its associated type.
        return this;
    }
}
