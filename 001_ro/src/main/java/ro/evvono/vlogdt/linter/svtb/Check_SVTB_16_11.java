/*
 * Reports each assignment to option.goal or option.weight whose option scope sits directly in a
 * covergroup or coverpoint. runCheck hands an anonymous HidOperatorVisitor to the project's HID
 * walk. visit filters each operator through a chain of early returns on the assignment, its RfHid
 * left side, the member name, a parent named option and the enclosing scope kind, and records a
 * hit only when all of them pass. The optional flag exempts one case, a coverpoint weight set to
 * the value zero.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

@CheckVersion("17.1.24")
@CheckID("SVTB.16.11")
@CheckName("SVTB.16.11")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.OPTION, RuleLabel.COVERGROUP, RuleLabel.COVERPOINT,
		RuleLabel.VERIFICATION })
@CheckTitle("Do not set option.weight or option.goal of a covergroup, coverpoint or covercross")
@CheckDescription("There are two potential problems: firstly, the methodological problem that giving a greater or lesser weight to certain states might distort " + "the coverage reporting, and secondly the practical problem that these options are not implemented consistently across simulators.\n\n" + "Examples:\n" + "covergroup cg1;\n" + "	option.goal = 200;  // not allowed\n" + "	option.weight = 2;  // not allowed\n" + "endgroup")
public class Check_SVTB_16_11 extends OVMComplianceCheck {

    // Read only inside visit; at its default of false, a coverpoint weight of zero is reported
    // like any other value.
    @CheckParameter(description = "When true, setting option.weight of a coverpoint to zero is allowed.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL,
    		defaultValue = "false", name = "allowWeightZeroForCoverpoints")
    private boolean pAllowWeightZeroForCoverpoints;
    
	
	public Check_SVTB_16_11(OVMProject ovmProject, OVMComplianceCategory ovmComplianceCategory) {
		super(ovmProject, ovmComplianceCategory);
	}

	
	@SuppressWarnings("serial")
	@Override
	public void runCheck() {			
		// The same RfProject is both the receiver and the root given to the walk, and visit
		// returns true on every path, whether it skips an operator or reports it.
		project.getRfProject().visitHidObject(project.getRfProject(), new HidOperatorVisitor(new HidOperatorQualifier[] { HidOperatorQualifier.IS_PATTERN_VALUE }, false) {
			public boolean visit(final HidOperator operator) {
				// find assignments
				if (!operator.isAssignment())
					return true;
				// LHValue must be RfHid
				IHidObject lhValue = operator.getLHValue();
				// Only a left side that is an RfHid can name an option member; a null or other
				// left value is skipped.
				if (lhValue == null)
					return true;
				if (!(lhValue instanceof RfHid))
					return true;
				checkTimeout();
				// The LHS must be "goal" or "weight" that has a parent named "option" that is declared in a covergroup or coverpoint
				RfHid lhHid = (RfHid)operator.getLHValue();
				// Any other member, such as option.per_instance, fails this test and is skipped.
				if (!lhHid.getName().equals("goal") && !lhHid.getName().equals("weight"))
					return true;
				Hid parentHid = lhHid.getParentHid();
				if (parentHid == null)
					return true;
				if (!parentHid.getName().equals("option"))
					return true;
				// The parent must resolve to a declared element, and that element's enclosing
				// scope decides whether the assignment belongs to a covergroup or a coverpoint.
				IRfScopeElement parentScopeElement = parentHid.getElement();
				if (parentScopeElement == null)
					return true;
				IRfScopeElement parentScopeEnclosingScope = parentScopeElement.getEnclosingScope();
				if (!(parentScopeEnclosingScope instanceof RfCovergroup) && !(parentScopeEnclosingScope instanceof RfCoverpoint))
					return true;
				// Example with the flag on: option.weight = 0 in a coverpoint returns here with no
				// hit, while option.weight = 2, option.goal = 0, or a zero weight in a covergroup
				// still falls through to addHit.
				if (pAllowWeightZeroForCoverpoints &&
					lhHid.getName().equals("weight") &&
					parentScopeEnclosingScope instanceof RfCoverpoint &&
					operator.getFirstRHValue() instanceof RfHidImplicit) {
						Number rhValue = ((RfHidImplicit)operator.getFirstRHValue()).parseNumberValue();
						// A right value that parses to null is reported.
						if (rhValue != null && rhValue.intValue() == 0)
							return true;
				}
				// The hit is placed at the operator's occurrence and names the enclosing element's
				// kind and full name.
				addHit(parserPath, operator.getOccurrence(), "option.goal or option.weight is set for " + 
								LintUtils.describeElementKind((RfNamedElement)parentScopeEnclosingScope) + 
								" '" + ((RfNamedElement)parentScopeEnclosingScope).getFullName() + "'!");
				return true;
			}
		});
	}
	
}
