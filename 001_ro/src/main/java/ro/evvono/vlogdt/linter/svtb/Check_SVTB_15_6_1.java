/*
 * Flags equality and relational comparisons inside constraints where one side is a .sum() call and
 * the two sides' types or dimensions differ. runCheck passes a fresh OperatorVisitor to the
 * project's hierarchical-identifier walk, and visit forwards each operator object to
 * checkOperator. The visitor keeps the parser path and scope handed to setParserPath and
 * setHolder, and checkOperator reads both. checkOperator finds the sum side and derives each
 * side's type, using resolveWithClauseType for sum calls with a with clause. It then resolves
 * aliases and compares element types through operandTypesMatch and unwrapToNamedElement, and
 * finally compares packed and unpacked dimensions. Each operator yields at most one hit, placed at
 * the operator's occurrence.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.DataTypeDimensions;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SDataType;

@CheckVersion("3.3")
@CheckID("SVTB.15.6.1")
@CheckName("SVTB.15.6.1")
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.CONSTRAINT, RuleLabel.FUNCTIONAL, RuleLabel.VERIFICATION})
@CheckTitle(".sum() type mismatch in constraints")
@CheckDescription("Using expr.sum() == expr constraints without type matching may lead to unexpected results.\n\n" +
		" Example:\n\n bit a [5] ;\n int b ;\n\n constraint c {\n    a.sum() == b;\n }\n\n" +
		"The LRM says a.sum() has the type bit, so it (and b) cannot have a value above 1.\n\n" +
		"Implementation Notes:\n" +
		"Only hierarchical_access_expr are checked.\n" +
		"The following operators are checked: ==, !=, >, >=, <, <=\n" +
		"LIMITATION: expressions are not computed => false alarms, for example [1+1:0] vs. [2:0]\n" +
		"LIMITATION: constant expressions are not supported => false alarmas, for example a.sum() == 10;\n" +
		"\nCheck supports pre-waiving.")
public class Check_SVTB_15_6_1 extends OVMComplianceCheck {

	public Check_SVTB_15_6_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Holds state between calls: parserPath and scope keep whatever was last set, so each operator
	// is judged against the most recent path and holder.
	public class OperatorVisitor implements IHidVisitor {

		private ParserPath parserPath;
		private RfNamedElement scope;

		/**
		 * Every path returns true; findings leave only through addHit, and each branch returns
		 * right after its hit, so one operator gets at most one hit.
		 */
		public boolean checkOperator(RfHidOperator op) {
			if (op == null) {
				return true;
			}

			// Every operator in a waived path is skipped before any further work.
			if (isPathExcluded(parserPath)) {
				return true;
			}
			checkTimeout();

			// Only equality or inequality and relational operators (==, !=, <, <=, >, >=) go on;
			// arithmetic and logical operators are ignored.
			if (!op.isEqualityOrInequality() && !op.isRelational()) {
				return true;
			}

			// Operators with no enclosing RfConstraint, such as those in procedural code, are
			// ignored; scope comes from setHolder, so it must be set before the first visit.
			if (scope.getEnclosingScope(RfConstraint.class) == null) {
				return true;
			}

			IHidObject leftValueObj = op.getLHValue();
			ListContainer values = op.getRHValues();
			IHidObject rightValueObj = null;

			if (leftValueObj == null || values == null || values.isEmpty()) {
				return true;
			}

			// Only the first right-hand value is compared; further values in the list are not
			// examined.
			rightValueObj = (IHidObject) values.get(0);
			int leftSum = 0;
			int rightSum = 0;

			// A side counts as a sum call when it is an access with arguments whose parent
			// identifier resolves to the predefined function named sum, e.g. a.sum() in a.sum() ==
			// b sets leftSum to 1.
			if (leftValueObj instanceof RfHidAccessArgs) {
				Hid parentHid = ((RfHidAccessArgs) leftValueObj).getParentHid();
				if (parentHid instanceof RfHid) {
					IRfNamedElement rfel = ((RfHid) parentHid).getElement();
					if ((rfel instanceof RfPredefinedFunction) && ("sum".equals(rfel.getName()))) {
						leftSum = 1;
					}
				}
			}

			if (rightValueObj instanceof RfHidAccessArgs) {
				Hid parentHid = ((RfHidAccessArgs) rightValueObj).getParentHid();
				if (parentHid instanceof RfHid) {
					IRfNamedElement rfel = ((RfHid) parentHid).getElement();
					if ((rfel instanceof RfPredefinedFunction) && ("sum".equals(rfel.getName()))) {
						rightSum = 1;
					}
				}
			}

			if ((leftSum == 0) && (rightSum == 0)) {
				// no sum() functions
				return true;
			}

			IRfNamedElement leftType = null;
			IRfNamedElement rightType = null;
			// Shared by both sides: set when an operand that is not a sum call is an implicit
			// number, which enables the bit-vector exemption below.
			boolean isPropObjNumber = false;

			if (leftSum != 0) {
				// Type of the sum side starts from the call's associated type.
				leftType = ((RfHidAccessArgs) leftValueObj).getAssociatedType();

				/*
				 * if object has with clause: sum() is applied on the withExpr so the type should also be computed with the
				 * withExpr.
				 */
				if (((RfHidAccessArgs) leftValueObj).hasWithClause()) {
					leftType = resolveWithClauseType((RfHidAccessArgs) leftValueObj);
				}
			} else if (leftValueObj instanceof RfHid) {
				// A plain identifier yields a type only when it names an RfField; any other
				// element leaves leftType null, which is later reported as 'unknown'.
				IRfNamedElement rfel = ((RfHid) leftValueObj).getElement();
				if (rfel instanceof RfField) {
					leftType = ((RfField) rfel).getAssociatedType();
				}
			} else if (leftValueObj instanceof RfHidAccess) {
				leftType = ((RfHidAccess) leftValueObj).getAssociatedType();
			} else {
				// Any other operand leaves the type null; only an implicit number sets the flag.
				if ((leftValueObj instanceof RfHidImplicit) && ((RfHidImplicit) leftValueObj).isNumber()) {
					isPropObjNumber = true;
				}
			}

			// Same derivation as the left side, so the sum call may sit on either side, e.g. b ==
			// a.sum().
			if (rightSum != 0) {
				rightType = ((RfHidAccessArgs) rightValueObj).getAssociatedType();

				if (((RfHidAccessArgs) rightValueObj).hasWithClause()) {
					rightType = resolveWithClauseType((RfHidAccessArgs) rightValueObj);
				}
			} else if (rightValueObj instanceof RfHid) {
				IRfNamedElement rfel = ((RfHid) rightValueObj).getElement();
				if (rfel instanceof RfField) {
					rightType = ((RfField) rfel).getAssociatedType();
				}
			} else if (rightValueObj instanceof RfHidAccess) {
				rightType = ((RfHidAccess) rightValueObj).getAssociatedType();
			} else {
				if ((rightValueObj instanceof RfHidImplicit) && ((RfHidImplicit) rightValueObj).isNumber()) {
					isPropObjNumber = true;
				}
			}

			// Display names: the identifier name for RfHid operands, otherwise the object's
			// toString.
			String leftValueName = (leftValueObj instanceof RfHid) ? ((RfHid) leftValueObj).getName() : leftValueObj.toString();
			String rightValueName = (rightValueObj instanceof RfHid) ? ((RfHid) rightValueObj).getName() : rightValueObj.toString();
			// A missing type is reported as 'unknown' unless a number operand is present and the
			// known type is a bit-vector scalar, e.g. a.sum() == 10 yields no hit when the sum
			// type resolves to a bit-vector scalar.
			if ((leftType == null) || (rightType == null)) {
				if (isPropObjNumber) {
					// left value is (un)signed number
					if ((leftType == null) && (rightType instanceof RfBitVectorScalarType)) {
						return true;
					}

					// right value is (un)signed number
					if ((rightType == null) && (leftType instanceof RfBitVectorScalarType)) {
						return true;
					}
				}

				String leftType2 = (leftType == null) ? "unknown" : leftType.getName();
				String rightType2 = (rightType == null) ? "unknown" : rightType.getName();

				String msg = "Type mismatch: '" + leftValueName + "' of type '" + leftType2 + "' differs from '" + rightValueName + "' of type '" + rightType2
						+ "'!";

				addHit(parserPath, op.getOccurrence(), msg);

				return true;
			}

			// An associated type that is not a computed list is resolved through a types resolver,
			// and an alias result is translated with leftUnpackedDims passed in; the result
			// replaces leftType even when it is null.
			DataTypeDimensions leftUnpackedDims = new DataTypeDimensions(leftType);
			if ((leftType instanceof RfAssociatedType) && !(leftType instanceof RfComputedListType)) {
				RfTypesResolver typeRes =
						RfTypesResolver.forProject(((RfAssociatedType) leftType).getEnclosingScope(),
								((RfAssociatedType) leftType).getRfProject(), 6);
				IRfNamedElement assocType = ((RfAssociatedType) leftType).getAssociatedType(typeRes);
				if (assocType instanceof RfTypeAlias) {
					assocType = ((RfTypeAlias) assocType).getTranslatedType(typeRes, false, leftUnpackedDims, null);
				}
				leftType = assocType;
			}

			DataTypeDimensions rightUnpackedDims = new DataTypeDimensions(rightType);
			if ((rightType instanceof RfAssociatedType) && !(rightType instanceof RfComputedListType)) {
				RfTypesResolver typeRes =
						RfTypesResolver.forProject(((RfAssociatedType) rightType).getEnclosingScope(),
								((RfAssociatedType) rightType).getRfProject(), 6);
				IRfNamedElement assocType = ((RfAssociatedType) rightType).getAssociatedType(typeRes);
				if (assocType instanceof RfTypeAlias) {
					assocType = ((RfTypeAlias) assocType).getTranslatedType(typeRes, false, rightUnpackedDims, null);
				}
				rightType = assocType;
			}
			// If resolution yields null on either side, the check ends silently, unlike the
			// earlier 'unknown' report.
			if ((leftType == null) || (rightType == null)) {
				return true;
			}

			// operandTypesMatch also appends list and alias dimensions into both dimension
			// objects, so it must run before the dimension comparisons below read them.
			boolean isTypeMismatch = !operandTypesMatch(leftType, leftUnpackedDims, rightType, rightUnpackedDims);

			if (isTypeMismatch) {
				String msg = "Type mismatch: '" + leftValueName + "' of type '" + leftType.getName() + "' differs from '" + rightValueName + "' of type '"
						+ rightType.getName() + "'!";

				addHit(parserPath, op.getOccurrence(), msg);

				return true;
			}

			// Two computed list types use their own compatibility checks; all other pairs compare
			// the collected dimension objects. In both branches unpacked is tested before packed
			// and returns on mismatch, so at most one dimension hit is reported.
			if ((leftType instanceof RfComputedListType) && (rightType instanceof RfComputedListType)) {
				boolean isUnpkdDimMismatch = !((RfComputedListType) leftType).checkUnpackedDimensionsCompatibility((RfComputedListType) rightType);

				if (isUnpkdDimMismatch) {
					String msg = "Unpacked dimension mismatch: '" + leftValueName + "' of '" + leftType.getName() + "' differs from '" + rightValueName + "' of '"
							+ rightType.getName() + "'!";

					addHit(parserPath, op.getOccurrence(), msg);

					return true;
				}
				boolean isPkdDimMismatch = !((RfComputedListType) leftType).checkPackedDimensionsCompatibility((RfComputedListType) rightType);

				if (isPkdDimMismatch) {
					String msg = "Packed dimension mismatch: '" + leftValueName + "' of '" + leftType.getName() + "' differs from '" + rightValueName + "' of '"
							+ rightType.getName() + "'!";

					addHit(parserPath, op.getOccurrence(), msg);

					return true;
				}
			} else {
				if (!leftUnpackedDims.isUnpackedEqual(rightUnpackedDims)) {
					String msg = "Unpacked dimension mismatch: '" + leftValueName + "' of '" + leftType.getName() + "' differs from '" + rightValueName + "' of '"
							+ rightType.getName() + "'!";

					addHit(parserPath, op.getOccurrence(), msg);

					return true;
				}
				if (!leftUnpackedDims.isPackedEqual(rightUnpackedDims)) {
					String msg = "Packed dimension mismatch: '" + leftValueName + "' of '" + leftType.getName() + "' differs from '" + rightValueName + "' of '"
							+ rightType.getName() + "'!";

					addHit(parserPath, op.getOccurrence(), msg);

					return true;
				}
			}

			return true;
		}

		/**
		 * Falls back to the access's own associated type when the with clause is not an operator,
		 * its resolved type is not an SDataVariable, or that variable's type is not an SDataType
		 * with a non-null type. A computed list result is replaced by a bit-vector scalar built
		 * from the list's bit size.
		 */
		private IRfNamedElement resolveWithClauseType(RfHidAccessArgs args) {

			IRfNamedElement type = args.getAssociatedType();

			IHidObject withClause = args.getWithClause();
			if (!(withClause instanceof RfHidOperator)) {
				return type;
			}

			Object rfel = ((RfHidOperator) withClause).getOperatorResolvedType();
			if (!(rfel instanceof SDataVariable)) {
				return type;
			}

			ISDataType semDataType = ((SDataVariable) rfel).type;
			if (!(semDataType instanceof SDataType)) {
				return type;
			}

			if (((SDataType) semDataType).getType() != null) {
				type = ((SDataType) semDataType).getType();
			}

			if (type instanceof RfComputedListType) {
				return RfBitVectorScalarType.getBitVectorScalar(((RfComputedListType) type).getBitSize(), 1, 1);
			}

			return type;
		}

		/**
		 * Both types are unwrapped first; if either cannot be unwrapped to an RfNamedElement, the
		 * types count as matching and no hit follows. Pairs that are not both bit-vector scalars
		 * fall back to checkEquals.
		 */
		private boolean operandTypesMatch(IRfNamedElement lhType, DataTypeDimensions lhDims, IRfNamedElement rhType, DataTypeDimensions rhDims) {
			RfNamedElement lType = unwrapToNamedElement(lhType, lhDims);
			RfNamedElement rType = unwrapToNamedElement(rhType, rhDims);
			if ((lType == null) || (rType == null)) {
				return true;
			}

			// Bit vector scalars are compared by the names of their default-sign variants
			if ((lType instanceof RfBitVectorScalarType) && (rType instanceof RfBitVectorScalarType) && (lType.getName() != null)) {
				RfNamedElement lTypeSignInferred = ((RfBitVectorScalarType) lType).getScalarWithDefaultSign();
				RfNamedElement rTypeSignInferred = ((RfBitVectorScalarType) rType).getScalarWithDefaultSign();

				return lTypeSignInferred.getName().equals(rTypeSignInferred.getName());
			}

			// Use standard comparison for other types
			return lType.checkEquals(rType);
		}

		/**
		 * Unwraps list types and type aliases, collecting their dimensions into parsedDims.
		 * 
		 * @return the unwrapped type, or null if it is not an RfNamedElement
		 */
		public RfNamedElement unwrapToNamedElement(IRfNamedElement type, DataTypeDimensions parsedDims) {
			// A computed list returns its base type directly and adds nothing to parsedDims; only
			// associated types walk the list and alias chain.
			IRfNamedElement associatedType = type;

			if (associatedType instanceof RfComputedListType) {
				IRfNamedElement baseType = ((RfComputedListType) associatedType).getAssociatedBaseType();

				if (!(baseType instanceof RfNamedElement)) {
					return null;
				}

				return (RfNamedElement) baseType;

			} else if (associatedType instanceof RfAssociatedType) {

				RfTypesResolver typeResolver =
						RfTypesResolver.forProject(((RfAssociatedType) associatedType).getEnclosingScope(),
								((RfAssociatedType) associatedType).getRfProject(), 6);

				// Each pass peels one list level and then one alias level, appending each level's
				// packed and unpacked dimensions, until the type is neither. For example, an alias
				// of a list adds the alias dimensions first, then the list dimensions, and stops
				// at the element type.
				while ((associatedType != null) && ((associatedType instanceof RfListType) || (associatedType instanceof RfTypeAlias))) {

					if (associatedType instanceof RfListType) {
						DataType dt = ((RfListType) associatedType).getDataType();
						parsedDims.appendPacked(dt.getPackedDimension()); // append list dimension
						parsedDims.appendUnpacked(dt.getUnpackedDimension());

						associatedType = ((RfListType) associatedType).getAssociatedTypeNoLastLevelParams(typeResolver);
					}
					// Do not use else here
					if (associatedType instanceof RfTypeAlias) {
						DataType dt = ((RfTypeAlias) associatedType).getDataType();
						parsedDims.appendPacked(dt.getPackedDimension()); // append alias dimension
						parsedDims.appendUnpacked(dt.getUnpackedDimension());

						associatedType = ((RfTypeAlias) associatedType).getAssociatedTypeNoLastLevelParams(typeResolver);
					}
				}
			}

			// A null result, or a type that is not an RfNamedElement, returns null, which
			// operandTypesMatch treats as a match.
			if (!(associatedType instanceof RfNamedElement)) {
				return null;
			}

			return (RfNamedElement) associatedType;
		}

		@Override
		public void setParserPath(ParserPath pp) {
			// Read by isPathExcluded and addHit in checkOperator.
			parserPath = pp;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// The holder must be an RfHidHolder or the cast throws; its scope is what
			// checkOperator tests for an enclosing constraint.
			scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public Class<RfHidOperator> getType() {
			// Declares RfHidOperator as the object type of interest; visit casts to it without a
			// check, so it relies on receiving only that type.
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject hidObj) {
			return checkOperator((RfHidOperator) hidObj);
		}

	}

	@Override
	public void runCheck() {
		// A new visitor per run, walked from the project root, so no path or scope carries over
		// from an earlier run.
		project.getRfProject().visitHidObject(project.getRfProject(), new OperatorVisitor());
	}

	private boolean isPathExcluded(ParserPath path) {
		// Waivers are looked up per path for this check specifically, once for every operator
		// visited.
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
