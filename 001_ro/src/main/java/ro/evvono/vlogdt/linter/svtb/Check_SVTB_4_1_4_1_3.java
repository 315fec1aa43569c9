/*
 * Reports delay controls whose operands carry an explicit time unit. runCheck builds an anonymous
 * visitor: getType narrows visits to IHidOperator, setParserPath records the path used for
 * reporting, and visit hands each operator to checkDelayOperator. That method reports a delay as
 * soon as one implicit operand is accepted by LintUtils.isTimeLiteral.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.EnumSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * SVTB.4.1.4.1.3
 * 
 */
@CheckID("SVTB.4.1.4.1.3")
@CheckName("SVTB.4.1.4.1.3")
@CheckTitle("Do not specify time units for delays")
@CheckDescription("Do not specify time units for delays.\n"
		+ "\n"
		+ "Examples:\n"
		+ "input_name = #21ms 3; // not allowed\n"
		+ "input_name = #131 3; // allowed")
@CheckLabel(labels = {RuleLabel.LITERAL_VALUE, RuleLabel.DIRECTIVE, RuleLabel.DELAY})
@CheckVersion("19.1.23")
public class Check_SVTB_4_1_4_1_3 extends OVMComplianceCheck {
	public Check_SVTB_4_1_4_1_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Unlike the options in the check that requires units, this set also includes IGNORE_SELECTS
	// when getLHHids flattens the delay operand.
	private static final EnumSet<HidFlatteningOption> flatteningOptions = EnumSet.of(HidFlatteningOption.IGNORE_SELECTS, 
			HidFlatteningOption.IGNORE_METHOD_CALLS, HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS);

	@Override
	public void runCheck() {
		IHidVisitor visitor = new IHidVisitor() {
			// Holds the path last passed to setParserPath; every hit is filed under it, so it must
			// be set before that file's operators are visited.
			ParserPath currentPath;

			public boolean checkDelayOperator(IHidOperator operator) {
				if (!(operator instanceof RfHidOperator)) {
					return true;
				}

				RfHidOperator op = (RfHidOperator) operator;
				// Only operators flagged as delay controls go on, so checkTimeout is called once
				// per delay rather than once per operator.
				if (!op.hasOccurrence(HidOperatorQualifier.IS_DELAY_CONTROL)) {
					return true;
				}

				checkTimeout();
				// Stops at the first time-literal operand, so a delay with several unit-bearing
				// operands still yields a single hit; with no such operand the method returns
				// without a hit.
				for (IHid lhHid : operator.getLHHids(flatteningOptions)) {
					if (lhHid instanceof RfHidImplicit && LintUtils.isTimeLiteral(((RfHidImplicit) lhHid).getName())) {
						addHit(this.currentPath, operator.getOccurrence(), "Delay with time unit " + HidUtils.toNiceString(operator) + " is used!");
						return true;
					}
				}
				return true;
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.currentPath = parserPath;
			}

			@Override
			public Class<IHidOperator> getType() {
				return IHidOperator.class;
			}

			@Override
			public boolean visit(IHidObject obj) {
				// The cast relies on the traversal passing only IHidOperator objects, as declared
				// by getType.
				return checkDelayOperator((IHidOperator) obj);
			}

		};
		this.project.getRfProject().visitHidObject(null, visitor);
	}
}
