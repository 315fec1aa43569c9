/*
 * Flags assignments to `option.goal` or `option.weight` made inside a covergroup or coverpoint. An
 * anonymous HidOperatorVisitor runs over the project's reflection model and sees each operator.
 * Each assignment then passes a chain of early-return filters: the left side must be an RfHid
 * named `goal` or `weight`, its parent hid must be `option`, and the scope enclosing the element
 * that `option` resolves to must be an RfCovergroup or RfCoverpoint. The optional parameter then
 * exempts zero weights on coverpoints, and anything left is reported at the operator's occurrence.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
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

@CheckVersion(value = "17.1.24")
@CheckID(value = "SVTB.16.11")
@CheckName("SVTB.16.11")
@CheckLabel(labels = {RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.OPTION, RuleLabel.COVERGROUP, RuleLabel.COVERPOINT, RuleLabel.VERIFICATION})
@CheckTitle("Do not set option.weight or option.goal of a covergroup, coverpoint or covercross")
@CheckDescription("There are two potential problems: firstly, the methodological problem that giving a greater or lesser weight to certain states might distort the coverage reporting, and secondly the practical problem that these options are not implemented consistently across simulators.\n\nExamples:\ncovergroup cg1;\n\toption.goal = 200;  // not allowed\n\toption.weight = 2;  // not allowed\nendgroup")
public class Check_SVTB_16_11 extends OVMComplianceCheck {

	// Read only in `visit`, and only for `weight` on a coverpoint. `goal` is never exempt, and
	// neither is `weight` on a covergroup. Defaults to false, so every matching assignment is
	// reported.
	@CheckParameter(
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false",
            description = "When true, setting option.weight of a coverpoint to zero is allowed.",
            name = "allowWeightZeroForCoverpoints")
	private boolean allowWeightZeroForCoverpoints;

	public Check_SVTB_16_11(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(
				project.getRfProject(),
				new HidOperatorVisitor(new HidOperatorQualifier[]{HidOperatorQualifier.IS_PATTERN_VALUE}, false) {
					
					@Override
					public boolean visit(HidOperator operator) {

						// Each filter below returns true, as does the reporting path, so no
						// operator ever yields false from `visit`.
						if (!operator.isAssignment()) {
							return true;
						}
						
						if(operator.getLHValue() == null) {
							return true;
						}
						
						// The name and parent-hid lookups below exist only on RfHid, so any other
						// kind of left-hand value is passed over before the cast.
						if(!(operator.getLHValue() instanceof RfHid)) {
							return true;
						}
						
						run3();
						
						RfHid lhsHid = (RfHid)operator.getLHValue();

						// Matches only the last segment, so `option.goal` passes here and
						// `option.per_instance` is dropped.
						if (!lhsHid.getName().equals("goal") && !lhsHid.getName().equals("weight")) {
							return true;
						}

						Hid theParentHid = lhsHid.getParentHid();
						if (theParentHid == null) {
							return true;
						}

						// Requires the segment before the option name to be exactly `option`. For
						// example, `cfg.weight = 2` passes the name test but stops here.
						if (!theParentHid.getName().equals("option")) {
							return true;
						}
						
						IRfScopeElement theElement = theParentHid.getElement();
						if(theElement == null) {
							return true;
						}
						
						// Accepted only when this scope is a covergroup or coverpoint. For any
						// other kind of scope, such as a class holding an `option` variable, the
						// assignment is skipped.
						IRfScopeElement enclosingScope = theElement.getEnclosingScope();
						if(enclosingScope instanceof RfCovergroup == false && enclosingScope instanceof RfCoverpoint == false) {
							return true;
						}
						
						// With the parameter true, `option.weight = 0;` in a coverpoint parses to
						// 0 and returns before any hit. `option.weight = 2;` parses to 2 and falls
						// through to the report. A right-hand side that is not an RfHidImplicit,
						// or that parses to null, is reported.
						if(allowWeightZeroForCoverpoints && lhsHid.getName().equals("weight")) {
							if(enclosingScope instanceof RfCoverpoint) {
								if(operator.getFirstRHValue() instanceof RfHidImplicit) {
									RfHidImplicit imp = (RfHidImplicit) operator.getFirstRHValue();
									Number parseNumberValue = imp.parseNumberValue();
									if(parseNumberValue != null && parseNumberValue.intValue() == 0) {
										return true;
									}
								}
							}
						}

						// The message names the kind and name of the enclosing covergroup or
						// coverpoint, not the option. The occurrence pins the hit to the
						// assignment itself.
						createOccurrenceHit(parserPath, operator.getOccurrence(), "option.goal or option.weight is set for " + LintUtils.getElementKind((RfNamedElement)enclosingScope) + " '" + LintUtils.getElementName((RfNamedElement)enclosingScope) + "'!");

						return true;
					}
				});
	}
}
