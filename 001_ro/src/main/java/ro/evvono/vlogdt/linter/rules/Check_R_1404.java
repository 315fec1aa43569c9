/*
 * Flags comparisons whose left operand or first right operand contains an arithmetic or modulo
 * operator at any depth. runCheck hands ArithmeticComparisonVisitor to the project's HID
 * traversal. For each operator, the visitor first filters with isCheckedComparison and the waiver
 * test. It can then drop comparisons that have an all-implicit side, using hasNonImplicitValue and
 * collectOperands. Finally it runs the recursive hasArithmeticOperand search on both sides and
 * adds one hit per flagged comparison.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Check that detects arithmetical operations used in comparisons
 */
@CheckVersion("25.2.16")
@CheckID("R.1404")
@CheckName("R.1404")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.COMPARISON })
@CheckTitle("Do not use arithmetic operations in comparisons")
@CheckDescription("This check flags comparisons that contain arithmetic operations.\n\n" 
				+ "Example:\nlogic out;\nlogic [3:0] a, b;\nint c;\n\n" 
				+ "assign out = a == (b + 1); // not allowed\n"
				+ "assign out = c == (2 * 3 + 100); // allowed iff skipComparisonsWithImplicits\n\n"
				+ "Check supports pre-waiving.")
public class Check_R_1404 extends OVMComplianceCheck {

	// When true, a comparison is dropped if either side's collected operands are all
	// RfHidImplicit. When false, the && short-circuits and hasNonImplicitValue is never called.
	@CheckParameter(name = "skipComparisonsWithImplicits", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "If true, the check skips comparisons where at least one of the operands contains only implicit values.")
	private boolean skipComparisonsWithImplicits;

	public Check_R_1404(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		if (project == null) {
			return;
		}

		project.getRfProject().visitHidObject(null, new ArithmeticComparisonVisitor());
	}

	// The parser path comes from setParserPath and is used both for the waiver test and for each
	// hit. While the path is null, isExcludedPath returns true, so every comparison is skipped.
	// getType names RfHidOperator and visit casts to it unchecked, so the two must change
	// together.
	private class ArithmeticComparisonVisitor implements IHidVisitor {

		private ParserPath parserPath;
		
		public boolean checkComparison(RfHidOperator compOp) {

			if (!isCheckedComparison(compOp))
				return true;

			if (isExcludedPath(parserPath))
				return true;

			checkTimeout();

			IHidObject lhsVal = compOp.getLHValue();
			// Only the left value and the first right-hand value are examined. Any further
			// right-hand values are ignored, and a missing operand ends the check for this
			// operator.
			IHidObject rhsVal = compOp.getFirstRHValue();

			if(lhsVal == null || rhsVal == null)
				return true;
			
			// hasNonImplicitValue returns a Boolean that is null when operands cannot be
			// collected; a null result does not skip the comparison.
			if (skipComparisonsWithImplicits
					&& (Boolean.FALSE.equals(hasNonImplicitValue(rhsVal)) || Boolean.FALSE.equals(hasNonImplicitValue(lhsVal))))
				return true;

			/** If one of the operands is an arithmetic operation, create occurrence */
			if (rhsVal instanceof RfHidOperator && hasArithmeticOperand(rhsVal)
					|| lhsVal instanceof RfHidOperator && hasArithmeticOperand(lhsVal)) {			
					// Example: for a == (b + 1), the right value is a non-unary + operator. If
					// isArithmetic holds for it, hasArithmeticOperand returns true at once and one
					// hit is added for the whole comparison.
					addHit(parserPath, compOp.getOccurrence(), "Comparison " + HidUtils.toNiceString(compOp) + " contains arithmetic operations!");
				}

			return true;
		}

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
			return checkComparison((RfHidOperator) hid);
		}

	}

	/** Operator types of the comparisons that are checked */
	private static final Set<Integer> comparisonOperatorTypes = new HashSet<Integer>(Arrays.asList(new Integer[] {
			482,
			483,
			484,
			485,
			502,
			504,
			486,
			487,
			488,
			489 }));

	// A comparison qualifies when its operator type is in the set above, or when it is a case item
	// condition whatever its type. It never qualifies when the operator is an assignment.
	public boolean isCheckedComparison(RfHidOperator compOp) {
		int operatorType = compOp.getOperatorType();

		return (comparisonOperatorTypes.contains(operatorType) || compOp.isCaseItemCondition()) && !compOp.isAssignment();
	}

	// Searches depth-first and returns false for null or any non-operator. It returns true as soon
	// as a non-unary operator is arithmetic or modulo; otherwise it recurses into the left value
	// and then each right value. A unary operator never counts by itself, but its operands are
	// still searched, so -(b * 2) is flagged through the *.
	public boolean hasArithmeticOperand(IHidObject operand) {

		if (!(operand instanceof RfHidOperator))
			return false;

		RfHidOperator op = (RfHidOperator) operand;

		IHidObject lhOp = op.getLHValue();
		ListContainer<IHidObject> rhOps = op.getRHValues();

		/** If non-unary arithmetic operator, return true */
		if (op.getOperatorKind() != IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
			if (op.isArithmetic() || op.isModuloOrModuloEqual()) {
				return true;
			}
		}

		if (hasArithmeticOperand(lhOp))
			return true;
		else if (rhOps != null) {
			for (IHidObject rhOp : rhOps) {
				if (hasArithmeticOperand(rhOp))
					return true;
			}
		}

		return false;
	}

	// Returns TRUE if any collected operand is not an RfHidImplicit and FALSE if all are,
	// including an empty collection. It returns null when collectOperands gives up. Example: for
	// (2 * 3 + 100), if 2, 3 and 100 are all RfHidImplicit, the result is FALSE and, with the
	// parameter set, the comparison is skipped.
	private Boolean hasNonImplicitValue(IHidObject operand){
		Collection<IHidObject> operands;
		if(operand instanceof RfHidOperator){
			operands = collectOperands((RfHidOperator)operand);
			if(operands == null){
				return null;
			}
		}else{
			// A non-operator operand is judged alone, as a one-element list.
			operands = Arrays.asList(operand);
		}
		
		return operands.stream().anyMatch(o -> !(o instanceof RfHidImplicit));
	}
	
	// Gathers leaf values from every operator that HidUtils.flattenToOperators returns. It takes a
	// left value that is not itself an operator, except for concatenations, and, for binary
	// operators only, each non-operator right value. It returns null when a flattened entry is not
	// an RfHidOperator or a binary operator has no right values.
	private Collection<IHidObject> collectOperands(RfHidOperator operand){
		Collection<IHidObject> operands = new ArrayList<>();
		
		Collection<IHidOperator> operators = HidUtils.flattenToOperators(operand);
		for(IHidOperator op : operators){
			if(op instanceof RfHidOperator){
				RfHidOperator rfOp = (RfHidOperator)op;
				
				if((!(rfOp.getLHValue() instanceof RfHidOperator)) && !rfOp.isVLOGConcatenation(true)){
					operands.add(rfOp.getLHValue());
				}
				
				if(rfOp.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR){
					if(rfOp.getRHValues() == null){
						return null;
					}else{
						for(IHidObject rfObj : rfOp.getRHValues()){
							if(!(rfObj instanceof RfHidOperator)){
								operands.add(rfObj);
							}
						}
					}
				}
			}else{
				return null;
			}
		}
		
		return operands;
	}
	
	public boolean isExcludedPath(ParserPath name) {
		if (name == null)
			return true;
		return project.getProjectWaivers().isPathWaived(name, this);
	}

}
