/*
 * Reports delay controls whose delay expression evaluates to a negative number. A visitor walks
 * every hid operator in the project and keeps only delay-control operators on files that are not
 * waived. It evaluates each delay expression with the elaboration manager and reports a hit when
 * the result is a negative number. Expressions that do not resolve to a number, such as variables,
 * are skipped.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.19")
@CheckID("R.1339")
@CheckName("R.1339")
@CheckLabel(labels = {RuleLabel.LITERAL_VALUE, RuleLabel.DELAY, RuleLabel.FUNCTIONAL })
@CheckTitle("Do not use negative delay")
@CheckDescription("This check flags usages of negative delay, since negative values from a simulation time perspective don't make sense and it's usually a bug.\n"
		+ "The rule checks the value of implicit numbers and basic arithmetic operations of numbers, but not variable values.\n\n"
		+ "Examples:\n"
		+ "#10;					// allowed\n"
		+ "#(-1us);				// not allowed\n"
		+ "#(-2 * (1ms));		// not allowed\n"
		+ "#(5 - 15);			// not allowed\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1339 extends OVMComplianceCheck {

	// MessageFormat turns each doubled quote into one literal quote, so the expression text
	// appears inside single quotes.
	private static final String MESSAGE_FORMAT = "Delay with negative value ''{0}'' is used!";

	public Check_R_1339(OVMProject project, OVMComplianceCategory category) { super(project, category); }

	@Override
	public void runCheck() {
		// Fetched once and shared by every evaluation made in the visitor.
		ELManager elManager = project.getRfProject().getELManager();
		
		project.getRfProject().visitHidObject(null, new HidOperatorVisitor(null, false) {

			@Override
			public boolean visit(HidOperator operator) {

				// parserPath is the visitor's current path, and a null path counts as waived.
				if(isWaived(parserPath)) {
					return true;
				}

				// Only RfHidOperator offers the qualifier test and the occurrence used when
				// reporting.
				if(!(operator instanceof RfHidOperator)) {
					return true;
				}
				RfHidOperator op = (RfHidOperator) operator;

				if(!op.hasOccurrence(HidOperatorQualifier.IS_DELAY_CONTROL)) {
					return true;
				}

				// The timeout is checked only after the cheap filters have passed.
				checkTimeout();

				// The left-hand value holds the delay expression. For #(5 - 15) it is the
				// subtraction.
				IHidObject lhsValue = operator.getLHValue();

				BitVectorContext bvContext = BitVectorContext.forElement(scope, false);
				// The evaluator is built from an empty parameter set, so only literals and
				// arithmetic on them can give a value.
				IELParamValue val = ELUtils.evaluateHidObject(lhsValue, ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(scope, null, elManager), bvContext,
					ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, scope, null, false, elManager)).value;

				// Unwraps a select proxy so the instanceof test below sees the underlying value.
				val = XUtils.getSelectProxy(val);

				// Unresolvable expressions yield an empty value and are not flagged.
				if(ELUtils.isEmptyParamValue(val)) {
					return true;
				}
				if(!(val instanceof ELParamValues.ParamValueNumber)) {
					return true;
				}

				// #(5 - 15) evaluates to -10 and is reported. #10 gives 10 and is skipped. Zero is
				// not flagged.
				if(val.getLongValue() >= 0) {
					return true;
				}

				addHit(parserPath, op.getOccurrence(),
					MessageFormat.format(MESSAGE_FORMAT, HidUtils.toNiceString(lhsValue)));

				return true;
			}
		});


	}

	// A null path returns true, so operators without a file location are never reported.
	public boolean isWaived(ParserPath parserPath) {
		if (parserPath == null) return true;
		return project.getProjectWaivers().isPathWaived(parserPath,this);
	}
}
