/*
 * Reports constraint expressions in which an unsigned field is paired, through one of a fixed set
 * of operator types, with a unary operator applied to a number. runCheck runs one shared operator
 * visitor over the whole RfProject. For each listed operator whose scope lies inside a constraint
 * or a with-block and whose path is not waived, the visitor takes the left value and the single
 * right value and tests both orders with isNegativeAssignment. A hit is placed on the field's hid,
 * naming the field and printing the other side.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckLabel(labels = { RuleLabel.LITERAL_VALUE, RuleLabel.CONSTRAINT, RuleLabel.FUNCTIONAL, RuleLabel.RANDOMIZATION,
		RuleLabel.VERIFICATION })
@CheckDescription("A constraint which attempts to restrict an unsigned variable to a negative value, will cause "
		+ "a positive result to be generated.\n"
		+ "Since the variable cannot take on negative values, the resulting value will be generated "
		+ "such that the bit-vector is equivalent to the two's complement value of the intended negative value.\n\n" + ""
		+ "Examples:\n" + "class my_class;\n" + "  int unsigned bad_value;\n" + "  int unsigned good_value;\n"
		+ "  constraint value_c {\n" + "    bad_value == -2;  // not allowed\n"
		+ "    good_value == 2;  // allowed\n" + "  endcovergroup\n" + "endclass\n\n"

		+ "program my_randomize;\n" + "  int unsigned data1;\n" + "  int data2;\n" + "  initial begin\n"
		+ "    randomize(data1, data2) with {\n" + "      data1 == - 3; // not allowed\n"
		+ "      data2 ==  -4; // allowed\n" + "    };\n" + "  end\n" + "endprogram\n\n" + "Check supports pre-waiving.")
@CheckName("R.1130")
@CheckID("R.1130")
@CheckTitle("Constraint unsigned variable should use a positive value")
@CheckVersion("22.1.3")
public class Check_R_1130 extends OVMComplianceCheck {

	public Check_R_1130(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// This local name shadows the OVMProject field, which the other methods reach as
		// this.project; without an RfProject there is nothing to visit.
		RfProject project = this.project.getRfProject();
		if (project == null) {
			return;
		}

		project.visitHidObject(null, operatorVisitor);
	}

	public boolean isWaived(ParserPath path) {
		// A missing path is treated as waived, so the visitor skips that operator.
		if (path == null) {
			return true;
		}

		return this.project.getProjectWaivers().isPathWaived(path, this);
	}

	// operator types whose operands are inspected
	private static final Set<Integer> operatorTypes = new HashSet<>(Arrays.asList(482, 483, 484, 485, 502, 504,
			486, 487, 488, 489));

	// One visitor instance is kept in a field and reused by each runCheck; scope and parserPath
	// are inherited from HidOperatorVisitor.
	private final HidOperatorVisitor operatorVisitor = new HidOperatorVisitor(null, false) {

		@Override
		public boolean visit(HidOperator hid) {
			int type = hid.getOperatorType();

			// The cheap type filter comes first, so only listed operator types reach the scope,
			// waiver and constraint checks.
			if (!operatorTypes.contains(type)) {
				return true;
			}

			if (this.scope == null || !(this.scope instanceof RfNamedElement)) {
				return true;
			}

			if (isWaived(parserPath)) {
				return true;
			}

			// Operators outside constraints and with-blocks are ignored.
			if (!isInsideConstraintScope((RfNamedElement) scope)) {
				return true;
			}

			checkTimeout();

			// Get LH side
			IHidObject left = hid.getLHValue();
			if (left == null) {
				return true;
			}

			// Get RH side
			ListContainer rhs = hid.getRHValues();
			// Exactly one right-hand value is required; operators with none or several are
			// skipped.
			if (rhs == null || rhs.size() != 1) {
				return true;
			}

			// Get righthand side value.
			IHidObject right = (IHidObject) rhs.iterator().next();

			// Both orders are tried, so the unsigned field may stand on either side; the hit is
			// attached to the field's hid.
			if (isNegativeAssignment(left, right)) {
				addHits(parserPath, (RfHid) left, "Constraint unsigned variable '" + describeObject(left)
						+ "' is used with a negative value '" + HidUtils.toNiceString(right) + "'!");
			}

			if (isNegativeAssignment(right, left)) {
				addHits(parserPath, (RfHid) right, "Constraint unsigned variable '" + describeObject(right)
						+ "' is used with a negative value' " + HidUtils.toNiceString(left) + "'!");
			}

			return true;
		}

		// Prefers the field's full name, falls back to the hid's own name for other elements, and
		// gives the text null for a non-hid. The callers only reach it after isNegativeAssignment
		// has accepted the object as a field hid.
		private String describeObject(IHidObject left) {
			if (!(left instanceof RfHid)) {
				return "null";
			}

			if (!(((RfHid) left).getElement() instanceof RfField)) {
				return ((RfHid) left).getName();
			}

			return ((RfField) ((RfHid) left).getElement()).getFullName();
		}

		// True only when a is a hid of an RfField with a known, unsigned data type and b is a
		// unary operator of the one tested type whose operand, read as its left-hand value, is a
		// numeric implicit. A missing data type gives false, so no hit is raised.
		private boolean isNegativeAssignment(IHidObject a, IHidObject b) {
			if (!(a instanceof RfHid)) {
				return false;
			}

			if (!(((RfHid) a).getElement() instanceof RfField)) {
				return false;
			}

			DataType type = ((RfField) ((RfHid) a).getElement()).getDataType();
			if (type == null) {
				return false;
			}

			if (LintUtils.isSignedType(type)) {
				return false;
			}

			if (!(b instanceof RfHidOperator)) {
				return false;
			}

			if (((RfHidOperator) b).getOperatorKind() != IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
				return false;
			}

			if (((RfHidOperator) b).getOperatorType() != 467) {
				return false;
			}

			IHidObject rhs = ((RfHidOperator) b).getLHValue();
			if (!(rhs instanceof RfHidImplicit)) {
				return false;
			}

			if (!((RfHidImplicit) rhs).isNumber()) {
				return false;
			}

			return true;
		}

		// Walks outward through enclosing scopes and stops at the first RfConstraint or at an
		// action block qualified with WITH, as in randomize(data1, data2) with {...}. Reaching the
		// top without finding either returns false.
		private boolean isInsideConstraintScope(RfNamedElement namedElement) {
			while (namedElement != null) {
				if (namedElement instanceof RfConstraint) {
					return true;
				}

				if ((namedElement instanceof RfActionBlock) && ((RfActionBlock) namedElement)
						.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.WITH)) {
					return true;
				}

				namedElement = namedElement.getEnclosingScope();
			}

			return false;
		}
	};
}
