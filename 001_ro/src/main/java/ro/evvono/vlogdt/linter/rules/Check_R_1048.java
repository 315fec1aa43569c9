/*
 * Reports a unary prefix operator applied directly to the result of the same operator, as in
 * "~~x". The check runs a single HidOperatorVisitor, held in a field, over the project's HID
 * objects. For each operator the visitor passes a waiver test, a kind test and a text test, then
 * takes the operand as an operator and asks isRepeatedOperator whether the two texts count as the
 * same.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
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

@CheckVersion("21.1.38")
@CheckID("R.1048")
@CheckName("R.1048")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.DEAD_CODE })

@CheckTitle("Do not repeat unary prefix operators")
@CheckDescription(""
		+ "Unary prefix operators should not be repeated.\n" +
		"This rule raises an issue for sequences of: +, -, !, ~, &, ~&, |, ~|, ^, ~^ and ^~.\n" +
		"\n" +
		"Examples:\n" +
		"int x = 1;\n" +
		"int y = ~~~x; // not allowed\n" +
		"int z = ~~1;  // not allowed\n" +
		"int w = ~x;   // allowed\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_R_1048 extends OVMComplianceCheck{


	// These are the only operator texts a hit can start from. Unary operators with any other text
	// are skipped before their operand is inspected.
	HashSet<String> unaryPrefixOperators = new HashSet<String>(Arrays.asList("+","-","!","~","&","~&","|","~|","^","~^","^~"));

	public Check_R_1048(OVMProject pc, OVMComplianceCategory category) {
		super(pc, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, operatorVisitor);
	}


	public boolean isWaived(ParserPath path) {
		// A null path is treated as waived, so the visitor reports nothing for objects without a
		// path.
		if(path == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	// Created once per check instance and reused by every runCheck. parserPath comes from the
	// HidOperatorVisitor base, not from this class.
	private final HidOperatorVisitor operatorVisitor = new HidOperatorVisitor(null, false) {
		@Override
		public boolean visit(HidOperator op) {

			if(isWaived(parserPath)) {

				return true;
			}

			checkTimeout();

			// isRepeatedOperator needs RfHidOperator methods, so other HidOperator types are
			// skipped.
			if(!(op instanceof RfHidOperator)) {
				return true;
			}

			final RfHidOperator o = (RfHidOperator) op;
			if(o.getOperatorKind() != IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ) {
				return true;
			}

			final String opText = o.getOperatorText();
			if(!unaryPrefixOperators.contains(opText)) {
				return true;
			}

			final IHidObject lhValue = o.getLHValue();
			// The operand must itself be an operator. "~1" and "~x" stop here, while "~~1"
			// continues with lhOp being the inner "~".
			if(!(lhValue instanceof RfHidOperator)) {
				return true;
			}

			final RfHidOperator lhOp = (RfHidOperator) lhValue;

			// Each nested level is tested on its own. For "~~~x", read as ~(~(~x)), both the outer
			// and the middle "~" have a "~" operand, so two hits are added. "-~x" adds none.
			if(isRepeatedOperator(o, lhOp)) {
				addHit(parserPath, op.getOccurrence(), "Unary prefix operator '" + o.getOperatorText() + "' is repeated!");
			}

			return true;
		}

	};


	private boolean isRepeatedOperator(final RfHidOperator currentOp, final RfHidOperator lhOp ) {

		// "^~" and "~^" count as the same operator, so "~^ ^~x" is reported. A "^~" over any other
		// text, such as "^", is not.
		if(currentOp.getOperatorText().equals("^~") || currentOp.getOperatorText().equals("~^")) {

			if(lhOp.getOperatorText().equals("^~") || lhOp.getOperatorText().equals("~^")) {
				return true;
			} else {
				return false;
			}
		}

		// Apart from that pair, operators match only when their texts are exactly equal.
		return currentOp.getOperatorText().equals(lhOp.getOperatorText());
	}
}
