/*
 * Flags the conditions of ternary operators, action blocks and case items in which a relational
 * operator has another relational operator as a direct operand, such as a == b == c or a == (b ==
 * c). runCheck walks the project's hids with an OperatorVisitor whose getType names RfHidOperator.
 * visitOperator picks the condition operand, and checkOperands descends through non-relational
 * operators until it reaches a relational one, whose operands it then tests.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.utils.OptimizedUtils;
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

/**
 * <h2>Description:</h2>
 * <ul>
 * <li>This check flags conditional ternary operators with more than one
 * relational operator
 * <li>It also flags if/case item conditions with more than one relational
 * operator
 * </ul>
 *
 * <h2>Examples:</h2>
 *
 * <pre>
 * if (a == b == c)       
 *      // not allowed
 *      
 * if (a == (b == c))     
 *      // not allowed
 *      
 * if (a == b && b == c)  
 *      // allowed
 * </pre>
 */

@CheckVersion("24.1.4")
@CheckID("R.1317")
@CheckName("R.1317")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.CONDITIONAL, RuleLabel.FUNCTIONAL})
@CheckTitle("Use maximum one relational operation in a conditional expression")
@CheckDescription("For example, to make the whole expression a==b==c true, c will have to be equal to the result of a==b, and not to be equal to a and equal to b. This means that c will always be either 0 or 1, as the result of a==b is either 0 or 1.\n" +
		"The check fails even if parentheses are used because this does not guarantee the intention of the code is to actually do such a comparison.\n\n" +
		"Examples:\n" +
		"if (a == b == c)       // not allowed\n" +
		"if (a == (b == c))     // not allowed\n" +
		"if (a == b && b == c)  // allowed\n\n" +
		"Check supports pre-waiving.")
public class Check_R_1317 extends OVMComplianceCheck {

	public Check_R_1317(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		project.getRfProject().visitHidObject(null, new OperatorVisitor());
	}

	class OperatorVisitor implements IHidVisitor {

		/**
		 * Set through setParserPath and used both for the waiver lookup and as the location of
		 * each hit.
		 */
		private ParserPath parserPath;

		public boolean visitOperator(RfHidOperator hid) {

			// Only conditional ternaries and action block conditions are examined; the condition
			// is the left-hand value, or the first right-hand value for a case item condition.
			if (!hid.isConditionalTernary() && !hid.isActionBlockCondition()) {
				return true;
			}

			IHidObject relationalHid = hid.getLHValue();

			if (hid.isCaseItemCondition()) {
				relationalHid = hid.getFirstRHValue();
			}

			// A condition that is not an operator, such as a plain variable, cannot hold two
			// relational operators; the waiver lookup and timeout check run only after this
			// filter.
			if (!(relationalHid instanceof RfHidOperator)) {
				return true;
			}

			if (isWaived(parserPath)) {
				return true;
			}

			checkTimeout();

			checkOperands(relationalHid);

			return true;
		}

		private void checkOperands(IHidObject hid) {

			if (!(hid instanceof RfHidOperator)) {
				return;
			}

			RfHidOperator operator = (RfHidOperator) hid;

			List<IHidObject> rhValues = OptimizedUtils.listContainerToList(operator.getRHValues(), false);
			IHidObject lhValue = operator.getLHValue();

			// An operator with more than one right-hand value is not inspected, and nothing below
			// it is searched.
			if (rhValues != null && rhValues.size() > 1) {
				return;
			}

			// For a non-relational operator such as && in a == b && b == c, both sides are
			// searched recursively; each == there has plain operands, so no hit results.
			if (!isRelationalOperator(operator)) {

				checkOperands(lhValue);

				if (rhValues == null) {
					return;
				}

				// at most one rh value is left here, so get the first rh element
				checkOperands(rhValues.get(0));
				return;
			}

			// Right-hand and left-hand values are gathered and each relational one adds a hit. For
			// a == (b == c), the outer == has the relational operand b == c, so one hit is
			// reported at the outer operator.
			List<IHidObject> values = new ArrayList<IHidObject>();

			if (rhValues != null && !rhValues.isEmpty()) {
				values.addAll(rhValues);
			}

			if (lhValue != null) {
				values.add(lhValue);
			}

			for (IHidObject value : values) {
				if (!(value instanceof RfHidOperator)) {
					continue;
				}

				RfHidOperator valueOp = (RfHidOperator) value;

				if (!isRelationalOperator(valueOp)) {
					continue;
				}

				addHit(parserPath, operator.getOccurrence(),
						"Conditional expression '" + operator + "' has more than one relational operator!");
			}
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			return visitOperator((RfHidOperator) hidObject);
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		private boolean isRelationalOperator(RfHidOperator hid) {
			// Relational, equality or inequality, and case equality operators all count as
			// relational here.
			if (!hid.isRelational() && !hid.isEqualityOrInequality() && !hid.isCaseEquality()) {
				return false;
			}

			return true;
		}

	}

	// Asks the project waivers whether the path is waived for this check.
	public boolean isWaived(ParserPath parserPath) {

		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
