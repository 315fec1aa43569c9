/*
 * Two lookups on reflection model elements: the type name of an element, and the declaration
 * behind a type alias; both give null when the element does not qualify.
 */
package ro.evvono.dvt.ai;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;

public enum AISnippetSolverUtils {

    INSTANCE;

    public String getAssociatedTypeName(Object object) {
        // Instance elements are checked first, so an object of both kinds yields its associated
        // type name rather than its own name.
        if (object instanceof IRfInstanceElement) {
            IRfInstanceElement iRfInstanceElement = (IRfInstanceElement) object;
            return iRfInstanceElement.getAssociatedTypeName();
        }
        if (object instanceof IRfNamedElement) {
            IRfNamedElement iRfNamedElement = (IRfNamedElement) object;
            return iRfNamedElement.getName();
        }
        return null;
    }

    public IRfDefElement resolveTypeAliasDefElement(IRfNamedElementAndScope namedElementAndScope) {
        // namedElementAndScope must not be null, since it is dereferenced here without a check.
        IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
        if (!(namedElement instanceof IRfTypeAliasElement)) {
            return null;
        }
        IRfTypeAliasElement typeAliasElement = (IRfTypeAliasElement) namedElement;
        IRfNamedElement translatedType = typeAliasElement.getTranslatedType();
        if (translatedType == null) {
            return null;
        }
        return translatedType.getDeclaration();
    }
    
}
