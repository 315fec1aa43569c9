/*
 * Models the predefined 'this' variable inside a class, typed by the enclosing class's name and
 * scoped to that class. Type lookups return the enclosing class, resolved through the resolver
 * when one is given, and definitions are reported through that class.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;

/**
 * This class represents the implicit variable 'this' which references the class itself.
 */
public class RfThisImplicitVariable extends RfField {

    private static final long serialVersionUID = 1L;
    private static final String THIS_NAME = "this";

    public RfThisImplicitVariable(RfClass parent) {
        // The data type is built from the class name alone, with no parameter values.
        super(THIS_NAME, false, new DataType(parent.getName()), 4, 131072, null);
        setEnclosingScope(parent);
    }

    @Override
    public String getComment() {
        return "PREDEFINED: The implicit variable 'this' refers to the current class and can be used anywhere in the class";
    }

    @Override
    protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver parentsResolver,
            ParametricDependency parentsResolverDependency) {
        // the associated type is the enclosing class, independent of the parents' resolver
        return getEnclosingScope();
    }

    @Override
    public IRfNamedElement getAssociatedType(RfTypesResolver parentsResolver) {
        if (parentsResolver == null) {
            // Without a resolver, the enclosing class is returned unresolved.
            return getEnclosingScope();
        }

        // Resolving through the resolver turns a generic class into the specialized class the
        // resolver currently stands for.
        RfNamedElement classScope = parentsResolver.resolveNamedElement(getEnclosingScope());
        parentsResolver.setCurrentElement(classScope, this, false, false); // resolve the current class as this instance's type
        return classScope;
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
