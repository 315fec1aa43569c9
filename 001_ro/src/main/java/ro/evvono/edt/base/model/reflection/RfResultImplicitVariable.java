/*
 * Represents the implicit "result" variable of a method, so that lookups can find it like any
 * other variable. Its type getters ask the owning method on every call, so the variable's type
 * follows the method's return type. resolveType does no work. deepClean drops the method reference
 * and logs any Throwable instead of passing it on.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;

public class RfResultImplicitVariable extends RfVar {
	/**
	 * The source of every type answer below; it is set by the constructor and cleared by
	 * deepClean, so the type getters must not run after cleanup.
	 */
	private RfMethod method;

	public RfResultImplicitVariable(RfProject pProject, RfMethod pMethod) {
		// The superclass gets the type name as it was at construction, but the overrides below ask
		// the method again on each call.
		super(pProject, "result", pMethod.getAssociatedFullTypeName());
		method = pMethod;
	}

	@Override
	public void deepClean() {
		// Any Throwable from cleanup is logged and not rethrown, so a failing clean does not abort
		// the caller.
		try {
			method = null;
			super.deepClean();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	@Override
	public String getComment() {
		return "<i>PREDEFINED: </i>The result variable returns a value of the method's return type. " +
				"If no return action is encountered, result is returned by default. " +
				"The default for the result variable is the default value for the method's return type.";
	}

	@Override
	public boolean resolveType(boolean force, ParserPath pParserPath,
			RfProject pProject, IRfScope pScope) {
		// Returns false without resolving anything, since the type is always taken from the
		// method.
		return false;
	}

	@Override
	public String getAssociatedFullTypeName() {
		return method.getAssociatedFullTypeName();
	}

	@Override
	public RfType getAssociatedBaseType() {
		return method.getAssociatedBaseType();
	}

	@Override
	public RfType getAssociatedType() {
		return method.getAssociatedType();
	}

	@Override
	public int getAssociatedTypeList() {
		return method.getAssociatedTypeList();
	}

	@Override
	public Determinant getAssociatedTypeDeterminant() {
		return method.getAssociatedTypeDeterminant();
	}

	@Override
	public String getAssociatedTypeListKey() {
		// Returns null instead of asking the method, unlike the other type getters.
		return null;
	}
}
