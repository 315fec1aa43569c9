/*
 * Reports concatenations used as weighted items of a distribution constraint. runCheck first walks
 * every project constraint with a non-flattening ConstraintVisitor. It then walks the whole
 * project and, for each with-clause constraint operator, runs a flattening ConstraintVisitor on
 * its left value, carrying the outer visitor's parser path. ConstraintVisitor matches each
 * distribution against the expected weight-list shape and adds a hit for every concatenation on
 * the left of a weighted item. Operators whose parser path is null or waived are skipped.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("25.2.14")
@CheckID("R.1402")
@CheckName("R.1402")
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.CONCATENATION, RuleLabel.CONSTRAINT, RuleLabel.DISTRIBUTION})
@CheckTitle("Do not use concatenations in distributions")
@CheckDescription("Using concatenations in distributions where the intention is evenly distributing the "
        + "concatenated elements may produce unexpected results.\n"
        + "The weight of each element should be individually assigned.\n\n"
        + "Examples:\n\n"
        + "typedef enum {A, B, C} custom_enum\n\n"
        + "rand custom_enum data;\n\n"
        + "constraint c1 {\n    data dist { A := 40, {B, C} :/ 60 }\t\t// not allowed\n}\n\n"
        + "constraint c2 {\n    data dist { A := 40, B := 30, C := 30 }\t// allowed\n}\n\n"
        + "Check supports pre-waiving.")
public class Check_R_1402 extends OVMComplianceCheck {

	// Placeholder {0} receives the concatenation's printable form from HidUtils.toNiceString.
	private static final String CONCATENATION_MESSAGE = "Concatenation {0} is used in a distribution!";

	public Check_R_1402(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void runCheck() {

		// check the distributions used in the project constraints
		NullProtectedList<RfNamedElement> constraints = project.getAllConstraints();
		if (constraints != null && !constraints.isEmpty()) {
			for (RfNamedElement deriv : constraints) {
				// Constraint blocks are visited unflattened, and the visitor starts with no parser
				// path.
				deriv.visitHidObject(project.getRfProject(), new ConstraintVisitor(null, null, false));
			}
		}

		// check the distributions used in with clause constraints
		project.getRfProject().visitHidObject(project.getRfProject(), new HidOperatorVisitor(null, false) {

			@Override
			public boolean visit(HidOperator op) {
				// With-clause constraints get a flattening visitor that inherits this visitor's
				// current parser path, so waiver lookup and hits use that path.
				if (op.isWithClauseConstraint()) {
					var constraints = op.getLHValue();

					constraints.visitHidObject(Check_R_1402.this.project.getRfProject(), new ConstraintVisitor(null, parserPath, true));
				}

				return true;
			}

		});
	}

	/**
	 * visits the constraints added to a constraint block
	 */
	private class ConstraintVisitor extends HidOperatorVisitor {

		/**
		 * When true, every operator nested in the visited one is checked instead of only the
		 * visited operator itself; runCheck sets it for with-clause constraints.
		 */
		private boolean flattenDistribution;

		public ConstraintVisitor(HidOperatorQualifier[] operatorQualifiers, ParserPath parserPath,
				boolean flattenDistribution) {
			super(operatorQualifiers, false);
			this.parserPath = parserPath;
			this.flattenDistribution = flattenDistribution;
		}

		/**
		 * While parserPath is null, isPathAllowed returns true, so nothing is checked or reported
		 * for the operator.
		 */
		@Override
		public boolean visit(HidOperator op) {
			// ignore waived paths
			if (isPathAllowed(parserPath)) {
				return true;
			}

			if (op == null) {
				return true;
			}

			if (flattenDistribution) {
				// Flattening can yield operators of other kinds, and only HidOperator instances
				// are passed to checkDistribution.
				var operators = HidUtils.flattenToOperators(op);
				for (IHidOperator theOp : operators) {
					if (theOp instanceof HidOperator) {
						checkDistribution((HidOperator) theOp);
					}
				}
			} else {
				checkDistribution(op);
			}

			return true;
		}

		/**
		 * Expected shape: a distribution operator whose single right value is an operator, whose
		 * right values are the weighted items, each item having a left value. For `data dist { A
		 * := 40, {B, C} :/ 60 }` the item `{B, C} :/ 60` has the concatenation `{B, C}` on its
		 * left and is reported, while `A := 40` is not.
		 */
		private void checkDistribution(HidOperator op) {
			// stop check if the operator is not a distribution
			if (!op.hasOccurrence(HidQualifierCache.IS_DISTRIBUTION_QUALIFIER)) {
				return;
			}

			checkTimeout();

			ListContainer<IHidObject> weights = op.getRHValues();
			// Anything other than exactly one weight-list value does not match the expected shape,
			// so the operator is skipped.
			if (weights == null || weights.size() != 1) {
				return;
			}

			var weight = weights.get(0);

			if (!(weight instanceof RfHidOperator)) {
				return;
			}

			ListContainer<IHidObject> weightedItems = ((RfHidOperator) weight).getRHValues();
			if (weightedItems == null || weightedItems.isEmpty()) {
				return;
			}

			// Every concatenated item is reported, not just the first.
			for (IHidObject item : weightedItems) {
				if (!(item instanceof RfHidOperator)) {
					continue;
				}

				// check if the lhs of this operator is a concatenation
				RfHidOperator rfHidOp = (RfHidOperator) item;
				IHidObject lhsValue = rfHidOp.getLHValue();

				if (!(lhsValue instanceof RfHidOperator)) {
					continue;
				}

				RfHidOperator lhsOp = (RfHidOperator) lhsValue;

				if (!lhsOp.hasOccurrence(HidQualifierCache.IS_CONCATENATION_QUALIFIER)) {
					continue;
				}

				// a concatenation is used in the distribution -> report violation and continue
				addHit(parserPath, lhsOp.getOccurrence(),
						MessageFormat.format(CONCATENATION_MESSAGE, HidUtils.toNiceString(lhsOp)), true);
			}
		}
	}

	// Returning true means skip: operators without a path and operators on a pre-waived path
	// produce no hit.
	public boolean isPathAllowed(ParserPath hierarchyPath) {
		// ignore rule hits outside of a hierarchy path
		if (hierarchyPath == null) {
			return true;
		}

		// check if the hit is waived by a pre-waiver
		return project.getProjectWaivers().isPathWaived(hierarchyPath, this);
	}

}
