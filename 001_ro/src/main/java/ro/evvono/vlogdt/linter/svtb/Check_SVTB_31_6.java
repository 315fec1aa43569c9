/*
 * Flags binary comparisons whose left and right operands are the same variable, for example "x >=
 * x". An OperatorVisior is run over the hierarchical-identifier objects of the whole project and
 * is handed only RfHidOperator nodes. For each one it checks that the file path is not waived,
 * that the operator is a binary comparison listed in comparisonOperatorTypes and not an
 * assignment, and then compares the two operands with equals.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * SVTB.31.6<br>
 * <font color="#5C6D60"> Pre-waivable </font><br>
 * Do not compare a variable to itself.
 * 
 *
 */
@CheckVersion("20.1.44")
@CheckID("SVTB.31.6")
@CheckName("SVTB.31.6")
@CheckLabel(labels = { RuleLabel.DEAD_CODE, RuleLabel.FIELD, RuleLabel.COMPARISON })
@CheckTitle("Do not compare a variable to itself")
@CheckDescription(
		"This rule flags comparisons that have the same variable on both sides.\n\n" + //$NON-NLS-1$
		"Examples:\n\n" + //$NON-NLS-1$
		"if (x >= x) // not allowed\n" + //$NON-NLS-1$
		"\t$display(\"false\");\n" + //$NON-NLS-1$
		"if (x >= 5) // allowed\n" + //$NON-NLS-1$
		"\t$display(\"true\");\n\n" + //$NON-NLS-1$
		"Check supports pre-waiving.") //$NON-NLS-1$
public class Check_SVTB_31_6 extends OVMComplianceCheck {

	public Check_SVTB_31_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Operator type codes that count as comparisons; a binary operator whose type code is not in
	// this set is never examined.
	private static final Set<Integer> comparisonOperatorTypes = new HashSet<>(Arrays.asList(482, 483, 484, 485, 502, 504, 486, 487, 488, 489));

	@Override
	public void runCheck() {

		// The visitor's getType limits the walk to RfHidOperator nodes, which is why visit can
		// cast without a check.
		project.getRfProject().visitHidObject(null, new OperatorVisior());

	}

	private class OperatorVisior implements IHidVisitor {

		/**
		 * The traversal sets this before visiting a file's operators; it is used both for the
		 * waiver test and as the location of each hit.
		 */
		ParserPath parserPath;

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;

		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject hid) {

			return checkOperator((RfHidOperator) hid);
		}

		public boolean checkOperator(RfHidOperator operator) {
			// A waived path returns true, so the traversal goes on past it without adding hits.
			if (isPathExcluded(parserPath)) {
				return true;
			}

			checkTimeout();

			if (operator.getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR 
					|| !comparisonOperatorTypes.contains(operator.getOperatorType()) ) {
				return true;
			}
			
			if(operator.isAssignment()) {
				return true;
			}

			IHidObject fieldValue = operator.getLHValue();
			ListContainer<IHidObject> rhValues = operator.getRHValues();

			// The left side must be a named reference, so two literals such as "1 == 1" are not
			// flagged here.
			if (!(fieldValue instanceof RfHid)) {
				return true;
			}

			// Exactly one right-hand operand is needed; an operator with none, or with several, is
			// skipped.
			if (rhValues == null || rhValues.size() != 1) {
				return true;
			}

			// Whether two references count as the same variable depends on RfHid.equals; for "x >=
			// x" both sides are equal and one hit is added at the operator's position.
			if (fieldValue.equals(rhValues.get(0))) {
				addHit(parserPath, operator.getOccurrence(), "Variable '" + ((RfHid) fieldValue).getName() + "' is compared with itself!");
			}
			
			

			return true;

		}

	}

	public boolean isPathExcluded(ParserPath path) {
		if (project.getProjectWaivers().isPathWaived(path, this)) {
			return true;
		}
		return false;
	}

}
