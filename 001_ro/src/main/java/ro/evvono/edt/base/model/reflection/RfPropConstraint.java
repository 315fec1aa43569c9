/*
 * Models a constraint on a struct member as a dummy field that keeps that member, builds its
 * signature by wrapping the associated type name and delegating to the member, and compares equal
 * through it.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;

public class RfPropConstraint
		  extends
			RfDummyField {
	private RfStructMember member;

	public RfPropConstraint(RfProject rfProject, IRfNamedElement assocTypeName, Determinant simpleTypePart, RfStructMember _member) {
		super(rfProject, assocTypeName, simpleTypePart);
		this.member = _member;
	}

	@Override
    public void deepClean() {
        // Failures during cleanup are logged, not rethrown.
        try {
            member = null;
            super.deepClean();
        } catch (Throwable exception) {
            DVTLogger.INSTANCE.logError(exception);
        }
	}
	
	@Override
    public String getSignature() {
		String fullResultType = getAssociatedFullTypeName();
		// Wraps once per list level; e.g. "int" with depth 2 becomes "list of list of int".
		for (int i = 0; i < getAssociatedTypeList(); i++)
			fullResultType = DVTStringUtil.concat("list of ", fullResultType);
		// Needs a member, so this must not run after deepClean.
		return member.getSignature(fullResultType);
	}

	public RfStructMember getField() {
		return member;
	}

	@Override
	public boolean checkEquals(Object obj) {
		if (this == obj) return true;
		if (member == null) return false;
		return member.checkEquals(obj);
	}
}
