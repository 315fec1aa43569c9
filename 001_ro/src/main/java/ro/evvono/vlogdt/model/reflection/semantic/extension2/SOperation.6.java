package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import java.util.EnumSet;
import java.util.List;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@SuppressWarnings("nls")
public abstract class SOperation {

	/**
	 * Shared stateless instances; callers compare against these by identity, as Relational does
	 * with RETURN.
	 */
	public static final Arithmetic ARITHMETIC = new Arithmetic();
	public static final Modulo MODULO = new Modulo();

	public static final Relational RELATIONAL = new Relational();

	public static final ArgumentValue ARGUMENT_VALUE = new ArgumentValue();

	public static final Cast CAST = new Cast();

	public static final AssignmentPattern ASSIGNMENT_PATTERN = new AssignmentPattern();

	public static final InsideSet INSIDE_SET = new InsideSet();

	public static final Return RETURN = new Return();

	/**
	 * Type checking for comparison operators. Accepts one or two operands; the result is ILLEGAL,
	 * NON_STANDARD, an array-derived type, or a logic value when everything is standard.
	 */
	private static class Relational extends SOperation {

		/**
		 * Real and shortreal are comparable here but not in the logical or bitwise sets; unpacked
		 * aggregates are never comparable.
		 */
		public static final EnumSet<SDataTypeCategory> comparableCategories = EnumSet.of(SDataTypeCategory.NUMERIC,
				SDataTypeCategory.SHORTREAL, SDataTypeCategory.REAL,
				SDataTypeCategory.LITERAL_STRING, SDataTypeCategory.STRING,
				SDataTypeCategory.ENUM, SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED,
				SDataTypeCategory.UNION_PACKED, SDataTypeCategory.STRUCT_PACKED);

		/**
		 * Returns null when the operands are acceptable and standard, so the caller falls back to
		 * its default result. Any non-null value is final.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo,
				boolean collectErrors, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext context) {
			int numOperands = operands.size();

			// Zero operands or more than two is rejected without reporting an error.
			if (1 > numOperands || numOperands > 2) {
				return SDataAbstracts.ILLEGAL;
			}

			// First operand
			ISDataAbstract dUnary1 = operands.get(0);
			ISDataType dUnary1Type1 = SDataUtils.getDataType(dUnary1);
			SDataTypeCategory sCategory1 = SDataAbstracts.getOperandCategory(dUnary1);

			// Array operands are resolved before any category check, so an array comparison never
			// reaches the error paths below.
			ISDataType typeFromArray = resolveArrayType(configInfo, collectErrors, operatorInfo, operands, context);

			if (typeFromArray != null) {
				return typeFromArray;
			}

			if (numOperands == 1) {
				if (!comparableCategories.contains(sCategory1)) {
					// We cannot apply this operator for such operands
					reportError(configInfo, 
									collectErrors, 
									operatorInfo, 
									"UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument type ''{1}''",
									null,
									operatorInfo.getOperator().getOperatorText(),
									dUnary1Type1.getName(configInfo.isWidthCheckActive()));
					return SDataAbstracts.ILLEGAL;
				}
			} else {
				// Second operand
				ISDataAbstract dUnary2 = operands.get(1);
				ISDataType dUnary2Type1 = SDataUtils.getDataType(dUnary2);
				SDataTypeCategory sCategory2 = SDataAbstracts.getOperandCategory(dUnary2);

				if (!comparableCategories.contains(sCategory1)
						|| (!comparableCategories.contains(sCategory2))) {
					// We cannot apply this operator for such operands
					reportError(configInfo, 
									collectErrors, 
									operatorInfo, 
									"UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",
									null,
									operatorInfo.getOperator().getOperatorText(),
									dUnary1Type1.getName(configInfo.isWidthCheckActive()),
									dUnary2Type1.getName(configInfo.isWidthCheckActive()));
					return SDataAbstracts.ILLEGAL;
				}

				// Numeric, packed array or enum against a string is accepted but flagged as
				// non-standard; "first" names which operand is the non-string one.
				if (((sCategory1 == SDataTypeCategory.NUMERIC)
						|| (sCategory1 == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED)
						|| (sCategory1 == SDataTypeCategory.ENUM)) && (sCategory2 == SDataTypeCategory.STRING)) {
					String widthCheckText = context != null?context.getWidthCheckText():"";
					
					addSeverityMessage(configInfo,
							collectErrors, 
							RfSemanticError.getNonStandardSeverity(), 
							operatorInfo,
							RfSemanticError.NON_STANDARD_STRING_OPERATION,
							createElementPathMap(widthCheckText), 
							"first",
							dUnary1Type1.getName(configInfo.isWidthCheckActive()));
					
					return SDataAbstracts.NON_STANDARD;
				}

				// Mirror of the check above with the string on the left; "second" marks the right
				// operand as the non-string one.
				if (((sCategory2 == SDataTypeCategory.NUMERIC) 
						|| (sCategory2 == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED) 
						|| (sCategory2 == SDataTypeCategory.ENUM)) && (sCategory1 == SDataTypeCategory.STRING)) {
					String widthCheckText = context != null?context.getWidthCheckText():"";
					
					addSeverityMessage(configInfo, 
							collectErrors, 
							RfSemanticError.getNonStandardSeverity(), 
							operatorInfo,
							RfSemanticError.NON_STANDARD_STRING_OPERATION,
							createElementPathMap(widthCheckText), 
							"second",
							dUnary2Type1.getName(configInfo.isWidthCheckActive()));
					return SDataAbstracts.NON_STANDARD;
				}

				// These checks must follow the two non-standard ones: a string against a numeric,
				// packed or enum operand was already handled, so what remains here is a string
				// against real, packed struct or union, which is illegal. Literal strings stay
				// allowed.
				if ((sCategory1 == SDataTypeCategory.STRING) && (sCategory2 != SDataTypeCategory.STRING) && (sCategory2 != SDataTypeCategory.LITERAL_STRING)) {
					reportError(configInfo, collectErrors, operatorInfo, "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",null,operatorInfo.getOperator().getOperatorText(),dUnary1Type1.getName(configInfo.isWidthCheckActive()),dUnary2Type1.getName(configInfo.isWidthCheckActive()));
					return SDataAbstracts.ILLEGAL;
				}

				if ((sCategory2 == SDataTypeCategory.STRING) && (sCategory1 != SDataTypeCategory.STRING) && (sCategory1 != SDataTypeCategory.LITERAL_STRING)) {
					reportError(configInfo, collectErrors, operatorInfo, "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",null,operatorInfo.getOperator().getOperatorText(),dUnary1Type1.getName(configInfo.isWidthCheckActive()),dUnary2Type1.getName(configInfo.isWidthCheckActive()));
					return SDataAbstracts.ILLEGAL;
				}

				// Enum on the left. The right side's enum type comes from its data type, or,
				// failing that, from the enclosing scope of an enum literal it refers to.
				if (dUnary1Type1 instanceof SDataType && ((SDataType) dUnary1Type1).isEnum()) {
					IRfNamedElement sEnum1 = null;
					if (dUnary2Type1 instanceof SDataType && ((SDataType) dUnary2Type1).isEnum()) {
						sEnum1 = ((SDataType) dUnary2Type1).getType();
					}

					IRfNamedElement ev2 = dUnary2 instanceof SDataVariable?((SDataVariable) dUnary2).getEnumLiteral():null; 
					
					if (sEnum1 == null) {
						sEnum1 = ev2 instanceof RfField && ((RfField)ev2).isEnumElement()?(IRfNamedElement)ev2.getEnclosingScope():null;
					}
										
					// Two different enum types compare as non-standard. The message is only built
					// when errors are collected, because building it needs the alias names and the
					// variable names.
					if ((sEnum1 != null) && (!sEnum1.equals(dUnary1Type1.getType()))) {
						// two different enum types in one operation
						if (collectErrors) {
							// The cast assumes an enum type is an RfStruct. When there is no alias
							// name, the enum is named by the variable that holds it, as in of 'x'.
							String enumName1 = ((RfStruct) dUnary1Type1.getType()).getAliasName();
							if (enumName1 == null) {
								SDataVariable rfElementVar = SDataUtils.getVariable(dUnary1);
								String varName = SDataUtils.getVariableName(rfElementVar, null);
								enumName1 = DVTStringUtil.concat("of '", varName, "'");
							} else {
								enumName1 = DVTStringUtil.concat("'", enumName1, "'");
							}

							String enumName2 = ((RfStruct) sEnum1).getAliasName();
							if (enumName2 == null) {
								SDataVariable rfElementVar = SDataUtils.getVariable(dUnary2);
								String varName = SDataUtils.getVariableName(rfElementVar, null);
								enumName2 = DVTStringUtil.concat("of '", varName, "'");
							} else {
								enumName2 = DVTStringUtil.concat("'", enumName2, "'");
							}
							
							addSeverityMessage(configInfo,collectErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo, RfSemanticError.NON_STANDARD_DIFFERENT_ENUMS_COMPARISON, null, new Object[]{enumName1, enumName2});
						}

						return SDataAbstracts.NON_STANDARD;
					}

					// The right side is not of any enum type, so the comparison is non-standard.
					// The message is skipped inside a return statement, where it would only be
					// noise.
					if (sEnum1 == null) {
						SDataVariable var = SDataUtils.getVariable(dUnary1);

						if (collectErrors) {
							if ((var != null) && (context == null || context.operation == null || context.operation != RETURN)) {
								// in case the left part is an enum and the right part is a variable of non enum type.
								addSeverityMessage(configInfo,collectErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo, RfSemanticError.NON_STANDARD_ENUM_COMPARISON, null, new Object[]{dUnary2Type1,var.getVariableName(),dUnary1Type1});
							}
						}

						return SDataAbstracts.NON_STANDARD;
					}
				}
			}

			// Null means the operands are valid; evaluate then yields a logic variable.
			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo configInfo,
				boolean collectErrors, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext context) {

			ISDataType type = evaluateType(configInfo, collectErrors, operatorInfo, operands, context);
			if (type != null) {
				return type;
			}

			return STransformer.LOGIC_VARIABLE;
		}
	}


	/**
	 * Same rules as Logical, but real and shortreal are excluded. Evaluation defaults to
	 * defaultResult, not a logic value, since the result width follows the operands.
	 */
	private static class BitWise extends Logical {

		private final EnumSet<SDataTypeCategory> bitwiseCategories = EnumSet.of(
				SDataTypeCategory.NUMERIC, SDataTypeCategory.LITERAL_STRING,
				SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED, SDataTypeCategory.STRUCT_PACKED,
				SDataTypeCategory.UNION_PACKED, SDataTypeCategory.ENUM);

		@Override
		public EnumSet<SDataTypeCategory> getLogicalCategories() {
			return this.bitwiseCategories;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo configInfo,
				boolean collectErrors, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext context) {
			ISDataType type = evaluateType(configInfo, collectErrors, operatorInfo,
					operands, context);
			if (type != null) {
				return type;
			}

			return defaultResult(operatorInfo, operands);
		}
	}


	/**
	 * Checking for logical and bitwise-style operators. Subclasses narrow the accepted categories
	 * by overriding getLogicalCategories.
	 */
	private static class Logical extends SOperation {

		private final EnumSet<SDataTypeCategory> logicalCategories = EnumSet.of(
				SDataTypeCategory.NUMERIC, SDataTypeCategory.SHORTREAL,
				SDataTypeCategory.REAL, SDataTypeCategory.LITERAL_STRING,
				SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED, SDataTypeCategory.STRUCT_PACKED,
				SDataTypeCategory.UNION_PACKED, SDataTypeCategory.ENUM);

		public EnumSet<SDataTypeCategory> getLogicalCategories() {
			return this.logicalCategories;
		}

		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo, 
											boolean collectErrors,
											OperatorInfo operatorInfo,
											List<ISDataAbstract> operands, SContext context) {
			int numOperands = operands.size();

			if (1 > numOperands || numOperands > 2) {
				return SDataAbstracts.ILLEGAL;
			}

			ISDataType type1 = resolveArrayType(configInfo, collectErrors, operatorInfo, operands, context);
			if (type1 != null) {
				// we found something ...
				return type1;
			}

			// First operand
			ISDataAbstract dUnary1 = operands.get(0);
			ISDataType type3 = SDataUtils.getDataType(dUnary1);
			SDataTypeCategory category3 = SDataAbstracts.getOperandCategory(dUnary1);

			// The cast assumes every operator routed here is an RfHidOperator.
			RfHidOperator rfOperator = (RfHidOperator) operatorInfo.getOperator();

			EnumSet<SDataTypeCategory> logicalCategories = getLogicalCategories();

			if (numOperands == 1) {
				if (!logicalCategories.contains(category3)) {

					// For a logical operator, an interface, modport, class or null operand is
					// tolerated as non-standard; with any other operator, an out-of-set operand is
					// an error.
					boolean aplyNotSTandard = rfOperator.isLogical() && ( 
							(SDataTypeCategory.INTERFACE == category3)||
							(SDataTypeCategory.MODPORT == category3)||
							(SDataTypeCategory.CLASS == category3)||
							(SDataTypeCategory.NULL == category3));
					if (aplyNotSTandard) {
						addSeverityMessage(configInfo, collectErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo, RfSemanticError.NON_STANDARD_LOGICAL_NEGATION, null, new Object[]{rfOperator.getOperatorText(), type3.getName(configInfo.isWidthCheckActive())});
						return SDataAbstracts.NON_STANDARD;
					} else {
						reportError(configInfo, collectErrors, operatorInfo, "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument type ''{1}''",null, rfOperator.getOperatorText(),type3.getName(configInfo.isWidthCheckActive()));
						
						return SDataAbstracts.ILLEGAL;
					}
				}
			} else {

				// Second operand
				ISDataAbstract dUnary2 = operands.get(1);
				SDataTypeCategory category4 = SDataAbstracts.getOperandCategory(dUnary2);
				ISDataType type4 = SDataUtils.getDataType(dUnary2);

				ISDataType result = null;

				// do we have an assignment to an enum?
				boolean notStandardType = rfOperator.isAssignment() && (type3 instanceof SDataType) &&
					((SDataType) type3).isEnum();

				if (notStandardType) {
					SDataVariable element = SDataUtils.getVariable(dUnary1);
					if (element != null) {
						addSeverityMessage(configInfo,collectErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo, RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null, new Object[]{type4,element.getVariableName(),type3});
					}
					return SDataAbstracts.NON_STANDARD;
				} 

				// The name is misleading: this is true when the first operand is tolerated as
				// non-standard. The message is recorded, but checking goes on so the second
				// operand can still make the result ILLEGAL.
				boolean firstOperandIsNotNonStandard = false;
				
				if (!logicalCategories.contains(category3)) { 
					firstOperandIsNotNonStandard = rfOperator.isLogical() && (
							(SDataTypeCategory.INTERFACE == category3)||
							(SDataTypeCategory.MODPORT == category3)||
							(SDataTypeCategory.CLASS == category3)||
							(SDataTypeCategory.NULL == category3));					
					
					if (!firstOperandIsNotNonStandard) {
						reportError(configInfo, collectErrors, operatorInfo, "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",null, rfOperator.getOperatorText(), type3.getName(configInfo.isWidthCheckActive()), type4.getName(configInfo.isWidthCheckActive()));
						return SDataAbstracts.ILLEGAL;
					} else {
						addSeverityMessage(configInfo,collectErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo, RfSemanticError.NON_STANDARD_BINARY_LOGICAL_OPERATOR, null, new Object[]{rfOperator.getOperatorText(), type3.getName(configInfo.isWidthCheckActive())});
						result = SDataAbstracts.NON_STANDARD;                  	
					}
				}	
								
				// A second operand outside the set returns at once. A NON_STANDARD from the first
				// operand is otherwise carried to the end through result.
				if (!logicalCategories.contains(category4)) {
					boolean secondOperandIsStandard = rfOperator.isLogical() && (
							(SDataTypeCategory.INTERFACE == category4)||
							(SDataTypeCategory.MODPORT == category4)||
							(SDataTypeCategory.CLASS == category4)||
							(SDataTypeCategory.NULL == category4));
					
					if (!secondOperandIsStandard) {
						reportError(configInfo, collectErrors, operatorInfo, "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",null, rfOperator.getOperatorText(), type3.getName(configInfo.isWidthCheckActive()), type4.getName(configInfo.isWidthCheckActive()));
						return SDataAbstracts.ILLEGAL;
					} else {
						addSeverityMessage(configInfo,collectErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo, RfSemanticError.NON_STANDARD_BINARY_LOGICAL_OPERATOR, null, new Object[]{rfOperator.getOperatorText(), type4.getName(configInfo.isWidthCheckActive())});
						return SDataAbstracts.NON_STANDARD;                  	
					}
												
				}
				// Null when both operands are in the set, otherwise NON_STANDARD from the first
				// operand.
				return result;
			}
			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo configInfo,
				boolean collectErrors, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext context) {

			ISDataType type = evaluateType(configInfo, collectErrors, operatorInfo, operands, context);
			if (type != null) {
				return type;
			}

			return STransformer.LOGIC_VARIABLE;
		}
	}


	/**
	 * Reduction operators accept the bitwise categories and exactly one operand.
	 */
	private static class Reduction extends Logical {

		private final EnumSet<SDataTypeCategory> reductionCategories = EnumSet.of(
				SDataTypeCategory.NUMERIC, SDataTypeCategory.LITERAL_STRING,
				SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED, SDataTypeCategory.STRUCT_PACKED,
				SDataTypeCategory.UNION_PACKED, SDataTypeCategory.ENUM);

		@Override
		public EnumSet<SDataTypeCategory> getLogicalCategories() {
			return this.reductionCategories;
		}

		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo,
				boolean collectErrors, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext context) {
			// Checked before the shared logic, which would otherwise accept two operands.
			if (operands.size() != 1) {
				// a reduction takes exactly one operand
				return SDataAbstracts.ILLEGAL;
			}

			return super.evaluateType(configInfo, collectErrors, operatorInfo, operands, context);

		}
	}

	private static class Assignment extends Equality {
	}
}
