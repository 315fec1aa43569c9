/*
 * Specialises the cast check so that a hit is raised when the cast's target type text resolves, in
 * the scope of the cast, to the predefined scalar type string. onElement remains abstract and
 * supplies the hit message.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedTypeWrapper;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;

public abstract class AbstractStaticCastToStringCheck extends AbstractStaticCastToTypeCheck {
	
	protected AbstractStaticCastToStringCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected abstract String onElement();
	
	@Override
	protected boolean isValidCast(String info, RfNamedElement el) {
		// try wrap the cast info into an associated type element that
		// can be passed to LintUtils class to resolve the returned type
		DataType dt = new DataType(info);
		// The raw type text is wrapped with the enclosing element so that names are resolved from
		// that scope. For example, info "string" resolves to RfPredefinedScalarType "string", and
		// the cast is invalid.
		RfAssociatedTypeWrapper associatedType = new RfAssociatedTypeWrapper(dt, el);
		RfNamedElement valueDef = LintUtils.resolveAssociatedElement(associatedType);
		if (valueDef != null
				&& valueDef instanceof RfPredefinedScalarType
				&& "string".equals(valueDef.getName())) {
			return false;
		}
		// Anything that does not resolve, or resolves to some other type, counts as valid and
		// produces no hit.
		return true;
	}
}
