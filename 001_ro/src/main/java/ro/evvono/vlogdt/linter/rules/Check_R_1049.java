/*
 * Reports division and modulo expressions whose right operand is a literal that parses to zero.
 * runCheck stops when there is no RfProject. Otherwise it visits the project's operators with
 * LocalHidOperatorVisitor. The visitor takes its path from setParserPath and filters each operator
 * down to a visible binary division or modulo with exactly one right value. That value must be an
 * RfHidImplicit whose parsed number equals zero before the expression is reported.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("21.1.51")
@CheckID("R.1049")
@CheckName("R.1049")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.FUNCTIONAL })
@CheckTitle("Zero should not be a possible denominator")
@CheckDescription(""
		+ "This check flags all occurences of zero used as a denominator.\n"
		+ "Division by 0 can cause unexpected behavior as it returns 0 for 2-state variables and X for 4-state variables.\n" +
		"Examples:\n" +
		"a = b / 0; // not allowed\n" +
		"a = b / c; // allowed\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_R_1049 extends OVMComplianceCheck {

	// The value compared against the parsed literal's intValue in checkOperator.
	private final int zero = 0;

	public Check_R_1049(OVMProject pc, OVMComplianceCategory category) {
		super(pc, category);
	}

	@Override
	public void runCheck() {
		RfProject project = this.project.getRfProject();

		if (project == null) {
			return;
		}

		project.visitHidObject(null, new LocalHidOperatorVisitor());
	}

	public class LocalHidOperatorVisitor implements IHidVisitor {

		ParserPath path;

		@Override
		public boolean visit(IHidObject object) {
			// The cast assumes that every visited object is an RfHidOperator, matching getType.
			return checkOperator((RfHidOperator) object);
		}

		public boolean checkOperator(RfHidOperator operator) {
			if (isWaived(path)) {
				return true;
			}

			// Operators without text, hidden operators and non-binary operators are dropped before
			// the division test.
			if (operator.getOperatorText() == null)
				return true;

			if (operator.isHidden())
				return true;

			if (operator.getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
				return true;
			}

			// Only "/" and "%" shapes go on. checkTimeout is placed after this filter, so it runs
			// only for those operators.
			if (!operator.isDivision() && !operator.isModulo()) 
				return true;
			

			checkTimeout();

			
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			if (rhValues == null)
				return true;

			// The denominator must be the single right value. Operators with no right values, or
			// with several, are skipped.
			if (rhValues.size() != 1)
				return true;
			
			
			final IHidObject ho = rhValues.get(0);

			// Only implicit values, such as literals, are inspected. "b / c" has a reference as
			// its right value and is skipped here.
			if (!(ho instanceof RfHidImplicit))
				return true;
			
			final RfHidImplicit implicit = (RfHidImplicit) ho;
			
			// A null result means no number could be parsed, and nothing is reported.
			final Number integer = implicit.parseNumberValue();
			if (integer == null)
				return true;
			
			// For "a = b / 0", the right value parses to 0, intValue() is 0, so the code falls
			// through to addHit. "b % 0" follows the same path.
			if (integer.intValue() != zero) {
				return true;
			}
			
			// The message quotes the whole expression through HidUtils.toNiceString, for example
			// "Zero used as denominator in expression 'b / 0'!".
			addHit(path, operator.getOccurrence(), "Zero used as denominator in expression '" + HidUtils.toNiceString(operator) + "'!");
			return true;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.path = parserPath;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}
	}

	// Waiver lookup for the current path, used before any other test in checkOperator.
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
