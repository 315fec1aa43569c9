/*
 * Reports constraint expressions that compare or combine the result of size() on an
 * associative-array field. runCheck makes two passes over the project. The first visits every
 * constraint block that is not waived. The second walks the whole project for operators where
 * isWithClauseConstraint is true and visits the right-hand values of their left side. Both passes
 * hand expressions to ConstraintVisitor, which checks the operands of qualifying binary operators
 * and raises a hit through the shared parserPath of the visitor doing the reporting.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("26.1.2")
@CheckID("R.1414")
@CheckName("R.1414")
@CheckLabel(labels = { RuleLabel.CONSTRAINT, RuleLabel.RANDOMIZATION, RuleLabel.ARRAY, RuleLabel.PREDEFINED_METHOD })
@CheckTitle("Do not constrain the size of associative arrays")
@CheckDescription("""
Acording to section 18.4 of the LRM, it's not allowed to constrain the size of an associative array.

Example:
rand integer arr[int];

constraint constraint_name {
    arr.size() == 10;             // NOT ALLOWED
}

Check supports pre-waiving.""")
public class Check_R_1414 extends OVMComplianceCheck {

	public Check_R_1414(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// A constraint whose declaration is null is not treated as waived, so it is still visited.
		for (RfNamedElement _local1 : project.getAllConstraints()) {
			// Skipping waived elements
			RfDefElement declaration = _local1.getDeclaration();
			if (declaration != null && isWaived(declaration.getParserPath())) {
				continue;
			}

			// Debug - number of runs
			checkTimeout();

			// No setParserPath call is made here, so hits use whatever path the visitor's own
			// traversal holds.
			_local1.visitHidObject(null, new ConstraintVisitor(null));
		}

		// The anonymous visitor tests waivers against its inherited parserPath, which refers to
		// the operator currently being visited.
		project.getRfProject().visitHidObject(project.getRfProject(), new HidOperatorVisitor(null, false) {
			@Override
			public boolean visit(HidOperator hidObj) {
				// not a constraint
				if (!hidObj.isWithClauseConstraint()) {
					// Returning true keeps the traversal going, so nested operators are still
					// reached.
					return true;
				}

				if (isWaived(parserPath)) {
					return true;
				}
				// Debug - number of runs
				checkTimeout();

				// Only a left side that is itself an RfHidOperator is searched, and only through
				// its right-hand values.
				IHidObject lh = hidObj.getLHValue();
				if (!(lh instanceof RfHidOperator)) {
					return true;
				}
				RfHidOperator operator = (RfHidOperator) lh;
				ListContainer<IHidObject> rhValues = operator.getRHValues();
				if (rhValues == null)
					return true;

				ConstraintVisitor visitor = new ConstraintVisitor(null);
				// Copying the path makes hits found in the right-hand values report at the
				// location of the enclosing operator.
				visitor.setParserPath(parserPath);
				for (IHidObject rh : rhValues) {
					rh.visitHidObject(project.getRfProject(), visitor);
				}

				return true;
			}

		});
	}

	// Inspects binary operators of equality, arithmetic, logical, bitwise, reduction, inside or
	// stream concatenation kinds, and passes any operand that is an access to checkSizeConstraint.
	private class ConstraintVisitor extends HidOperatorVisitor {

		public ConstraintVisitor(HidOperatorQualifier[] qualifiers) {
			super(qualifiers, false);
		}

		@Override
		public boolean visit(HidOperator hidObj) {
			if (!(hidObj instanceof RfHidOperator)) {
				return true;
			}
			RfHidOperator operator = (RfHidOperator) hidObj;
			// Unary and other operator kinds are skipped, so a size() call is only caught as an
			// operand of a binary operator.
			if (operator.getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
				return true;
			}
			if (!(operator.isEqualityOrInequality() || operator.isArithmetic() || operator.isLogical()
					|| operator.isBitwise() || operator.isReduction() || operator.isInside()
					|| operator.isStreamConcatenation())) {
				return true;
			}

			// Both sides are checked, so arr.size() == 10 and 10 == arr.size() are both reported,
			// but only the first right-hand value is examined.
			IHidObject lh = operator.getLHValue();
			if (lh instanceof RfHidAccess) {
				RfHidAccess access = (RfHidAccess) lh;
				checkSizeConstraint(access);
			}

			IHidObject rh = operator.getFirstRHValue();
			if (rh instanceof RfHidAccess) {
				RfHidAccess access = (RfHidAccess) rh;
				checkSizeConstraint(access);
			}

			return true;
		}

		/**
		 * Walks up from the access: its parent must be a predefined method call named size, that
		 * call's parent must resolve to a field, and that field's type must be a list type for
		 * which isAssociativeArray is true. For rand integer arr[int] with arr.size() == 10, all
		 * of these steps pass and a hit is added at the size call.
		 */
		private void checkSizeConstraint(RfHidAccess access) {
			Hid parentHid = access.getParentHid();
			if (parentHid instanceof RfHid) {
				RfHid hid = (RfHid) parentHid;
				if (hid.isMethodCall(false)) {
					IRfNamedElement element = hid.getElement();
					if (element instanceof RfPredefinedFunction) {
						RfPredefinedFunction function = (RfPredefinedFunction) element;

						// is size call
						if (!"size".equals(function.getName())) {
							return;
						}

						Hid parentHid2 = hid.getParentHid();
						// A size() call with no receiver has nothing to test and is ignored.
						if (parentHid2 == null)
							return;

						IRfNamedElement element2 = parentHid2.getElement();

						if (element2 instanceof RfField) {
							RfField field = (RfField) element2;

							// is associative array
							IRfNamedElement type = field.getAssociatedType();
							if (type instanceof RfListType) {
								RfListType arrayType = (RfListType) type;
								if (arrayType.isAssociativeArray()) {

									addHits(parserPath, hid, "Illegal size constrain for associative array '"
											+ ((RfNamedElement) field).getName());
								}
							}
						}
					}
				}
			}
		}
	}

	// Waiver lookup for this check against the project's waiver list.
	private boolean isWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
