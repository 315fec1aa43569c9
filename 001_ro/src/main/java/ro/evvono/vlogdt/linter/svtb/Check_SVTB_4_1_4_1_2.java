/*
 * Reports delay controls whose value depends on the timescale instead of naming a time unit.
 * runCheck passes delayVisitor to the project's HID traversal. For each RfHidOperator on an
 * unwaived path that carries the IS_DELAY_CONTROL qualifier, the visitor scans the operand HIDs
 * and stays silent once one of them is acceptable. Otherwise it records one hit at the operator's
 * occurrence. isAllowedDelayValue judges implicit names, and allowVariableUsages also lets field
 * references pass.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.EnumSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * SVTB.4.1.4.1.2
 * 
 */
@CheckID("SVTB.4.1.4.1.2")
@CheckName("SVTB.4.1.4.1.2")
@CheckTitle("Specify time units for all delays")
@CheckDescription("Do not rely on the `timescale to define the delay's time unit.\n" + 
		"\n" + 
		"Examples:\n" + 
		"#1step // allowed\n" +
		"#0 // allowed\n" + 
		"#(delay_value * 1ps) // allowed\n" +
		"#variable // allowed iff allowVariableUsages is true\n" + 
		"#5 // not allowed\n" + 
		"\n" + 
		"Check supports pre-waiving.")
@CheckLabel(labels = {RuleLabel.LITERAL_VALUE, RuleLabel.DIRECTIVE, RuleLabel.DELAY, RuleLabel.TIMESCALE})
@CheckVersion("18.1.14")
public class Check_SVTB_4_1_4_1_2 extends OVMComplianceCheck {

	// When true, a delay operand that is an RfHid whose element is an RfField clears the whole
	// delay; when false, only implicit values can clear it.
	@CheckParameter(name = "allowVariableUsages", defaultValue = "false", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, description = "When true, using variables for delays is allowed.")
	private boolean allowVariableUsages;
	
	// Used with matches(), so the whole name must be exactly 0 or 1step; a name such as 10 does
	// not match and goes on to the time-literal test.
	public static final Pattern delayValuePattern = Pattern.compile("0|1step");

	public Check_SVTB_4_1_4_1_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, delayVisitor);
	}

	// Shared by every visit; limits which sub-HIDs getLHHids returns for the delay operand.
	final private static EnumSet<HidFlatteningOption> flatteningOptions = EnumSet.of(HidFlatteningOption.IGNORE_METHOD_CALLS, HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS);

	HidOperatorVisitor delayVisitor = new HidOperatorVisitor(null, false) {

		@Override
		public boolean visit(HidOperator operator) {
			// Every path through visit returns true, so skipping or reporting one operator never
			// stops the traversal.
			if (!(operator instanceof RfHidOperator)) {
				return true;
			}

			// The waiver is tested before any other work, so operators on a waived path never
			// reach addHit.
			if (isPathWaived(this.parserPath)) {
				return true;
			}

			RfHidOperator hidOp = (RfHidOperator) operator;
			if (!hidOp.hasOccurrence(HidOperatorQualifier.IS_DELAY_CONTROL)) {
				return true;
			}

			checkTimeout();
			// One acceptable operand is enough to clear the whole delay: for #0 the implicit name
			// "0" matches delayValuePattern and visit returns before the hit. An empty operand
			// list falls straight through to addHit.
			for (IHid hid : hidOp.getLHHids(flatteningOptions)) {
				if (hid instanceof RfHidImplicit) {
					if (isAllowedDelayValue(((RfHidImplicit) hid).getName())) {
						return true;
					}
				}
				if (allowVariableUsages) {
					if (hid instanceof RfHid && ((RfHid) hid).getElement() instanceof RfField) {
						return true;
					}
				}

			}

			// Reached only when no operand was accepted, so each rejected delay operator gets
			// exactly one hit.
			addHit(this.parserPath, hidOp.getOccurrence(), "Delay value must have specified time unit!");
			return true;
		}
	};

	// A null name is rejected; otherwise the name passes if it matches delayValuePattern exactly
	// or LintUtils.isTimeLiteral accepts it.
	protected boolean isAllowedDelayValue(String name) {
		if (name == null) {
			return false;
		}
		if (delayValuePattern.matcher(name).matches()) {
			return true;
		}

		if (LintUtils.isTimeLiteral(name)) {
			return true;
		}

		return false;
	}

	// Asks the project's waivers whether this check is waived for the given path.
	private boolean isPathWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, Check_SVTB_4_1_4_1_2.this);
	}

}
