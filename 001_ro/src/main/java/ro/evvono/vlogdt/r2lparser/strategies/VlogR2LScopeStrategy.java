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
 * Promote the search matching the scope.<br>
 */
public class VlogR2LScopeStrategy extends DVTR2LBaseStrategy {

	/**
	 * Identified scope
	 */
	private IRfScopeElement scopeElement;

	/**
	 * Constructor.<br>
	 * 
	 * @param scope global / identified scope
	 */
	public VlogR2LScopeStrategy(IRfScopeElement scope) {
		this.scopeElement = scope;
	}

	/**
	 * Scores a candidate by how close its scope is to the current scope. If the boundary is the
	 * same, the score is 5 plus the depth; for example, a candidate two non-boundary scopes deep
	 * scores 7. If the candidate's boundary is a base class of the current class, the score is one
	 * less.
	 */
	@Override
	public int computeScore(IRfNamedElement theCandidate) {
		if (this.scopeElement == null) {
			return 0;
		}
		// Predefined elements never receive a scope bonus.
		if (theCandidate.isPredefined()) {
			return 0;
		}
		final DistanceToScope theCandidateDts = findScopeDistance(theCandidate, false);
		// true: the current element may itself be the boundary, for example when completion
		// happens directly in a class.
		final DistanceToScope theCurrentTypeElem = findScopeDistance(scopeElement, true);
		if (theCandidateDts == null || theCurrentTypeElem == null) {
			return 0;
		}
		// A specialized class matches its generic class, so candidates declared in a parameterized
		// class still count as same-scope.
		if ((theCurrentTypeElem.scope instanceof RfSpecializedClass
				&& ((RfSpecializedClass) theCurrentTypeElem.scope).getGenericClass().equals(theCandidateDts.scope))
				|| theCandidateDts.scope.equals(theCurrentTypeElem.scope)) {
			return 5 + theCandidateDts.distance;
		}
		//match by class hierarchy
		if (isBaseClassOf(theCandidateDts.scope, theCurrentTypeElem.scope)) {
			return 5 + theCandidateDts.distance - 1;
		} else {
			return 0;
		}
	}

	/**
	 * Find the scope and the distance to it from the element.
	 * 
	 * @param theElement element to look to the scope
	 * @param idScopeBoundsAreElements if true, also the element itself is a scope-element to consider
	 * @return distance and the scope as a holder if found. Otherwise, null.
	 */
	private DistanceToScope findScopeDistance(IRfScopeElement theElement, final boolean idScopeBoundsAreElements) {
		// Distance counts the non-boundary scopes skipped above the element's direct enclosing
		// scope. It is 0 when the enclosing scope is itself a boundary. The result is null when no
		// boundary exists up the chain.
		if (theElement == null) {
			return null;
		}
		int theDistance = 0;
		IRfScopeElement currentScopeElement = theElement;
		if (idScopeBoundsAreElements) {
			if (isScopeBoundary(currentScopeElement)) {
				return new DistanceToScope(theDistance, currentScopeElement);
			}
		}

		currentScopeElement = theElement.getEnclosingScope();
		while (currentScopeElement != null) {
			if (!isScopeBoundary(currentScopeElement)) {
				currentScopeElement = currentScopeElement.getEnclosingScope();
				theDistance++;
			} else {
				break;
			}
		}
		if (currentScopeElement == null) {
			return null;
		} else {
			return new DistanceToScope(theDistance, currentScopeElement);
		}
	}

	/**
	 * Let functions count as boundaries alongside classes, modules, interfaces and packages.
	 */
	private boolean isScopeBoundary(final IRfScopeElement theElement) {
		return theElement instanceof RfClass
				|| theElement instanceof RfModule
				|| theElement instanceof RfInterface
				|| theElement instanceof RfPackage
				|| (theElement instanceof RfFunction && ((RfFunction) theElement).isLet());
	}

	/**
	 * Test 'baseScope' is base scope of 'theScope'
	 * 
	 * @return true if baseScope is base scope of theScope
	 */
	private boolean isBaseClassOf(IRfScopeElement baseScope, IRfScopeElement theScope) {
		RfClass currentClass;
		if (baseScope instanceof RfClass && theScope instanceof RfClass) {
			currentClass = (RfClass) baseScope;
		} else {
			return false;
		}
		// The check starts at the parent, so a class is not its own base. Each ancestor is
		// compared through its generic class, which must be non-null.
		RfClass theClass = ((RfClass) theScope).getParent();
		while (theClass != null) {
			if (theClass.getGenericClass() != null && theClass.getGenericClass().equals(currentClass)) {
				return true;
			} else {
				theClass = theClass.getParent();
			}
		}
		return false;
	}

	/**
	 * Bean to hold the distance and the scope
	 *
	 */
	private static class DistanceToScope {
		/**
		 * Distance to scope
		 */
		int distance;

		/**
		 * Scope object
		 */
		IRfScopeElement scope;

		public DistanceToScope(int distance, IRfScopeElement scope) {
			this.distance = distance;
			this.scope = scope;
		}
	}

}
