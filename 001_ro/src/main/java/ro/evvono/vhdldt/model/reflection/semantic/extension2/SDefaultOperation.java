/*
 * Operations whose calculate result falls back to the first operand: computeResultType is asked
 * for a type, and only a null answer lets operands.get(0) through. The base hook always answers
 * null, so the base class and the list subclass return the first operand unchanged. The assignment
 * subclass rejects writes to a final variable and incompatible single types. It reports these
 * through reportError and returns SDataAbstracts.ILLEGAL, which then replaces the left operand as
 * the result.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.vhdldt.model.reflection.ConfigInfo;

/**
 * Default operation. It returns the first operand as result.
 */
public class SDefaultOperation extends SOperation {

	/**
	 * Subclass hook: a non-null return replaces the first operand as the calculated result.
	 */
	protected ISDataType computeResultType(ConfigInfo cfgInfo, boolean report, OperatorInfo operator,
			List<ISDataAbstract> operands, SContext context) {
		return null;
	}
	
	public ISDataAbstract calculate(ConfigInfo cfgInfo, OperatorInfo operator, List<ISDataAbstract> operands,
			SContext context) {
		ISDataType operationResult = computeResultType(cfgInfo, true, operator, operands, context);
		// operands must hold at least one element, or get(0) throws IndexOutOfBoundsException.
		return operationResult != null ? operationResult : operands.get(0);
	}
	
	/**
	 * List operation. It returns the first operand as result.
	 */
	public static class SListOperation extends SDefaultOperation {
	}
	
	/**
	 * Assignment operation.
	 */
	public static class SAssignmentOperation extends SDefaultOperation {
		@Override
		protected ISDataType computeResultType(ConfigInfo cfgInfo, boolean report, OperatorInfo operator,
				List<ISDataAbstract> operands, SContext context) {
			// Any non-null answer from checkValidOperands ends the check early and becomes the
			// result.
			ISDataType illegalType = checkValidOperands(cfgInfo, report, operator, operands); 
			if (illegalType != null) {
				return illegalType;
			}
			
			// check for final assignment
			ISDataAbstract leftOperand = operands.get(0);
			// Null when the left operand is not a variable, which skips the constant check.
			SDataVariable leftVariable = SDataUtils.getVariable(leftOperand);
			ISDataAbstract rightOperand = operands.get(1);
						
			ISDataType leftType = SDataUtils.getDataType(leftOperand), 
					rightType = SDataUtils.getDataType(rightOperand);
						
			// The constant check runs before the type check, so a constant target reports only the
			// constant error.
			if (leftVariable != null && leftVariable.isFinal) {
				reportError(cfgInfo, report, operator, 
						"ILLEGAL_CONSTANT_ASSIGN: Constant variable ''{0}'' cannot be assigned", 
						((SDataVariable) leftOperand).getVariableName());
				return SDataAbstracts.ILLEGAL;
			} else if (leftType != null && rightType != null && 
						leftType != SDataAbstracts.TYPE_UNDEFINED && 
						rightType != SDataAbstracts.TYPE_UNDEFINED) {
				// Only the first candidate of each side is compared.
				IRfNamedElement leftDataType = leftType.getType(), rightDataType = rightType.getType();
				
				// A left side with no first type accepts anything; otherwise compatibility is
				// asked of the left type with the right type as argument.
				if (leftDataType == null || leftDataType.checkTypeCompatibility(rightDataType)) {
					// Null means the assignment is accepted, so calculate returns the left
					// operand.
					return null;
				} else {
					reportError(cfgInfo, report, operator, 
							"ILLEGAL_ASSIGNMENT: ''{1}'' cannot be assigned to ''{0}''", 
							leftDataType.getName(), rightDataType != null ? rightDataType.getName() : null);
					return SDataAbstracts.ILLEGAL;
				}
			}
			
			// no result
			return null;
		}
		
		/**
		 * Returns the illegal type if the assignment is invalid, otherwise the left operand.
		 */
		@Override
		public ISDataAbstract calculate(ConfigInfo cfgInfo, OperatorInfo operator, List<ISDataAbstract> operands,
				SContext context) {
			// Errors are always reported here, because report is passed as true.
			ISDataType operationResult = computeResultType(cfgInfo, true, operator, operands, context);
			return operationResult != null ? operationResult : operands.get(0);
		}
	}
}
