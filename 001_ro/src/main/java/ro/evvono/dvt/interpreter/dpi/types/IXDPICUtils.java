/*
 * Static helpers over reflection elements: one resolves VLOG-language type aliases to their
 * translated type, and the others walk the scope chain up to the nearest package, design or
 * library, which count as unit scopes.
 */
package ro.evvono.dvt.interpreter.dpi.types;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;

public interface IXDPICUtils {

    static IRfNamedElement resolveTypeAlias(IRfNamedElement type) {
        // Only one level is resolved, and aliases of any other language kind come back unchanged.
        if (type instanceof IRfTypeAliasElement && type.getLanguageKind() == LanguageKind.VLOG) {
            return ((IRfTypeAliasElement) type).getTranslatedType();
        }
        return type;
    }

    static IRfNamedElement findEnclosingUnit(IRfNamedElement type) {
        // The search starts at the enclosing scope, not at the type itself, and yields null once
        // no unit scope lies above.
        IRfScopeElement scope = type.getEnclosingScope();
        if (isUnitScope(scope)) {
            return (IRfNamedElement) scope;
        }
        if (scope == null) {
            return null;
        }
        do {
            if (isUnitScope(scope)) {
                return (IRfNamedElement) scope;
            }
            scope = scope.getEnclosingScope();
        } while (scope != null);
        return null;
    }

    static boolean isUnitScope(IRfScopeElement scope) {
        if (scope instanceof IRfPackageElement || scope instanceof IRfDesignElement || scope instanceof IRfLibraryElement) {
            return true;
        }
        return false;
    }
}
