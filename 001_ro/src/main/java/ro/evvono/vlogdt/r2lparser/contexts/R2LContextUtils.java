/*
 * Chooses the completion context for the cursor position. createContext always builds a base
 * context, and only for a proposal manager offers it to a fixed list of factories, returning the
 * first non-null result. Each factory starts from the primary container's scope element, and all
 * except the class one walk outward through enclosing scopes. The static block fixes the order:
 * UVM registration, function in class, always block, then class as the catch-all. That block
 * relies on textual initialization order, so the list and the factory fields already hold values
 * when it runs.
 */
package ro.evvono.vlogdt.r2lparser.contexts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEUtils;
import ro.evvono.vlogdt.r2lparser.R2LManager;
import ro.evvono.vlogdt.r2lparser.R2LProposalManager;
import ro.evvono.vlogdt.r2lparser.R2LScopeContainer;

public class R2LContextUtils {

    /**
     * Filled once by the static block and only read afterwards; its order decides which context
     * wins when several factories would match.
     */
    private final static List<Function<R2LBaseContext, ? extends R2LContext>> contextFactories = new ArrayList<Function<R2LBaseContext, ? extends R2LContext>>();

    public static R2LContext createContext(R2LManager manager, R2LScopeContainer primaryContainer, R2LScopeContainer secondaryContainer, R2LScopeContainer tertiaryContainer,
            int kind) {
        // The base context is built before the manager check, so it doubles as the input to every
        // factory and as the fallback result.
        R2LBaseContext base = new R2LBaseContext(manager, primaryContainer, secondaryContainer, tertiaryContainer, kind);

        // A manager that is not a proposal manager gets the plain base context, and no factory
        // runs for it.
        if (!(manager instanceof R2LProposalManager)) {
            return base;
        }

        // First match wins. For example, with the cursor inside a function of a class whose
        // field-editor region covers the current line, the UVM factory answers before the function
        // factory is tried.
        for (Function<R2LBaseContext, ? extends R2LContext> contextFactory : contextFactories) {
            R2LContext context = contextFactory.apply(base);
            if (context != null) {
                return context;
            }
        }

        return base;
    }

    /**
     * Looks only at the immediate scope, not enclosing ones, and yields nothing for interface
     * classes, so such scopes end with the base context.
     */
    private final static Function<R2LBaseContext, ? extends R2LContext> classContextFactory = base -> {
        // expressions in class contexts
        IRfScopeElement el01 = base.primaryContainer.scopeElement;
        if (!(el01 instanceof IRfScope)) {
            return null;
        }
        RfNamedElement scopeNamed = ((IRfScope) el01).getNamedElement();
        if (scopeNamed == null) {
            return null;
        }

        if (!(scopeNamed instanceof RfClass)) {
            return null;
        }

        // ignore interface classes
        if (((RfClass) scopeNamed).isInterfaceClass()) {
            return null;
        }

        return new R2LExprInClassContext(base, (RfClass) scopeNamed);
    };

    private final static Function<R2LBaseContext, ? extends R2LContext> functionContextFactory = base -> {
        IRfScopeElement el01 = base.primaryContainer.scopeElement;
        // Walks outward until it meets a function; a non-scope element or a scope without a named
        // element stops the search with null.
        while (el01 != null) {
            if (!(el01 instanceof IRfScope)) {
                return null;
            }
            RfNamedElement scopeNamed = ((IRfScope) el01).getNamedElement();
            if (scopeNamed == null) {
                return null;
            }

            if (!(scopeNamed instanceof RfFunction)) {
                el01 = el01.getEnclosingScope();
                continue;
            }

            // check if the parent of the function is class
            RfNamedElement namedElement = scopeNamed.getEnclosingScope().getNamedElement();
            // Only the nearest function is judged: if its parent is not a class, the walk does not
            // continue to any outer function.
            if (!(namedElement instanceof RfClass)) {
                return null;
            }

            return new R2LFunctionInClassContext(base, (RfFunction) scopeNamed);
        }

        return null;
    };

    /**
     * Unlike the other walks, a scope whose named element is null or not a class does not stop
     * this one; it keeps going until the nearest class whose field-editor region covers the
     * current line.
     */
    private final static Function<R2LBaseContext, ? extends R2LContext> uvmContextFactory = base -> {
        IRfScopeElement el01 = base.primaryContainer.scopeElement;
        while (el01 != null) {
            if (!(el01 instanceof IRfScope)) {
                return null;
            }
            RfNamedElement scopeNamed = ((IRfScope) el01).getNamedElement();
            if (scopeNamed instanceof RfClass) {
                RfClass rfClass = (RfClass) scopeNamed;
                if (isUvmRegisteredClass(rfClass, base.manager)) {
                    return new R2LUvmRegistrationContext(base, rfClass);
                }
            }
            el01 = el01.getEnclosingScope();
        }
        return null;
    };

    private static boolean isUvmRegisteredClass(RfClass rc, R2LManager manager) {
        if (rc == null || manager == null) {
            return false;
        }
        // Passes the manager's project, file, document and line number through, so a result can
        // only be true when the manager supplies them.
        return FEUtils.isLineInFieldEditorRegion(manager.getProject(), manager.getFile(), manager.getDocument(), rc, 1,
                manager.getLineNumber());
    }

    private final static Function<R2LBaseContext, ? extends R2LContext> alwaysBlockContextFactory = base -> {
        IRfScopeElement el01 = base.primaryContainer.scopeElement;
        while (el01 != null) {
            if (!(el01 instanceof IRfScope)) {
                return null;
            }
            RfNamedElement scopeNamed = ((IRfScope) el01).getNamedElement();
            if (scopeNamed == null) {
                return null;
            }

            if (scopeNamed instanceof RfActionBlock) {
                RfActionBlock block = (RfActionBlock) scopeNamed;
                // Action blocks that are not always blocks are skipped, and the walk continues
                // outward to find an enclosing always block.
                if (block.isAlways()) {
                    return new R2LAlwaysBlockContext(base);
                }
            }
            el01 = el01.getEnclosingScope();
        }
        return null;
    };

    static {
        contextFactories.add(uvmContextFactory);
        contextFactories.add(functionContextFactory);
        contextFactories.add(alwaysBlockContextFactory);
        // register the 'catch all' which is 'contextual to the class'
        contextFactories.add(classContextFactory);
    }

}
