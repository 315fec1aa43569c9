package ro.evvono.dvt.elaboration;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;

/**
 * Utilities for resolving parameter values from the elaborated design, either
 * at an editor location or at a given instance path.
 *
 */
public final class ELBatchUtils implements ELConstants {
    /**
     * Disable access to default constructor since this is a pure utility class
     */
    private ELBatchUtils() {
    }

    /**
     * Attempts to retrieve the parameter value found at a certain editor
     * offset
     *
     * @param element
     *                Param, localparam or genvar
     * @param scope
     *                Scope context in which the param identifier should be
     *                searched
     * @param manager
     *                Design relative to which the param is resolved
     * @param innerEd
     *                Current editor window
     * @param offset
     *                Location in editor window situated within an instance
     *                scope
     * @return Resolved parameter value
     */
    public static final IELParamValue resolveParamValueInEditor(IRfFieldElement element, IRfScopeElement scope,
            ELManager manager, ITextEditor innerEd, int offset) {
        if (manager == null || element == null) {
            return null;
        }
        // A negative offset cannot lie inside an instance scope in the editor.
        if (offset < 0) {
            return null;
        }

        IELMemory memory = manager.getMemory();
        if (memory == null) {
            return null;
        }

        // Path computation needs the DVT editor; other text editors give no value.
        if (!(innerEd instanceof DVTEditor)) {
            return null;
        }

        ElementPath path = DesignPathManager.getInstance().findElementPathAt((DVTEditor) innerEd, offset, element, scope,
                true, false, true);
        // NO_PATH is a sentinel distinct from null and is compared by identity.
        if (path == null || path == DesignPathManager.NO_PATH) {
            return null;
        }

        return lookupParamValueInMemory(element, memory, path);
    }

    /**
     * Searches for a param or genvar in all the upper elaborated instances. Used
     * to retrieve values of params in an instance subtree
     */
    public static IELParamValue lookupParamValueInMemory(IRfFieldElement element, IELMemory memory, ElementPath path) {
        // The name is the key into each instance's param values, and the declaring scope decides
        // which instance on the path owns the param.
        String name = element.getName();
        IRfScopeElement paramScope = element.getEnclosingScope();
        // A param with a nested scope sits one level below its design, so the design that holds
        // its value is one scope further out.
        if (ELUtils.isEnumLiteral(element) && paramScope != null) {
            paramScope = paramScope.getEnclosingScope();
        }

        // find out whether this param or genvar belongs to a VHDL architecture
        boolean isModule = DesignUtils.getDesignKind(paramScope) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE;

        // Walks from the given instance toward the root; an empty or null path ends the search
        // with null.
        while (path != null && !path.isEmpty()) {
            // fetch the instance from the path
            ELInstance inst = memory.getInstance(path);

            if (inst == null) {
                break;
            }

            // the instance whose design declares the param holds its value
            IRfNamedElement declScope = inst.getNamedElement(!isModule);
            // Identity comparison: the instance's type design must be the very declaring scope
            // object, not an equal copy.
            if (declScope == paramScope) {
                ELParamValues scopeValues = inst.getParamValues();
                if (scopeValues == null) {
                    // Once the owning instance is found the search stops; EMPTY marks a known
                    // owner that has no value, unlike null which means no owner was found.
                    return IELParamValue.EMPTY;
                }
                IELParamValue paramValue = scopeValues.get(name);
                if (paramValue != null) {
                    return paramValue;
                }

                return IELParamValue.EMPTY;
            }

            // stop unless the search may continue in the upper instance
            if (!inst.isBlock()) {
                break;
            }

            // Each step drops the last path segment, so a path of three segments is checked at
            // most three times.
            path = ElementPath.upperPathOf(path);
        }

        return null;
    }

    /**
     * Search for a specified parameter. If not found, search in the parameter
     * values stored after elaboration
     *
     * @param element
     *                Element of interest
     * @param scope
     *                The scope from which the search will be initiated
     * @param manager
     *                The ELManager of the referred design
     * @param innerEd
     *                The currently opened editor
     * @param offset
     *                The offset of the element searched
     * @return The parameter value
     */
    public static final IELParamValue resolveParamValueWithFallback(IRfFieldElement element, IRfScopeElement scope,
            ELManager manager, ITextEditor innerEd, int offset) {
        if (element == null || manager == null) {
            return null;
        }
        // The value at the editor location wins; the stored elaboration values are only consulted
        // when no instance on the path owns the param.
        IELParamValue designVal = resolveParamValueInEditor(element, scope, manager, innerEd, offset);
        if (designVal != null) {
            return designVal;
        }

        IRfScopeElement paramScope = element.getEnclosingScope();
        if (ELUtils.isEnumLiteral(element) && paramScope != null) {
            paramScope = paramScope.getEnclosingScope();
        }
        if (paramScope == null) {
            return null;
        }
        // The cast assumes the declaring scope is also a named element.
        ELParamValues scopeValues = manager.getParamValues((IRfNamedElement) paramScope);
        IELParamValue elabValue = null;

        // If the scope has stored values but lacks this name, DUMMY is returned; if the scope has
        // no stored values at all, the result is null.
        if (scopeValues != null) {
            elabValue = scopeValues.get(element.getName());
            if (elabValue == null) {
                return IELParamValue.EMPTY;
            }
        }
        return elabValue;
    }

    /**
     * Resolve a param at a given instance path. If not found, search in the parameter
     * values stored after elaboration for the enclosing scope of the param
     *
     * @param element the param
     * @param manager the ELManager of the design
     * @param enclosingPath the path of the enclosing scope
     * @return The resolved value or null if none was found
     */
    public static final IELParamValue resolveParamValueAtPath(IRfFieldElement element, ELManager manager,
            ElementPath enclosingPath) {
        if (element == null || manager == null) {
            return null;
        }
        IELMemory memory = manager.getMemory();
        // Unlike the editor variant, the memory and path are used unchecked, so
        // lookupParamValueInMemory must cope with them here.
        IELParamValue designVal = lookupParamValueInMemory(element, memory, enclosingPath);
        if (designVal != null) {
            return designVal;
        }

        IRfScopeElement paramScope = element.getEnclosingScope();
        if (ELUtils.isEnumLiteral(element) && paramScope != null) {
            paramScope = paramScope.getEnclosingScope();
        }
        if (paramScope == null) {
            return null;
        }
        ELParamValues scopeValues = manager.getParamValues((IRfNamedElement) paramScope);
        IELParamValue elabValue = null;

        // Same rule as the editor fallback: a missing name in existing values gives DUMMY, missing
        // values give null.
        if (scopeValues != null) {
            elabValue = scopeValues.get(element.getName());
            if (elabValue == null) {
                return IELParamValue.EMPTY;
            }
        }
        return elabValue;
    }
}
