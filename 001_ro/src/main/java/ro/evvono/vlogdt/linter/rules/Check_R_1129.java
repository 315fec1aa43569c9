/*
 * Reports distribution weights in constraints that are fractions below 1: either a decimal literal
 * of the form 0.digits or a division of two integer literals whose numerator is smaller than its
 * denominator. runCheck goes through every constraint in the project, skipping those without a
 * declaration or whose declaration path is waived. It runs a fresh LocalConstraintVisitor on each
 * constraint, carrying the constraint's name for messages. The visitor flattens each distribution
 * operator into its operators and tests the right-hand side of every weight operator.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckLabel(labels = { RuleLabel.CONSTRAINT, RuleLabel.FUNCTIONAL, RuleLabel.RANDOMIZATION, RuleLabel.VERIFICATION,
		RuleLabel.DISTRIBUTION })
@CheckDescription("If the weight is specified as a ratio of two integers such that the effective value is less than 1, then that weight is treated as 0 and will never take effect.\n"
		+ "Real values greater than or equal to 1 used for randomization weights are allowed.\n\n" + "Examples:\n"
		+ "class my_class;\n" + "  rand int data;\n" + "  constraint c1 {\n"
		+ "    data dist {111 := 1/2, 222 := 2};  // not allowed\n" + "  }\n" + "  constraint c2 {\n"
		+ "    data dist {111 := 0.5, 222 := 2};  // not allowed\n" + "  }\n" + "  constraint c3 {\n"
		+ "    data dist {111 := 3/2, 222 := 2.5};  // allowed\n" + "  }\n" + "endclass\n\n"
		+ "Check supports pre-waiving.")
@CheckName("R.1129")
@CheckID("R.1129")
@CheckTitle("Do not use fractional randomization weights")
@CheckVersion("22.1.2")
public class Check_R_1129 extends OVMComplianceCheck {

	public Check_R_1129(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// The timeout is checked once per constraint, before the waiver lookup and the visit.
		for (RfNamedElement elem : project.getAllConstraints()) {

			checkTimeout();

			RfDefElement def = elem.getDeclaration();
			if (def == null) {
				continue;
			}

			if (project.getProjectWaivers().isPathWaived(def.getParserPath(), this)) {
				continue;
			}

			if (!(elem instanceof RfConstraint)) {
				continue;
			}

			RfConstraint constraint = (RfConstraint) elem;
			constraint.visitHidObject(null, new LocalConstraintVisitor(constraint.getName()));
		}
	}

	class LocalConstraintVisitor implements IHidVisitor {

		/**
		 * Set through setParserPath during the visit and used as the location of every hit.
		 */
		ParserPath path;
		String constraintName;

		LocalConstraintVisitor(String constraintName) {
			this.constraintName = constraintName;
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject hid) {
			return checkFractionalWeight((RfHidOperator) hid);
		}

		/**
		 * Hits are placed at the distribution operator's occurrence, not at the individual weight,
		 * so a dist with two fractional weights yields two hits at the same place.
		 */
		public boolean checkFractionalWeight(RfHidOperator hid) {
			if (hid == null) {
				return true;
			}

			if (!hid.isDistribution()) {
				return true;
			}

			// Flattening gathers the nested operators of the dist list, so each := or :/ weight is
			// examined on its own.
			Set<IHidOperator> list = HidUtils.flattenToOperators(hid);
			for (IHidOperator op : list) {
				if (!(op instanceof RfHidOperator)) {
					continue;
				}

				if (!(((RfHidOperator) op).isColonEqual() || ((RfHidOperator) op).isColonSlash())) {
					continue;
				}

				ListContainer rhValues = op.getRHValues();
				// The check proceeds only when the right-hand values object is itself an operator
				// or an implicit; other shapes are skipped.
				if (!(rhValues instanceof RfHidOperator || rhValues instanceof RfHidImplicit)) {
					continue;
				}

				if (rhValues instanceof RfHidImplicit) {
					// matches() needs the whole name to fit, so 0.5 and 0.25 are reported while
					// 1.5, 2.5 and .5 are not.
					if (FRACTION_PATTERN.matcher(((RfHidImplicit) rhValues).getName()).matches()) {
						addHit(path, hid.getOccurrence(),
								"Disribution ratio of constraint '" + constraintName
										+ "' is using fractional weight: " + ((RfHidImplicit) rhValues).getName() + "!");
					}

					continue;
				}

				if (!((RfHidOperator) rhValues).isDivision()) {
					continue;
				}

				IHidObject left = ((RfHidOperator) rhValues).getLHValue();
				if (!(left instanceof RfHidImplicit)) {
					continue;
				}

				ListContainer right = ((RfHidOperator) rhValues).getRHValues();
				if (!(right instanceof RfHidImplicit)) {
					continue;
				}

				RfHidImplicit lHid = (RfHidImplicit) left;
				RfHidImplicit rHid = (RfHidImplicit) right;
				// Both operands must be integer literals; weights built from names or other
				// expressions are left alone.
				if (!LintUtils.isIntegerLiteral(lHid.getName()) || !LintUtils.isIntegerLiteral(rHid.getName())) {
					continue;
				}

				int lVal = Integer.valueOf(lHid.getName());
				int rVal = Integer.valueOf(rHid.getName());

				// The two literals are compared without dividing. 1/2 gives 1 < 2 and is reported,
				// 3/2 gives 3 > 2 and is not, and 2/2 is equal and also not reported.
				if (lVal < rVal) {
					addHit(path, hid.getOccurrence(),
							"Distribution ratio of constraint '" + constraintName + "' is using fractional weight: "
									+ DVTStringUtil.collapseWhitespace(HidUtils.toNiceString((RfHidOperator) rhValues)) + "!");
				}
			}

			return true;
		}

	}

	// Whole-name match for a decimal literal with a zero integer part, such as 0.5; values of 1 or
	// more never match.
	public static final Pattern FRACTION_PATTERN = Pattern.compile("0\\.[0-9]+");
}
