/*
 * Builds a derived class type from a struct type and a determinant, named in the form
 * Name(determinant). Class-hierarchy questions such as parent, interfaces, children, kind and
 * likeness are forwarded to the associated type, which must implement IRfClassType for those casts
 * to hold. Member lookups ignore the caller's determinant and substitute one held by this subtype
 * or taken from its target.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTStringUtil;

/*
 * Inferred subtype of a struct type restricted by a determinant; delegates to the associated struct type
 */
public class RfWhenSubtype extends RfTypeAlias implements IRfClassType {

    public RfWhenSubtype(IRfClassType associatedType, Determinant determinant) {
        // The name and the data type use the same concatenation, so for target car and determinant
        // d both become car(d).
        super( DVTStringUtil.concat(new Object[]{associatedType.getName(), "(", determinant.toString(), ")"}), new DataType(DVTStringUtil.concat(new Object[]{associatedType.getName(), "(", determinant.toString(), ")"}))); // name
        // This goes through RfTypeAlias.setAssociatedType, so a target that is itself an alias or
        // a when-subtype is unwrapped to its final type, while the name keeps the given target's
        // name.
        setAssociatedType((RfNamedElement) associatedType);
        setDeterminant(determinant);
    }

    @Override
    public RfNamedElement getMember(Determinant determinant, String elementName,
            boolean ifAmbiguous, boolean expressionVisible, Set<Class<? extends IRfNamedElement>> acceptedClasses,
            IRfElementFilter elementFilter) {
        // The determinant argument is discarded in favour of this subtype's own determinant.
        return super.getMember(getDeterminant(), elementName, ifAmbiguous, expressionVisible, acceptedClasses, elementFilter);
    }

    @Override
    public IRfClassType getParentClass() {
        return ((IRfClassType) getAssociatedType()).getParentClass();
    }

    @Override
    public void setParent(IRfClassType parent) {
        // Setting a parent retargets the subtype to that type instead of recording a parent, and
        // the new target is unwrapped in the same way.
        setAssociatedType((RfNamedElement) parent);
    }

    @Override
    public List<IRfClassType> getParentInterfaces() {
        return ((IRfClassType) getAssociatedType()).getParentInterfaces();
    }

    @Override
    public Collection<IRfClassType> getChildren() {
        return ((IRfClassType) getAssociatedType()).getChildren();
    }

    @Override
    public void addChild(IRfClassType child) {
        ((IRfClassType) getAssociatedType()).addChild(child);
    }

    @Override
    public boolean isInterfaceClass() {
        return ((IRfClassType) getAssociatedType()).isInterfaceClass();
    }

    @Override
    public StructKind getStructKind() {
        return ((IRfClassType) getAssociatedType()).getStructKind();
    }
    
    @Override
    public boolean isLike(IRfClassType classTypeLike) {
        return ((IRfClassType) getAssociatedType()).isLike(classTypeLike);
    }
    
    @Override
    public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> acceptedTypes, String name,
            IRfElementFilter elementFilter) {
        // Both local member lookups and member-list lookups pass getAssociatedTypeDeterminant
        // instead of the caller's determinant.
        Determinant newDeterminant = getAssociatedTypeDeterminant();

        return getAssociatedType().getLocalMember(newDeterminant, acceptedTypes, name, elementFilter);
    }

    @Override
    protected <T extends IRfNamedElement> void internalGetMembers(Set<IRfNamedElement> visited, Collection<T> target, Determinant determinant,
            Class<T> clazz, String startName, int matchType, int access, boolean includeExplicitFields, IRfNamedElement.AccessModifier accesUnknown,
            IRfElementFilter elementFilter) throws MaxSizeReachedException {
        Determinant newDeterminant = getAssociatedTypeDeterminant();

        getAssociatedType().internalGetMembers(visited, target, newDeterminant, clazz, startName, matchType, access, includeExplicitFields,
                accesUnknown, elementFilter);
    }

}
