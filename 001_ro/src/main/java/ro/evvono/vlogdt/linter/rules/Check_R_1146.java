/*
 * Reports value parameters whose type is four-state, or that have no data type. runCheck turns
 * parameterType into two flags and then runs a visitor over the whole project. The visitor reads
 * those flags, so they must be set before accept is called. For each RfField that is a selected
 * parameter kind, the visitor reports it if it has no data type or if LintUtils resolves its type
 * to a four-state one.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

@CheckVersion("22.1.19")
@CheckID("R.1146")
@CheckName("R.1146")
@CheckLabel(
    labels = {
        RuleLabel.SINGULAR_DATA_TYPE,
        RuleLabel.PARAMETER,
        RuleLabel._4_STATE
    }
)
@CheckTitle("Parameter type must be two state type")
@CheckDescription("""
This check verifies that all parameters are two state types in order to avoid the possibility of having X or Z bits in constants.

Check supports pre-waiving.""")

public class Check_R_1146 extends OVMComplianceCheck{

	// runCheck tests for the exact entries "parameter" and "localparam"; other entries have no
	// effect.
	@CheckParameter(
		name = "parameterType",
		description = "Comma separated list of the following: parameter, localparam.",
		required = CheckParameterRequired.OPTIONAL,
		defaultValue = "parameter, localparam",
		type = CheckParameterType.CSL_STRING
	)
	private Set<String> parameterType;

	// These are rebuilt at the start of every runCheck from parameterType.
	private boolean checkParameters, checkLocalParameters;

	public Check_R_1146(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

	}

	@Override
	public void runCheck() {
		this.checkParameters = this.parameterType.contains("parameter");
		this.checkLocalParameters = this.parameterType.contains("localparam");
		this.project.getRfProject().accept(new LocalNamedElementVisitor());
	}

	/** Visitor that finds all parameters */
	class LocalNamedElementVisitor implements IRfNamedElementVisitor {

		@Override
		public boolean visit(RfNamedElement elem) {
			if(!(elem instanceof RfField)) {
				return true;
			}
			RfField parameter = (RfField)elem;
			
			// The timeout is checked for every field, before the waiver and kind filters.
			Check_R_1146.this.checkTimeout();
			
			// A field with no file is never waived and goes on to the tests below.
			if(Check_R_1146.this.isWaived(parameter.getFile())) {
				return true;
			}
			if(!parameter.isParameter()) {
				return true;
			}
			// && binds tighter than ||, so this reads as (checkParameters and not local) or
			// (checkLocalParameters and local). With parameterType {"localparam"}, a plain
			// parameter gives false or false and is skipped.
			if(Check_R_1146.this.checkParameters && !parameter.isLocalParameter() || Check_R_1146.this.checkLocalParameters && parameter.isLocalParameter()) {
				// Type parameters hold a type, not a value, so they are left out.
				if(parameter.isTypeParameter()) {
					return true;
				}
				// A parameter with no data type is reported without resolving any type.
				if(parameter.isParameterNoDataType()) {
					Check_R_1146.this.addHit(
						parameter,
						"Parameter '" + ((RfNamedElement) parameter).getFullName() + "' has four state type!"
					);
					return true;
				}
				// Reported only if the resolved type is four-state; two-state types return here
				// with no hit.
				if(!LintUtils.isFourStateType(LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) parameter), true)) {
					return true;
				}
				Check_R_1146.this.addHit(
					parameter,
					"Parameter '" + ((RfNamedElement) parameter).getFullName() + "' has four state type!"
				);
			}

			// Every path returns true, whether or not a hit was added.
			return true;
		}

	}
	
	// Returns false for null, so fields with no file are still checked.
	private boolean isWaived(RfDefElement elem) {
		if(elem == null) {
			return false;
		}
		return this.project.getProjectWaivers().isPathWaived(elem.getParserPath(), this);
	}

}
