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
import ro.evvono.vlogdt.model.reflection.RfStruct;

public abstract class SOperation {

	public static final Modulo modulo = new Modulo();
	public static final AssignmentPattern assignmentPattern = new AssignmentPattern();
	private static class Equality extends SOperation {

		public static final EnumSet<SDataTypeCategory> comparableCategories = EnumSet.of(SDataTypeCategory.NUMERIC, SDataTypeCategory.SHORTREAL,
				SDataTypeCategory.REAL, SDataTypeCategory.LITERAL_STRING, SDataTypeCategory.STRING, SDataTypeCategory.EVENT,
				SDataTypeCategory.COVERGROUP, SDataTypeCategory.CLASS, SDataTypeCategory.MODPORT, SDataTypeCategory.INTERFACE,
				SDataTypeCategory.GENERIC_INTERFACE, SDataTypeCategory.NULL, SDataTypeCategory.CHANDLE, SDataTypeCategory.NEW,
				SDataTypeCategory.ENUM, SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED, SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED,
				SDataTypeCategory.ASSOCIATIVE_ARRAY, SDataTypeCategory.DYNAMIC_ARRAY, SDataTypeCategory.QUEUE,
				SDataTypeCategory.STRUCT_PACKED, SDataTypeCategory.STRUCT_UNPACKED, SDataTypeCategory.UNION_PACKED,
				SDataTypeCategory.UNION_UNPACKED);


		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean errorMode, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext sContext) {
			// A non-null result from the generic equality check is final; the enum cast warning
			// below only runs when that check left the type undecided.
			ISDataType type = resolveEqualityType(config, errorMode, false, opInfo, operands, sContext);
			if (type != null) {
				return type;
			}
			ISDataAbstract op0 = operands.get(0);
			ISDataAbstract op1 = operands.get(1);
			ISDataType dataType0 = SDataUtils.getDataType(op0);
			ISDataType dataType1 = SDataUtils.getDataType(op1);
			// Comparing an enum against a value of a different enum type triggers an implicit cast warning
			if (errorMode && dataType0 instanceof SDataType && ((SDataType) dataType0).isEnum()) {
				SDataVariable elementVar = SDataUtils.getVariable(op0);
				// Enum declaration assignments are exempt from the implicit cast warning.
				if (!elementVar.isEnumDeclarationAssign(opInfo.getOperator())) {
					boolean report = false;
					String targetEnum = null;
					String exprEnum = null;
					IRfNamedElement exprEnumNamed = null;
					if (dataType1 instanceof SDataType && ((SDataType) dataType1).isEnum()) {
						exprEnumNamed = dataType1.getType();
					}
					IRfNamedElement new_value = null;
					if (op1 instanceof SDataVariable) {
						new_value = ((SDataVariable) op1).getEnumLiteral();
					}
					// When the right operand has no enum type but names an enum literal, the
					// literal's enclosing scope is taken as its enum type.
					if (exprEnumNamed == null && (new_value instanceof RfField)) {
						if (((RfField) new_value).isEnumElement()) {
							exprEnumNamed = (IRfNamedElement) ((RfField) new_value).getEnclosingScope();
						}
					}
					if (exprEnumNamed != null && !exprEnumNamed.equals(dataType0.getType())) {
						// Enum types without an alias name are described by the variable name, for
						// example "of 'x'"; aliased ones are quoted as the alias, such as
						// "'state_t'".
						targetEnum = ((RfStruct) dataType0.getType()).getAliasName();
						if (targetEnum == null) {
							targetEnum = SDataUtils.getVariableName(elementVar, null);
							targetEnum = DVTStringUtil.concat(new Object[]{"of '", targetEnum, "'"});
						} else {
							targetEnum = DVTStringUtil.concat(new Object[]{"'", targetEnum, "'"});
						}
						exprEnum = ((RfStruct) exprEnumNamed).getAliasName();
						if (exprEnum == null) {
							exprEnum = SDataUtils.getVariableName(SDataUtils.getVariable(op1), null);
							exprEnum = DVTStringUtil.concat(new Object[]{"of '", exprEnum, "'"});
						} else {
							exprEnum = DVTStringUtil.concat(new Object[]{"'", exprEnum, "'"});
						}
						report = true;
					}
					if (report) {
						addSeverityMessage(config, errorMode, 2, opInfo, "IMPLICIT_ENUM_CAST: Auto-cast from enum type {0} to enum type {1}", null, targetEnum, exprEnum);
					}
				}
			}
			// Null means the type was not settled here; the warning above reports a problem but
			// never changes the result.
			return null;
		}

		/**
		 * Only binary use is valid; any operand count other than two is ILLEGAL before array
		 * operands are tried.
		 */
		public ISDataType resolveEqualityType(ConfigInfo config, boolean errorMode, boolean allowNonConstantOperand, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext sContext) {
			if (operands.size() != 2) {
				return SDataAbstracts.ILLEGAL;
			}
			// Array operands are resolved first, and a non-null result there bypasses the category
			// and sign checks below.
			ISDataType type = resolveArrayType(config, errorMode, opInfo, operands, sContext);
			if (type != null) {
				return type;
			}
			ISDataAbstract op0 = operands.get(0);
			ISDataAbstract op1 = operands.get(1);
			ISDataType dataType0 = SDataUtils.getDataType(op0);
			ISDataType dataType1 = SDataUtils.getDataType(op1);
			SDataTypeCategory cat0 = SDataAbstracts.getOperandCategory(op0);
			SDataTypeCategory cat1 = SDataAbstracts.getOperandCategory(op1);
			// Stays empty without a context, so the undefined-operator report then carries no
			// width-check text.
			String leftOperandWidthCheckString = "";
			if (sContext != null) {
				leftOperandWidthCheckString = sContext.getWidthCheckText();
			}
			validate:
			{
				// Operands outside the comparable categories skip the type checks and fall through
				// to the undefined-operator report, which always yields ILLEGAL.
				if (!(comparableCategories.contains(cat0) && comparableCategories.contains(cat1))) {
					break validate;
				}
				// For matching-type operators, two NUMERIC operands must share the same declared
				// type when the left one has one, and must agree on signedness; a single signed
				// side is enough to reject the pair.
				if (opInfo.isMatchingTypes()) {
					if ((cat0 == cat1) && (cat0 == SDataTypeCategory.NUMERIC)) {
						if (dataType0.getType() != null) {
							if (!dataType0.getType().equals(dataType1.getType())) {
								return SDataAbstracts.ILLEGAL;
							}
						}
						if (dataType0.isSigned() ^ dataType1.isSigned()) {
							return SDataAbstracts.ILLEGAL;
						}
					}
				}
				ISDataType signType = checkOperandTypes(config, errorMode, opInfo, op0, cat0, null, op1, cat1, null, false, sContext);
				if (signType != null) {
					return signType;
				}
				// Runs the same check with the operands swapped and the last flag set, so a rule
				// written for one side also catches the mirrored pair.
				signType = checkOperandTypes(config, errorMode, opInfo, op1, cat1, null, op0, cat0, null, true, sContext);
				if (signType != null) {
					return signType;
				}
				return null;
			}
			reportUndefinedOperator(config, errorMode, opInfo, op0, dataType0, op1, dataType1, false, leftOperandWidthCheckString);
			return SDataAbstracts.ILLEGAL;
		}

	}

}
