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

/**
 * Picks the most specific completion context for a scope. Factories are tried in registration
 * order and the first non-null result wins.
 */
public class R2LContextUtils {
	private static final List<Function<R2LBaseContext, ? extends R2LContext>> contextFactories = new ArrayList<Function<R2LBaseContext, ? extends R2LContext>>();

	/**
	 * The result is never null. Any manager that is not an R2LProposalManager gets the plain base
	 * context, and so does any scope that no factory claims.
	 */
	public static R2LContext createContext(R2LManager manager, R2LScopeContainer currentScope,
			R2LScopeContainer selfScope, R2LScopeContainer parentScope, int maxBackSteps) {
		final R2LBaseContext base = new R2LBaseContext(manager, currentScope, selfScope, parentScope, maxBackSteps);
		if (manager instanceof R2LProposalManager == false)
			return base;

		// Order matters: a UVM registration class wins over a function, a function over an always
		// block, and the plain class factory comes last.
		for (Function<R2LBaseContext, ? extends R2LContext> factory : contextFactories) {
			R2LContext ctx = factory.apply(base);
			if (ctx != null) {
				return ctx;
			}
		}
		return base;
	}

	/**
	 * Looks only at the immediate scope and never walks outward. Interface classes yield null so
	 * that the base context handles them.
	 */
	private static final Function<R2LBaseContext, ? extends R2LContext> classContextFactory = context -> {
		final IRfScopeElement scope = context.container.scopeElement;
		if (!(scope instanceof IRfScope)) {
			return null;
		}
		final RfNamedElement theEnclosingNamedElement = ((IRfScope) scope).getNamedElement();
		if (theEnclosingNamedElement == null) {
			return null;
		}
		if (!(theEnclosingNamedElement instanceof RfClass)) {
			return null;
		}
		final RfClass theCurrentClass = (RfClass) theEnclosingNamedElement;
		if (theCurrentClass.isInterfaceClass()) {
			return null;
		}
		return new R2LExprInClassContext(context, theCurrentClass);
	};

	/**
	 * Walks outward to the nearest enclosing function. It gives up as soon as it meets a scope
	 * with no named element, or one that is not an IRfScope.
	 */
	private static final Function<R2LBaseContext, ? extends R2LContext> functionContextFactory = context -> {
		IRfScopeElement scope = context.container.scopeElement;
		while (scope != null) {
			if (!(scope instanceof IRfScope)) {
				return null;
			}
			final RfNamedElement theEnclosingNamedElement = ((IRfScope) scope).getNamedElement();
			if (theEnclosingNamedElement == null) {
				return null;
			}
			if (theEnclosingNamedElement instanceof RfFunction == false) {
				scope = scope.getEnclosingScope();
				continue;
			}
			// Only a function declared directly in a class qualifies. A free function, or one
			// nested elsewhere, returns null rather than continuing the search outward.
			if (theEnclosingNamedElement.getEnclosingScope().getNamedElement() instanceof RfClass == false) {
				return null;
			}
			return new R2LFunctionInClassContext(context, (RfFunction) theEnclosingNamedElement);
		}
		return null;
	};

	/**
	 * Unlike the other factories, a null named element does not stop this walk. The instanceof
	 * test fails and the search moves to the enclosing scope.
	 */
	private static final Function<R2LBaseContext, ? extends R2LContext> uvmContextFactory = context -> {
		IRfScopeElement scope = context.container.scopeElement;
		while (scope != null) {
			if (!(scope instanceof IRfScope)) {
				return null;
			}
			final RfNamedElement theEnclosingNamedElement = ((IRfScope) scope).getNamedElement();
			if (theEnclosingNamedElement instanceof RfClass && isUvmRegistrationClass((RfClass) theEnclosingNamedElement, context.manager)) {
				return new R2LUvmRegistrationContext(context, (RfClass) theEnclosingNamedElement);
			}

			scope = scope.getEnclosingScope();
		}
		return null;
	};

	/**
	 * Skips action blocks that are not always blocks and keeps climbing, so an inner non-always
	 * block inside an always block still matches.
	 */
	private static final Function<R2LBaseContext, ? extends R2LContext> alwaysBlockContextFactory = context -> {
		IRfScopeElement scope = context.container.scopeElement;
		while (scope != null) {
			if (!(scope instanceof IRfScope)) {
				return null;
			}
			final RfNamedElement theEnclosingNamedElement = ((IRfScope) scope).getNamedElement();
			if (theEnclosingNamedElement == null) {
				return null;
			}
			if (theEnclosingNamedElement instanceof RfActionBlock == false) {
				scope = scope.getEnclosingScope();
				continue;
			}
			final RfActionBlock block = (RfActionBlock) theEnclosingNamedElement;
			if (block.isAlways()) {
				return new R2LAlwaysBlockContext(context);
			} else {
				scope = scope.getEnclosingScope();
				continue;
			}
		}
		return null;
	};

	/**
	 * A null class or a null manager counts as no match. The literal 1 selects the class kind that
	 * matchesClassKind tests for.
	 */
	private static boolean isUvmRegistrationClass(RfClass rc, R2LManager manager) {
		if (rc == null || manager == null) {
			return false;
		}
		return FEUtils.matchesClassKind(manager.getProject(), manager.getFile(), manager.getDocument(),
				rc, 1, manager.getLineNumber());
	}

	static {
		contextFactories.add(uvmContextFactory);
		contextFactories.add(functionContextFactory);
		contextFactories.add(alwaysBlockContextFactory);
		// register the 'catch all' which is 'contextual to the class'
		contextFactories.add(classContextFactory);

	}

}
