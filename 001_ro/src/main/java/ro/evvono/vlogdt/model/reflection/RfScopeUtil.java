/*
 * Converts between a scope element and a path of name-and-kind helpers, in both directions.
 * buildScopeHelpers walks upward from an element through its enclosing scopes and stops at a
 * single-language project, the first element that is not named, or a missing enclosing scope, so
 * the list runs outermost first. resolveScope replays such a list downward from a starting scope.
 * At each step it looks up the helper's name under the current scope by its element kind, then
 * descends into the match. Resolution is best-effort: when a step cannot be matched, the deepest
 * scope resolved so far is returned.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.vlogdt.model.reflection.util.RfNameTypeScopeHelper;

/**
 * a utility for creating scopes out of helpers and vice-versa
 */
public class RfScopeUtil {

  /**
   * Returns null if either argument is null, while an empty helper list returns sourceScope
   * unchanged; each matched helper moves currentScope one level deeper.
   */
  public static IRfScopeElement resolveScope(IRfScopeElement sourceScope, List<? extends DVTRfNameTypeScopeHelper> scopeHelpers) {
    if (scopeHelpers == null) {
      return null;
    }

    if (sourceScope == null) {
      return null;
    }

    IRfScopeElement currentScope = sourceScope;
    // Only the library-kind branch sets this and only the instance branch reads it, so the
    // bind-instance fallback works only after a library step earlier in the same list.
    RfLibrary activeLibrary = null;

    for (DVTRfNameTypeScopeHelper scopeHelper : scopeHelpers) {

      IRfNamedElement tmp = null;
      // The helper's numeric element kind, together with whether the current scope is an IRfScope,
      // an RfProject or a library element, picks the lookup; the first matching branch wins.
      if (currentScope instanceof IRfScope && scopeHelper.getElementKind() == 1) {

        tmp = ((IRfScope) currentScope).getClassWithPrefix(scopeHelper.getElementName(), 1, 3);

      } else if (currentScope instanceof IRfScope && scopeHelper.getElementKind() == 512) {

        tmp = ((IRfScope) currentScope).getInterfaceWithPrefix(scopeHelper.getElementName(), 1, 3);

      } else if (currentScope instanceof IRfScope && scopeHelper.getElementKind() == 256) {

        tmp = ((IRfScope) currentScope).getProgramWithPrefix(scopeHelper.getElementName(), 1, 3);

      } else if (currentScope instanceof IRfScope && scopeHelper.getElementKind() == 128) {

        tmp = ((IRfScope) currentScope).getModuleWithPrefix(scopeHelper.getElementName(), 1, 3);

      } else if (currentScope instanceof IRfScope && scopeHelper.getElementKind() == 1024) {

        tmp = ((IRfScope) currentScope).getInstanceWithPrefix(scopeHelper.getElementName(), 1, 3);

        // check if it is a binding instance
        if (tmp == null && currentScope instanceof RfNamedElement && activeLibrary != null) {
          List<RfInstance> bindInstances = activeLibrary.getBindInstances(scopeHelper.getElementName(), (RfNamedElement) currentScope);
          if (bindInstances != null && !bindInstances.isEmpty()) {
            tmp = bindInstances.get(0);
          }
        }

      } else if (currentScope instanceof IRfScope && scopeHelper.getElementKind() == 2048) {

        tmp = ((IRfScope) currentScope).getPackageWithPrefix(scopeHelper.getElementName(), 1);

      } else if (currentScope instanceof IRfScope && scopeHelper.getElementKind() == 4096) {

        tmp = ((IRfScope) currentScope).getPrimitiveWithPrefix(scopeHelper.getElementName(), 1);

      } else if (currentScope instanceof IRfScope && scopeHelper.getElementKind() == 8192) {

        tmp = ((IRfScope) currentScope).getCheckerWithPrefix(scopeHelper.getElementName(), 1, 3);

      } else if (currentScope instanceof RfProject && scopeHelper.getElementKind() == 16384 && currentScope instanceof RfProject) {

        tmp = ((RfProject) currentScope).getLibraryWithPrefix(scopeHelper.getElementName(), 1);

        // This is assigned even when the lookup found nothing; that step then ends resolution
        // below anyway.
        activeLibrary = (RfLibrary) tmp;

      } else if (currentScope instanceof RfProject && scopeHelper.getElementKind() == 65536) {

        // A null or empty name skips this step via continue and leaves currentScope as it was,
        // rather than ending resolution.
        if (scopeHelper.getElementName() != null && !scopeHelper.getElementName().isEmpty()) {
          tmp = ((RfProject) currentScope).getMixedLangProjectParent().getLibraryWithPrefix((RfProject) currentScope, scopeHelper.getElementName(), 1);
        } else {
          continue;
        }

      } else if (!(currentScope instanceof IRfScope) && (currentScope instanceof IRfLibraryElement) && scopeHelper.getElementKind() == 65536) {

        tmp = ((IRfLibraryElement) currentScope).getDesignWithPrefix(scopeHelper.getElementName(), 1);

      } else {
        // we have issues with resolving the scope - the last resolved scope will be used
        return currentScope;
      }

      // Any unmatched step stops the walk and later helpers are ignored; with three helpers where
      // the second finds nothing, the scope matched by the first is returned.
      if (tmp == null) {
        // we have issues with resolving the scope - the last resolved scope will be used
        return currentScope;
      } else {

        currentScope = tmp;

      }

    }

    return currentScope;
  }

  public static List<? extends DVTRfNameTypeScopeHelper> buildScopeHelpers(IRfScopeElement sourceElement) {
    if (sourceElement == null) {
      return null;
    }

    List<DVTRfNameTypeScopeHelper> scopeHelpers = new ArrayList<DVTRfNameTypeScopeHelper>();

    IRfScopeElement currentScope = sourceElement;
    while (true) {
      // The project itself is never added to the list.
      if (currentScope instanceof IRfSingleLangProject) {
        // root element reached
        return scopeHelpers;
      } else if (currentScope instanceof IRfNamedElement) {
        // Inserting at index 0 reverses the upward walk, so C inside B inside A inside a project
        // yields [A, B, C], the order resolveScope descends.
        scopeHelpers.add(0, new RfNameTypeScopeHelper((IRfNamedElement) currentScope));
      } else {
        // An element that is neither a project nor named ends the walk with whatever was
        // collected.
        return scopeHelpers;
      }

      IRfScopeElement tmp = ((IRfNamedElement) currentScope).getEnclosingScope();
      if (tmp == null) {
        return scopeHelpers;
      } else {
        currentScope = tmp;
      }
    }
  }

}
