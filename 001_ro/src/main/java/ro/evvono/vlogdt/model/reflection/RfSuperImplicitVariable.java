/*
 * Models the predefined 'super' variable inside a class, typed as the class's extended type and
 * scoped to that class. Type lookups resolve it to the parent class, or in some resolver modes to
 * the parameter the class extends, and it reports definitions through its enclosing class.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;

/**
 * This class represents the implicit variable 'super' which references the parent class.
 */
public class RfSuperImplicitVariable extends RfField {

    private static final long serialVersionUID = 1L;
    private static final String SUPER_NAME = "super";

    public RfSuperImplicitVariable(RfClass parent) {
        // The type is taken from the parent's extended type when the variable is created.
        super(SUPER_NAME, false, parent.getExtendedType(), 4, 131072, null);
        setEnclosingScope(parent);
    }

    @Override
    public String getComment() {
        return "PREDEFINED: The implicit variable 'super' is used from within a derived class to refer to members of the parent class";
    }

    @Override
    protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver parentsResolver,
            ParametricDependency parentsResolverDependency) {
        // Assumes the enclosing scope is a class; gives null when that class has no parent,
        // otherwise the parent's generic class.
        RfClass parentClass = ((RfClass) getEnclosingScope()).getParent();
        return parentClass == null ? null : parentClass.getGenericClass();
    }

    @Override
    public IRfNamedElement getAssociatedType(RfTypesResolver parentsResolver) {
        if (parentsResolver == null) {
            // Without a resolver, the enclosing class's parent is returned directly.
            return ((RfClass) getEnclosingScope()).getParent();
        }

        // The enclosing class is first resolved through the resolver, so a specialized class
        // yields its own parent and extended parameter.
        RfClass classScope = (RfClass) parentsResolver.resolveNamedElement(getEnclosingScope());
        RfField parentClassRef = classScope.getExtendedParameter();
        // When the class extends a parameter, option 2 is not set and the class should be
        // specialized, the result is the parameter field under option 8 and null otherwise.
        if (parentClassRef != null && !RfTypesResolver.ResolveOptions.hasOption(2, parentsResolver.getResolveOptions())) {
            if (classScope.shouldBeSpecialized()) {
                return RfTypesResolver.ResolveOptions.hasOption(8,
                        parentsResolver.getResolveOptions()) ? parentClassRef : null;
            }
        }

        RfClass extendedClass = classScope.getParent();
        // The resolver is moved to the parent class so later member lookups continue from there.
        parentsResolver.setCurrentElement(extendedClass, this, false, false);
        return extendedClass;
    }

    @Override
    protected void checkAssociatedType(ConfigInfo configInfo, RfAssociatedType associatedType, boolean extendMode,
            boolean onlyStaticChecks, boolean skipSpecializedCheck) throws BuildCancelException {
        // do nothing
    }

    @Override
    public boolean hasNoDefs(boolean hasNoDefCheck) {
        // With no enclosing class the variable reports no definitions; otherwise the class
        // decides.
        RfNamedElement enclosingScope = getEnclosingScope();
        if (enclosingScope == null) {
            return true;
        }

        return enclosingScope.hasNoDefs(hasNoDefCheck);
    }

}
