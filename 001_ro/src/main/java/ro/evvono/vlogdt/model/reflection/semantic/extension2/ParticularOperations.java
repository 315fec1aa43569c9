/*
 * Checks the operand type of control-like operators: if, for, foreach, while, repeat and case
 * conditions, coverpoint expressions and the pound form. evaluateType returns null when the
 * operand is accepted and ILLEGAL when it is rejected, sometimes after a non-standard or error
 * message. It returns UNDEFINED for an operator that is not a particular operation. evaluate
 * passes any non-null type through and turns an accepted operand into a logic variable.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class ParticularOperations extends SOperation {

	/** operator this class evaluates */
	public HidOperator operator;

	/**
	 * Creates a new particular operation for the specified operator.
	 *
	 * @param operator the operator
	 */
	public ParticularOperations(HidOperator operator) {
		// evaluateType casts this operator to RfHidOperator, so another HidOperator subtype would
		// fail there with ClassCastException.
		this.operator = operator;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ISDataType evaluateType(ConfigInfo config, boolean duringCheck, OperatorInfo input, List<ISDataAbstract> operands,
			SContext context) {
		// A non-null result from the type reference check wins, and none of the category checks
		// below run.
		ISDataType array = checkTypeReference(config, duringCheck, input, operands, context);
		if (array != null) {
			return array;
		}

		RfHidOperator operator = (RfHidOperator) this.operator;

		// Needs at least one operand; only the first is examined.
		ISDataAbstract operand = operands.get(0);
		SDataTypeCategory operandCategory = SDataAbstracts.getOperandCategory(operand);

		// If conditions reject unpacked structs, unpacked unions, unpacked fixed-size arrays and
		// NEW without a message; every other category is accepted.
		if (operator.isIfCondition()) {
			if (operandCategory == SDataTypeCategory.STRUCT_UNPACKED) {
				return SDataAbstracts.ILLEGAL;
			}
			if (operandCategory == SDataTypeCategory.UNION_UNPACKED) {
				return SDataAbstracts.ILLEGAL;
			}
			if (operandCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED) {
				return SDataAbstracts.ILLEGAL;
			}
			if (operandCategory == SDataTypeCategory.NEW) {
				return SDataAbstracts.ILLEGAL;
			}
			return null;
		} else if (operator.getOperatorType() == IHidOperatorConstants.OperatorType.FOREACH_CONDITION.id
				|| operator.getOperatorType() == IHidOperatorConstants.OperatorType.FOR_CONDITION.id
				|| operator.getOperatorType() == IHidOperatorConstants.OperatorType.WHILE_CONDITION.id) {
			// Foreach, for and while conditions accept any operand category.
			return null;
		} else if (operator.getOperatorType() == IHidOperatorConstants.OperatorType.REPEAT_CONDITION.id) {
			// The list check runs before the category checks, so any operand whose data type is a
			// list gets the unpacked-array message whatever its category. Each rejection here
			// reports at the non-standard severity.
			ISDataType dt = SDataUtils.getDataType(operand);
			if (dt != null && dt.isList()) {
				addSeverityMessage(config, duringCheck, RfSemanticError.getNonStandardSeverity(), input,
						RfSemanticError.NON_STANDARD_REPEAT_CONDITION_UNPACKED_ARRAY, null, SDataUtils.getVariableName(operand, operator.getLHValue()));
				return SDataAbstracts.ILLEGAL;
			} else if (operandCategory == SDataTypeCategory.STRING) {
				addSeverityMessage(config, duringCheck, RfSemanticError.getNonStandardSeverity(), input,
						RfSemanticError.NON_STANDARD_REPEAT_CONDITION_STRING, null, SDataUtils.getVariableName(operand, operator.getLHValue()));
				return SDataAbstracts.ILLEGAL;
			} else if (operandCategory == SDataTypeCategory.UNION_UNPACKED || operandCategory == SDataTypeCategory.STRUCT_UNPACKED) {
				addSeverityMessage(config, duringCheck, RfSemanticError.getNonStandardSeverity(), input,
						RfSemanticError.NON_STANDARD_REPEAT_CONDITION_UNPACKED_STRUCT, null, SDataUtils.getVariableName(operand, operator.getLHValue()));
				return SDataAbstracts.ILLEGAL;
			}
			return null;
		} else if (operator.getOperatorType() == IHidOperatorConstants.OperatorType.CASE_CONDITION.id) {
			// Case conditions accept only the eight categories listed below; REAL, for example,
			// falls through to ILLEGAL, although pound accepts it.
			if (operandCategory == SDataTypeCategory.STRUCT_UNPACKED) {
				return SDataAbstracts.ILLEGAL;
			}
			if (operandCategory == SDataTypeCategory.UNION_UNPACKED) {
				return SDataAbstracts.ILLEGAL;
			}
			if (operandCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED) {
				return SDataAbstracts.ILLEGAL;
			}

			if (operandCategory == SDataTypeCategory.NUMERIC || operandCategory == SDataTypeCategory.SHORTREAL
					|| operandCategory == SDataTypeCategory.STRING || operandCategory == SDataTypeCategory.ENUM
					|| operandCategory == SDataTypeCategory.LITERAL_STRING
					|| operandCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED
					|| operandCategory == SDataTypeCategory.STRUCT_PACKED
					|| operandCategory == SDataTypeCategory.UNION_PACKED) {
				return null;
			}
			return SDataAbstracts.ILLEGAL;
		} else if (operator.isCoverpointExpression()) {
			// Coverpoints accept six integral-like categories. REAL gets a non-standard message,
			// and any other category, such as STRING, gets a hard error.
			switch (operandCategory) {
				case ENUM:
				case STRUCT_PACKED:
				case UNION_PACKED:
				case FIXED_SIZE_ARRAY_PACKED:
				case NUMERIC:
				case LITERAL_STRING:
					return null;
				case REAL:
					addSeverityMessage(config, duringCheck, RfSemanticError.getNonStandardSeverity(), input,
							RfSemanticError.NON_STANDARD_COVERPOINT_EXPRESSION_TYPE, null);
					return SDataAbstracts.ILLEGAL;
				default:
					addError(config, duringCheck, input,
							"ILLEGAL_COVERPOINT_EXPRESSION: Coverpoint expression must be of an integral data type", null);
					return SDataAbstracts.ILLEGAL;
			}
		} else if (operator.isPound()) {
			// The pound form accepts numeric, shortreal, event, enum and real operands; the three
			// unpacked categories and anything unlisted are ILLEGAL.
			if (operandCategory == SDataTypeCategory.STRUCT_UNPACKED) {
				return SDataAbstracts.ILLEGAL;
			}
			else if (operandCategory == SDataTypeCategory.UNION_UNPACKED) {
				return SDataAbstracts.ILLEGAL;
			}
			else if (operandCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED) {
				return SDataAbstracts.ILLEGAL;
			}

			if (operandCategory == SDataTypeCategory.NUMERIC || operandCategory == SDataTypeCategory.SHORTREAL
					|| operandCategory == SDataTypeCategory.EVENT
					|| operandCategory == SDataTypeCategory.ENUM || operandCategory == SDataTypeCategory.REAL) {
				return null;
			}
			return SDataAbstracts.ILLEGAL;
		} else if (!operator.isParticularOperation()) {
			// An operator that matched none of the cases above and is not a particular operation
			// has no defined type; one that is falls through to null, meaning accepted.
			return SDataAbstracts.UNDEFINED;
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ISDataAbstract evaluate(ConfigInfo config, boolean duringCheck, OperatorInfo input, List<ISDataAbstract> operands,
			SContext context) {
		// ILLEGAL, UNDEFINED or a type reference result is returned as is; only an accepted
		// operand (null) becomes the shared logic variable.
		ISDataType type = evaluateType(config, duringCheck, input, operands, context);
		if (type != null) {
			return type;
		}

		return STransformer.LOGIC_VARIABLE;
	}

}
