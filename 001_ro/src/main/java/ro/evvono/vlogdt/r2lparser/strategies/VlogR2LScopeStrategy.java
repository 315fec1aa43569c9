/*
 * Scores a candidate by comparing its nearest boundary scope with the boundary around the scope
 * given at construction. Boundaries are classes, modules, interfaces, packages and let functions.
 * A match scores 5 plus the number of non-boundary scopes between the element and its boundary,
 * and a specialization match scores one less. Any other case, a null scope or a predefined element
 * scores 0.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LBaseStrategy;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;

/**
 * Checks if the current element is contained inside the specified scope: promotes the search
 * matching the scope.<br>
 */
public class VlogR2LScopeStrategy extends DVTR2LBaseStrategy {

	/**
	 * Pairs the boundary scope that was found with how many non-boundary enclosing scopes were
	 * passed on the way to it.
	 */
	private static class DistanceToScope {
		int distance;

		IRfScopeElement scope;

		public DistanceToScope(int distance, IRfScopeElement scope) {
			super();
			this.distance = distance;
			this.scope = scope;
		}

	}

	/**
	 * Identified scope
	 */
	private IRfScopeElement scope;

	public VlogR2LScopeStrategy(IRfScopeElement currentScope) {
		this.scope = currentScope;
	}

	@Override
	public int score(IRfNamedElement element) {
		if (scope == null) {
			return 0;
		}

		if (element.isPredefined()) {
			return 0;
		}

		DistanceToScope distanceToElement = distanceToScope(element, false);
		// The target may be a boundary itself and then counts at distance 0, whereas the element
		// never counts as its own boundary.
		DistanceToScope distanceToTargetScope = distanceToScope(scope, true);

		if ((distanceToElement == null) || (distanceToTargetScope == null)) {
			return 0;
		}

		// the target scope is a specialization of the class enclosing the element
		if (distanceToTargetScope.scope instanceof RfSpecializedClass) {
			IRfScopeElement genericClass = ((RfSpecializedClass) distanceToTargetScope.scope).getGenericClass();
			if ((genericClass.equals(distanceToElement.scope))) {
				// For example, an element inside a function of class C has distance 1; with the
				// cursor in a specialization of C this returns 6.
				return 5 + distanceToElement.distance;
			}
		}

		if (distanceToElement.scope.equals(distanceToTargetScope.scope)) {
			return 5 + distanceToElement.distance;
		} else {
			// now let's try the scope as being a specialization of the element's scope
			if (isSpecializationOf(distanceToElement.scope, distanceToTargetScope.scope)) {
				// With the same element at distance 1, a target class that merely specializes the
				// element's class scores 5, ranking below an exact match.
				return 5 + distanceToElement.distance - 1;
			}
		}

		return 0;
	}

	private DistanceToScope distanceToScope(IRfScopeElement currentScope, boolean includeCurrentElement) {
		if (currentScope == null) {
			return null;
		}

		int distance = 0;

		if (includeCurrentElement) {
			if (isScopeBoundary(currentScope)) {
				return new DistanceToScope(distance, currentScope);
			}
		}

		// The count starts at 0 for the direct parent and rises once per non-boundary scope
		// passed, so a field directly in a class has distance 0.
		IRfScopeElement scope = currentScope.getEnclosingScope();
		while ((scope != null) && (!isScopeBoundary(scope))) {
			scope = scope.getEnclosingScope();
			distance++;
		}

		// Reaching the root without meeting a boundary yields null, which makes score return 0.
		if (scope == null) {
			return null;
		}
		return new DistanceToScope(distance, scope);
	}

	/**
	 * detects if it's a scope that should be considered boundary
	 * 
	 * @param currentScope
	 * @return whether the scope is a boundary
	 */
	private boolean isScopeBoundary(IRfScopeElement currentScope) {
		if ((currentScope instanceof RfClass) || (currentScope instanceof RfModule) || (currentScope instanceof RfInterface)
				|| (currentScope instanceof RfPackage)) {
			return true;
		} else if ((currentScope instanceof RfFunction) && (((RfFunction) currentScope).isLet())) {
			return true;
		}
		return false;
	}

	private boolean isSpecializationOf(IRfScopeElement potentialParent, IRfScopeElement potentialChild) {
		if (!(potentialParent instanceof RfClass) || !(potentialChild instanceof RfClass)) {
			return false;
		}

		RfClass p = (RfClass) potentialParent;
		RfClass t = (RfClass) potentialChild;

		// Follows the getParent chain of the child class, starting above it, and returns true when
		// any ancestor's generic class equals the candidate parent.
		RfClass pScope = t.getParent();

		while (pScope != null) {
			if ((pScope.getGenericClass() != null) && (pScope.getGenericClass().equals(p))) {
				return true;
			}
			pScope = pScope.getParent();
		}
		return false;
	}

}
