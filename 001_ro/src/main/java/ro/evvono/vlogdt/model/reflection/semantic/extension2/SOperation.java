/*
 * Type-checks Verilog and SystemVerilog operators during semantic analysis and reports problems as
 * semantic errors on the project. forOperator maps an RfHidOperator to one of the shared operation
 * instances, and callers then call evaluate with the operands' abstract data and an optional
 * SContext. evaluate normally runs evaluateType and, when that returns null, builds an
 * operator-specific result such as LOGIC_VARIABLE or defaultResult. A null from evaluateType means
 * no problem was found, while ILLEGAL, NON_STANDARD, UNDEFINED, TYPE_UNDEFINED and
 * PARAMETER_UNTYPED carry a problem upward. Assignment-like checks share
 * Equality.checkOperandTypes and Assignment.resolveEqualityType, and their subclasses mostly
 * change message wording and add rules that depend on context.
 */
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
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.RfSpecializedVirtualInterface;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.RfVirtualModport;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import java.util.Map;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.StringJoiner;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import java.math.BigInteger;
import java.util.BitSet;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import java.util.Collections;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidImplicitLayer;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.vlogdt.model.reflection.IRfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfErrorImplicitField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfNamedActionBlock;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;

/**
 * Base of every operation. It holds the shared instances, the abstract evaluateType/evaluate pair,
 * and static helpers for screening operands (checkTypeReference, checkOperandsEvaluable,
 * determineOperandType) and for reporting messages. The helpers that take a boolean reporting flag
 * add nothing when it is false. Nested checks rely on this to run silently: they pass false and
 * only look at the marker that comes back. The operation classes shown keep no per-call state,
 * since their only fields are final category sets, so one instance can serve every expression.
 */
public abstract class SOperation {

	/**
	 * Modulo instance used by name. It is a different object from the MODULO constant, which is
	 * the instance forOperator returns.
	 */
	public static final Modulo modulo = new Modulo();
	/**
	 * Shared AssignmentPattern instance. ASSIGNMENT_PATTERN is assigned this same object, so
	 * identity tests against either name see the same operation on the context stack. forOperator
	 * compares ctx.operation with ASSIGNMENT_PATTERN, and AssignmentPatternElement compares
	 * context.peekOperation() with assignmentPattern.
	 */
	public static final AssignmentPattern assignmentPattern = new AssignmentPattern();
	/**
	 * Checks equality, inequality and constraint operators; forOperator returns EQUALITY for both
	 * groups. It is also the base of the whole Assignment family. That family reuses the
	 * evaluateType below unchanged and overrides resolveEqualityType and the report methods. When
	 * no problem is found, evaluate yields LOGIC_VARIABLE.
	 */
	private static class Equality extends SOperation {

		/**
		 * Categories an operand may have in an equality. If either operand's category is missing
		 * from this set, e.g. UNKNOWN, SET or CONSTRAINT, resolveEqualityType reports an undefined
		 * operator and returns ILLEGAL before any pairwise rule runs. Adding a category here sends
		 * it into checkOperandTypes, which then needs a rule for it.
		 */
		public static final EnumSet<SDataTypeCategory> comparableCategories = EnumSet.of(SDataTypeCategory.NUMERIC, SDataTypeCategory.SHORTREAL,
				SDataTypeCategory.REAL, SDataTypeCategory.LITERAL_STRING, SDataTypeCategory.STRING, SDataTypeCategory.EVENT,
				SDataTypeCategory.COVERGROUP, SDataTypeCategory.CLASS, SDataTypeCategory.MODPORT, SDataTypeCategory.INTERFACE,
				SDataTypeCategory.GENERIC_INTERFACE, SDataTypeCategory.NULL, SDataTypeCategory.CHANDLE, SDataTypeCategory.NEW,
				SDataTypeCategory.ENUM, SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED, SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED,
				SDataTypeCategory.ASSOCIATIVE_ARRAY, SDataTypeCategory.DYNAMIC_ARRAY, SDataTypeCategory.QUEUE,
				SDataTypeCategory.STRUCT_PACKED, SDataTypeCategory.STRUCT_UNPACKED, SDataTypeCategory.UNION_PACKED,
				SDataTypeCategory.UNION_UNPACKED);


		/**
		 * Calls resolveEqualityType through dynamic dispatch, so for an Assignment the same method
		 * first applies every assignment rule. Only when that finds nothing does it add the
		 * separate enum auto-cast warning. It then still returns null, so the warning never makes
		 * the operation illegal.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean errorMode, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext sContext) {
			ISDataType type = resolveEqualityType(config, errorMode, false, opInfo, operands, sContext);
			if (type != null) {
				return type;
			}
			// A null from resolveEqualityType implies its two-operand test passed, so reading
			// indexes 0 and 1 here cannot go out of range.
			ISDataAbstract op0 = operands.get(0);
			ISDataAbstract op1 = operands.get(1);
			ISDataType dataType0 = SDataUtils.getDataType(op0);
			ISDataType dataType1 = SDataUtils.getDataType(op1);
			// Comparing an enum against a value of a different enum type triggers an implicit cast warning
			if (errorMode && dataType0 instanceof SDataType && ((SDataType) dataType0).isEnum()) {
				// The right-hand enum is taken from the right operand's type when that type is an
				// enum. Otherwise it comes from the enclosing RfStruct of an enum literal reached
				// through getEnumLiteral. Example: comparing a color_t variable with a literal
				// declared in a shape_t enum finds shape_t through the literal, even when the
				// literal's data type is not marked as enum.
				SDataVariable elementVar = SDataUtils.getVariable(op0);
				// Declaration assignments of the enum variable itself are skipped, as
				// isEnumDeclarationAssign decides for this operator.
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
					if (exprEnumNamed == null && (new_value instanceof RfField)) {
						if (((RfField) new_value).isEnumElement()) {
							exprEnumNamed = (IRfNamedElement) ((RfField) new_value).getEnclosingScope();
						}
					}
					// Builds the names used in the message. A typedef alias prints quoted, e.g.
					// 'color_t'. An anonymous enum has no alias, so the variable name is used
					// instead, as in of 'x'. A full message then reads: Auto-cast from enum type
					// of 'x' to enum type 'shape_t'.
					if (exprEnumNamed != null && !exprEnumNamed.equals(dataType0.getType())) {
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
						// Severity 2, the same value addWarning passes. The null map attaches no
						// element path.
						addSeverityMessage(config, errorMode, 2, opInfo, "IMPLICIT_ENUM_CAST: Auto-cast from enum type {0} to enum type {1}", null, targetEnum, exprEnum);
					}
				}
			}
			return null;
		}

		/**
		 * Shared core of equality and assignment typing. The order is: exactly two operands,
		 * checkTypeReference for type references and undefined operands, the category whitelist,
		 * the matching-types rules, then checkOperandTypes in both directions. It returns null
		 * when the pair is accepted. Assignment and its subclasses call this through super and add
		 * their own rules after it, so a change here affects every assignment, port connection,
		 * argument and return.
		 */
		public ISDataType resolveEqualityType(ConfigInfo config, boolean errorMode, boolean allowNonConstantOperand, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext sContext) {
			if (operands.size() != 2) {
				return SDataAbstracts.ILLEGAL;
			}
			// Type references used as values, void calls and operands that are already undefined
			// end here. The category rules below therefore only see real values.
			ISDataType type = checkTypeReference(config, errorMode, opInfo, operands, sContext);
			if (type != null) {
				return type;
			}
			ISDataAbstract op0 = operands.get(0);
			ISDataAbstract op1 = operands.get(1);
			ISDataType dataType0 = SDataUtils.getDataType(op0);
			ISDataType dataType1 = SDataUtils.getDataType(op1);
			// The categories drive every rule below. dataType0 and dataType1 are only used for
			// type identity, signedness and the names in messages.
			SDataTypeCategory cat0 = SDataAbstracts.getOperandCategory(op0);
			SDataTypeCategory cat1 = SDataAbstracts.getOperandCategory(op1);
			// Without a context the text stays empty, and createElementPathMap then returns null,
			// so the report carries no element path attribute.
			String leftOperandWidthCheckString = "";
			if (sContext != null) {
				leftOperandWidthCheckString = sContext.getWidthCheckText();
			}
			// Every path out of this labelled block either returns or breaks to the
			// undefined-operator report below it. The break is only taken when a category is
			// outside comparableCategories.
			validate:
			{
				if (!(comparableCategories.contains(cat0) && comparableCategories.contains(cat1))) {
					break validate;
				}
				// Matching types apply stricter rules to two NUMERIC operands. When the first has
				// a type element, both must resolve to the same one, and they must agree on
				// signedness. For example, int against int unsigned differ only in sign and still
				// return ILLEGAL. This step adds no message of its own.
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
				// checkOperandTypes is keyed on its first operand's category, so it runs once as
				// given and once with the operands swapped (op2AsOp1 true). The swapped pass lets
				// a rule written for, say, a CLASS first operand also catch a class on the right.
				// The first non-null result wins, so a problem found on the first pass is reported
				// once.
				ISDataType signType = checkOperandTypes(config, errorMode, opInfo, op0, cat0, null, op1, cat1, null, false, sContext);
				if (signType != null) {
					return signType;
				}
				signType = checkOperandTypes(config, errorMode, opInfo, op1, cat1, null, op0, cat0, null, true, sContext);
				if (signType != null) {
					return signType;
				}
				// Both passes accepted the pair.
				return null;
			}
			reportUndefinedOperator(config, errorMode, opInfo, op0, dataType0, op1, dataType1, false, leftOperandWidthCheckString);
			return SDataAbstracts.ILLEGAL;
		}

	


		/**
		 * Chooses the extra reason text in undefined-operator and illegal-assignment messages.
		 * AssignmentPatternElement.getIllegalAssignmentMessage switches on ordinal() values 1, 3
		 * and 4, which are PACKED_UNPACKED, ARRAYS and CLASSES in the current order. Inserting or
		 * reordering constants therefore changes the text it picks.
		 */
		protected enum UndefinedOperatorMessageInfoKind{
			NO_EXTRA_INFO,
			PACKED_UNPACKED, //  it must be a packed
			SIGN_STATE,		// the 1st and the 2nd operands differs in sign / state 
			ARRAYS,			// the 1st and the 2nd operands are arrays with different dimensions / size list / element type
			CLASSES,
			INTERFACE,
			GENERIC_INTERFACE
		}
		
		/**
		 * Decides whether the first operand can receive, or be compared with, the second. It
		 * returns null when accepted and ILLEGAL or NON_STANDARD otherwise. Rules run in order:
		 * both packed, unpacked or associative arrays, modport and interface pairs, equal
		 * categories, associative and dynamic arrays, then per-category whitelists for the first
		 * operand. parent1 and parent2 supply the variable element when an operand is only an
		 * element type. op2AsOp1 is true on the swapped pass, where several rules are skipped.
		 * Recursive calls pass isReporting false and report once at their own level.
		 */
		protected ISDataType checkOperandTypes(ConfigInfo configInfo,
				boolean isReporting, OperatorInfo operatorInfo,
				ISDataAbstract op1DataType, SDataTypeCategory op1DataTypeCat,
				IRfNamedElement parent1,
				ISDataAbstract op2DataType, SDataTypeCategory op2DataTypeCat,
				IRfNamedElement parent2, boolean op2AsOp1, SContext context) {
			
			// The types come from the operand data; the categories passed in decide which rules
			// apply.
			ISDataType op1Type = SDataUtils.getDataType(op1DataType);
			ISDataType op2Type = SDataUtils.getDataType(op2DataType);
			ISDataType childOp1DataType, childOp2DataType;
			
			// both operands are packed
			if (op1Type.isPacked() && op2Type.isPacked()){
				// With output direction the data flows out of the second operand, so the target
				// variable is taken from it instead of from the first.
				IRfNamedElement op1Variable = !operatorInfo.hasOutputDirection() ? 
						SDataUtils.getVariableElement(op1DataType) : SDataUtils.getVariableElement(op2DataType);
				
				if ( ! ((this instanceof SOperation.Association) || SOperation.Assignment.isDeclarationArgument(operatorInfo, op1Variable) || (this instanceof SOperation.AssignmentPatternElement)) ) {
					return null;
				}
				IRfNamedElement op2Variable = !operatorInfo.hasOutputDirection() ? SDataUtils.getVariableElement(op2DataType) : SDataUtils.getVariableElement(op1DataType);
				
				// The state and sign comparison runs under matching types. It also runs when, on
				// the unswapped pass, the target is a ref field connected to another field.
				if (operatorInfo.isMatchingTypes()
						// if inout port connection , if 1'b1 Z Z should be reported
						|| (!op2AsOp1 && (op1Variable instanceof RfField && ((RfField)op1Variable).isRef())) && (op2Variable instanceof RfField)) {
					childOp1DataType = op1Type.getCachedListBaseElementType();
					childOp2DataType = op2Type.getCachedListBaseElementType();
				
					// Four-state is judged on the list base element type when one exists and is
					// defined, and otherwise on the operand's own type. A packed array of logic
					// therefore counts as four-state through its element.
					boolean op1IsFourState = 
							RfBitVectorScalarType.isFourState(childOp1DataType != null && SDataUtils.getUndefinedDataType(childOp1DataType) == null 
									? childOp1DataType.getType() : op1Type.getType());
					boolean op2IsFourState = 
							RfBitVectorScalarType.isFourState(childOp2DataType != null && SDataUtils.getUndefinedDataType(childOp2DataType) == null 
									? childOp2DataType.getType() : op2Type.getType());
					boolean hasUndefErrors = false;
					
					// Exactly one side is four-state. The indexes feed the SIGN_STATE choice of
					// the Association templates, where 2 reads 2-state and 3 reads 4-state. For
					// example, a logic first operand and a bit second operand pass 3 and 2. Both
					// the state problem and the sign problem may be reported before ILLEGAL is
					// returned.
					if (op1IsFourState ^ op2IsFourState){
						reportUndefinedOperatorKind(
								configInfo, isReporting, UndefinedOperatorMessageInfoKind.SIGN_STATE,
								operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1, 
								context != null ? context.getWidthCheckText() : "",
								op1IsFourState ? 3 : 2, op1IsFourState ? 2 : 3);
						hasUndefErrors = true;
					}
					// The same check for signedness. In the first choice of the SIGN_STATE
					// template, index 0 reads signed and 1 reads unsigned.
					if (op1Type.isSigned() ^ op2Type.isSigned()){
						reportUndefinedOperatorKind(
								configInfo, isReporting, UndefinedOperatorMessageInfoKind.SIGN_STATE,
								operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
								context != null ? context.getWidthCheckText() : "",
								op1Type.isSigned() ? 0 : 1,
										op1Type.isSigned() ? 1 : 0);
						hasUndefErrors = true;
					}
					if (hasUndefErrors){
						return SDataAbstracts.ILLEGAL;
					}
				}
				return null;
			}
			
			// From here on, the first operand is an unpacked array (fixed-size, dynamic or queue)
			// or an associative array, and its element type drives the array rules.
			boolean op1IsArray =  (op1DataTypeCat == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED || op1DataTypeCat == SDataTypeCategory.DYNAMIC_ARRAY || op1DataTypeCat == SDataTypeCategory.QUEUE);
			boolean op1IsAssocArray = (op1DataTypeCat == SDataTypeCategory.ASSOCIATIVE_ARRAY);
			if (op1IsArray || op1IsAssocArray) {
				
				// Element type of the first array. The packed, element, enum and modport rules
				// below all reuse it.
				childOp1DataType = op1Type.getCachedListBaseElementType();

				// check packed arrays
				if (op2Type.isPacked()) {
					// Against a packed second operand, the array's element type must be an
					// SDataType whose getPacked() is 2. Anything else is reported as
					// PACKED_UNPACKED with index 1 for the first operand. A match ends the whole
					// check as accepted.
					if (!(childOp1DataType instanceof SDataType) || ((SDataType)childOp1DataType).getPacked() != 2) {
						reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.PACKED_UNPACKED, 
								operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
								context != null ? context.getWidthCheckText() : "", 1, 0);
						return SDataAbstracts.ILLEGAL;
					}
					return null;
				}
				
				// fix size array against NULL
				if (op1DataTypeCat == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED && op2DataTypeCat == SDataTypeCategory.NULL) {
					// A fixed-size unpacked array cannot take null or the empty queue, and the
					// empty queue cannot take a fixed-size array. Index 2 selects 'unpacked
					// dimensions' in the ARRAYS wording.
					reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
							operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "", 2, 2);
					return SDataAbstracts.ILLEGAL;
				}
				
				// fix size array against empty queue
				if (op1DataTypeCat == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED && op2Type == STransformer.EMPTY_QUEUE) {
					reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
							operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "", 2, 2);
					return SDataAbstracts.ILLEGAL;
				}
				
				// empty queue against fix size array 
				if (op1Type == STransformer.EMPTY_QUEUE && op2DataTypeCat == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED) {
					reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
							operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "", 2, 2);
					return SDataAbstracts.ILLEGAL;
				}				
	
				// check between two unpacked arrays
				boolean op2IsArray =  (op2DataTypeCat == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED || op2DataTypeCat == SDataTypeCategory.DYNAMIC_ARRAY || op2DataTypeCat == SDataTypeCategory.QUEUE);
				boolean op2IsAssocArray =  (op2DataTypeCat == SDataTypeCategory.ASSOCIATIVE_ARRAY);
				boolean eitherUsesEmptyQueue = (op1Type == STransformer.EMPTY_QUEUE || op2Type == STransformer.EMPTY_QUEUE);
				// Array-to-array checks run only on the unswapped pass and only when neither side
				// is the empty queue, which has no dimensions to compare. Associative arrays are
				// compared here only with other associative arrays.
				if (!eitherUsesEmptyQueue && !op2AsOp1 && (op2IsArray || op1IsAssocArray && op2IsAssocArray)) {
					// check fixed array between fixed size arrays 
					if (op1Type.getNofUnpackedDimensions() != op2Type.getNofUnpackedDimensions()) {
						// it is a fixed size array '='
						reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
								operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
								context != null ? context.getWidthCheckText() : "", 2, 2);
						return SDataAbstracts.ILLEGAL;
					}
					
					// Element types are compared by recursive calls with reporting off, in both
					// orders, as resolveEqualityType does. An incompatible pair is reported once
					// here as ARRAYS with index 3 ('element types'), and the inner marker is
					// returned.
					childOp2DataType = op2Type.getCachedListBaseElementType();
					SDataTypeCategory childOp1DataTypeCat = SDataAbstracts.getOperandCategory(childOp1DataType);
					SDataTypeCategory childOp2DataTypeCat = SDataAbstracts.getOperandCategory(childOp2DataType);

					if (childOp1DataTypeCat != SDataTypeCategory.UNKNOWN && childOp2DataTypeCat != SDataTypeCategory.UNKNOWN) {
						
						// Recursive calls only see element types, which carry no variable. The
						// outer operands' elements are passed down so rules that look at ports or
						// arguments can still find them.
						if (parent1 == null) {
							parent1 = SDataUtils.getVariableElement(op1DataType);
						}
						
						if (parent2 == null) {
							parent2 = SDataUtils.getVariableElement(op2DataType);
						}
						
						ISDataType dt;
	
						// Reporting is off inside, so one outer message describes the failure with
						// the array types.
						if ((dt = checkOperandTypes(configInfo, false, operatorInfo, childOp1DataType, childOp1DataTypeCat, parent1, childOp2DataType, childOp2DataTypeCat, parent2, false, context)) != null) {
							reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
									operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
									context != null ? context.getWidthCheckText() : "", 3, 3);
							return dt;
						}
						
						if ((dt = checkOperandTypes(configInfo, false, operatorInfo, childOp2DataType, childOp2DataTypeCat, parent2, childOp1DataType, childOp1DataTypeCat, parent1, true, context)) != null) {
							reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
									operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
									context != null ? context.getWidthCheckText() : "", 3, 3);
							
							return dt;
						}
						
						// Enum elements must belong to the same enum. An array of one enum type
						// does not match an array of another enum or of a non-enum type.
						IRfNamedElement firstEnum = childOp1DataType != null ? childOp1DataType.getType() : null; 
						IRfNamedElement secondEnum = childOp2DataType != null ? childOp2DataType.getType() : null;
						
						// The first element type decides here; a non-enum first element skips this
						// rule.
						if (firstEnum instanceof RfStruct && ((RfStruct)firstEnum).isEnum()  && !firstEnum.equals(secondEnum)) {
							reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
									operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
									context != null ? context.getWidthCheckText() : "", 3, 3);
							
							return SDataAbstracts.ILLEGAL;
							
						}
						
						// What follows compares evaluated sizes, which needs elaboration data from
						// the width-check context. Without that context, or for a generated right
						// operand such as a ternary, concatenation or non-standard assignment
						// pattern, only the type checks after this block run.
						IHidObject lhE = operatorInfo.getOperator().getLHValue();
						
						IRfNamedElement scope = operatorInfo.getScope();
						// if it is a port connection, the scope of the second operand is the parent of this instance
						IRfNamedElement secondOperandScope = scope;
						// For port connections and parameter values, the scope is the instance,
						// but the connected expression is written in the instance's parent. The
						// right side is therefore evaluated in the enclosing scope.
						if (((this instanceof PortConnection) || (this instanceof ParameterValue)) &&
								(scope instanceof IRfInstanceElement)) {
							secondOperandScope = (IRfNamedElement) scope.getEnclosingScope();
						}
						
						IHidObject rhE = operatorInfo.getOperator().getFirstRHValue();

						//exclude auto generated operators for conditional ternary operators, non standard assignment patterns,...
						if (context != null 
								&& context.getWidthCheckContext() != null 
								&& (! (rhE instanceof RfHidOperator) 
										|| (! ((RfHidOperator)rhE).isConcatOrAssignPatternOperator() 
												&& ! ((RfHidOperator)rhE).isNonStandardAssignmentPattern()
												&& ! ((RfHidOperator)rhE).isConditionalTernary())
										)) {
							
							
							// The width-check context supplies the element paths, evaluators and
							// manager for both sides.
							ELWidthCheckContext widthCheckContext = context.getWidthCheckContext();
							
							ElementPath firstPrefix = widthCheckContext.getPath(true);
							ElementPath secondPrefix = widthCheckContext.getPath(false);
							
							// Each side gets its own guardian and evaluator, bound to its scope
							// and to its element path prefix: getPath(true) for the first side and
							// getPath(false) for the second.
							IHidEvaluationGuardian lhGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.TYPE_MATCHING, 
									scope, firstPrefix, 
									true, widthCheckContext.getManager());
							IHidEvaluationGuardian rhGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.TYPE_MATCHING, 
									secondOperandScope, secondPrefix, 
									true, widthCheckContext.getManager());
							
							// For port connections and parameter values the left evaluator is
							// requested with the flag set.
							IHidEvaluator lhEvaluator = widthCheckContext.getEvaluator(scope, ((this instanceof PortConnection) || (this instanceof ParameterValue)));
							
							IHidEvaluator rhEvaluator = widthCheckContext.getEvaluator(secondOperandScope, false);
							
							// Plain references and accesses are re-evaluated with a types resolver
							// built on the last value container, so the declared type rather than
							// a runtime value decides the width. On the left, the design element
							// is used in place of an RfInstance scope when one is available.
							if (lhE instanceof RfHid || lhE instanceof RfHidAccess){
								lhEvaluator = 
									RfTypesResolver.forValues(
										(scope instanceof RfInstance && widthCheckContext.getDesignElement() != null)?
												widthCheckContext.getDesignElement(): scope, 
												lhEvaluator.getLastValueContainer(), 
												firstPrefix, widthCheckContext.getManager(),0);
							}
							
							if (rhE instanceof RfHid || rhE instanceof RfHidAccess){
								rhEvaluator = 
										RfTypesResolver.forValues((secondOperandScope), 
												rhEvaluator.getLastValueContainer(), 
												secondPrefix, widthCheckContext.getManager(),0);
							}
							
							// The packed comparison is the default. It is skipped only when the
							// size comparison below produces two known widths.
							boolean checkPacked = true;
							
							// if it is a dynamic array filled nonstandard with a fix size equal array 
							if (op1IsArray && op2IsArray && 
									(op1Type.hasOnlyFixedSizeDimensions() || !HidUtils.isHid(lhE)) && 
									(op2Type.hasOnlyFixedSizeDimensions() || !HidUtils.isHid(rhE))){
								
								// Two arrays of fixed shape, or operands that are not plain
								// references, are compared by total evaluated size. For example, a
								// 4-element and an 8-element int array give different widths and
								// report 'dimensions' with index 0.
								checkPacked = false;
								IELParamValue lhERec = XUtils.getSelectProxy(
										ELUtils.evaluateHidObjectForSize(lhE, lhEvaluator, scope, lhGuardian));

								// -2 marks an empty evaluation. When either width is negative, the
								// size comparison is dropped and checkPacked is set back, so the
								// packed element comparison runs instead.
								int lhWidth = ELUtils.isEmptyParamValue(lhERec) ? -2 : lhERec.getNumber().width();
								IELParamValue rhERec = XUtils.getSelectProxy(
										ELUtils.evaluateHidObjectForSize(rhE, rhEvaluator, secondOperandScope, rhGuardian));
								
								int rhWidth = ELUtils.isEmptyParamValue(rhERec) ? -2 : rhERec.getNumber().width();

								if (!DVTNumber.isNegative(lhWidth) && !DVTNumber.isNegative(rhWidth)) {
									if (lhWidth != rhWidth) {
										reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
												operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
												context != null ? context.getWidthCheckText() : "", 0, 0);
										return SDataAbstracts.ILLEGAL;
									}

								} else {
									checkPacked = true;
								}
								
							}
							
							// Compares the element bit-vector widths when the size comparison did
							// not settle the question.
							if (checkPacked){
								
								// apply the accesses of the hierarchical references to the evaluators
								HidAccess lhParentAccess = lhE instanceof RfHid ? ((RfHid) lhE).getParentAccess() : null;
								if (lhParentAccess instanceof RfHidAccess){
									((RfTypesResolver) lhEvaluator).resolveAccess((RfHidAccess) lhParentAccess);
								} else if (lhE instanceof RfHidAccess){
									((RfTypesResolver) lhEvaluator).resolveAccess((RfHidAccess) lhE);
								}
								
								HidAccess rhParentAccess = rhE instanceof RfHid ? ((RfHid) rhE).getParentAccess() : null;
								if (rhParentAccess instanceof RfHidAccess){
									((RfTypesResolver) rhEvaluator).resolveAccess((RfHidAccess) rhParentAccess);
								} else if (rhE instanceof RfHidAccess){
									((RfTypesResolver) rhEvaluator).resolveAccess((RfHidAccess) rhE);
								}
								
								//if there are logical or bit vector types, we need to check for errors
								ISDataType baseOp1DataType = op1Type.getCachedListBaseElementType();
								ISDataType baseOp2DataType = op2Type.getCachedListBaseElementType();
								
								// Only element types that are packed or real have a bit-vector
								// width to compare. If either side has none, this step is skipped.
								boolean isLogicBitVectorType = baseOp1DataType == null ? false :
									baseOp1DataType.isPacked() || baseOp1DataType.getType() instanceof RfRealScalarType;
								
								isLogicBitVectorType &= baseOp2DataType == null ? false :
									baseOp2DataType.isPacked() || baseOp2DataType.getType() instanceof RfRealScalarType;
								
								if (isLogicBitVectorType){
								
									// The types with their unpacked dimensions removed, so each
									// bit-vector context describes one element.
									DataType operand1DataType = (DataType) op1Type.getCachedListNoUnpackedDimensionDataType();
									DataType operand2DataType = (DataType) op2Type.getCachedListNoUnpackedDimensionDataType();
									
									//since lhs may have an assign pattern or concat value, we need this swap
									DataType firstType = operatorInfo.hasOutputDirection() ? operand2DataType : operand1DataType;
									DataType secondType = operatorInfo.hasOutputDirection() ? operand1DataType : operand2DataType;
									// With output direction, the first type is taken from the
									// second operand, because a concatenation or assignment
									// pattern target has no single declared type. The evaluators
									// themselves are not swapped.
									BitVectorContext firstResult = firstType.getBitVectorContext(lhEvaluator, lhGuardian, scope);
									int lhWidth = firstResult != null ? firstResult.getWidth(): -2;
										
									BitVectorContext secondResult = secondType.getBitVectorContext(rhEvaluator, rhGuardian, secondOperandScope);
									int rhWidth = secondResult != null ? secondResult.getWidth(): -2;
									
									// Element widths must match. For example, bit [7:0] a[4]
									// against bit [3:0] b[4] gives 8 against 4 and reports 'packed
									// dimensions' with index 1. A negative width means the width
									// is unknown, and the pair passes this step.
									if (!DVTNumber.isNegative(lhWidth) && !DVTNumber.isNegative(rhWidth)) {
										if (lhWidth != rhWidth) {
											reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
												operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
												context != null ? context.getWidthCheckText() : "", 1, 1);
											return SDataAbstracts.ILLEGAL;
										} 
									}
								}
							}
						}
								
						// The sign and state checks on elements come after the width checks. Both
						// problems may be reported before ILLEGAL is returned.
						if (childOp1DataType != null && childOp2DataType != null) {
							boolean hasUndefErrors = false;
							
							// Only associations check the state of elements, and only for a ref
							// target bound to a field. They use index 5, '2-state/4-state element
							// types'. Undefined element types are skipped so no follow-on message
							// appears.
							if (this instanceof SOperation.Association && 
									SDataUtils.getUndefinedDataType(childOp1DataType) == null && 
									SDataUtils.getUndefinedDataType(childOp2DataType) == null) {
								
								IRfNamedElement lv1 = !operatorInfo.hasOutputDirection() ? 
										SDataUtils.getVariableElement(op1DataType) : SDataUtils.getVariableElement(op2DataType);
										
								IRfNamedElement lv2 = !operatorInfo.hasOutputDirection() ? 
										SDataUtils.getVariableElement(op2DataType) : SDataUtils.getVariableElement(op1DataType);
										
								// if inout port connection , if 1'b1 Z Z should be reported
								if (	((lv1 instanceof RfField) && ((RfField)lv1).isRef()) && (lv2 instanceof RfField)) {
									if (RfBitVectorScalarType.isFourState(childOp1DataType.getType()) ^
											RfBitVectorScalarType.isFourState(childOp2DataType.getType())){
										reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
												operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
												context != null ? context.getWidthCheckText() : "", 5, 5);
										hasUndefErrors = true;
									}
								}
							}
							
							// Element signedness must agree in every context. Index 4 reads
							// 'element type signing'.
							if (childOp1DataType.isSigned() ^ childOp2DataType.isSigned()) {
								reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
										operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
										context != null ? context.getWidthCheckText() : "", 4, 4);
								hasUndefErrors = true;
							}
							
							if (hasUndefErrors){
								return SDataAbstracts.ILLEGAL;
							}
						}
					}
				}
				
				
				// Target variable for the rule below, swapped under output direction as in the
				// packed case.
				IRfNamedElement lv1 = !operatorInfo.hasOutputDirection() ? 
						SDataUtils.getVariableElement(op1DataType) : SDataUtils.getVariableElement(op2DataType);

				// check if a fix size array or an unpacked array of fix arrays
				if (!op2AsOp1 && (op2IsArray || op2IsAssocArray) &&
						(op1DataTypeCat != op2DataTypeCat) &&
						(this instanceof SOperation.Association || SOperation.Assignment.isDeclarationArgument(operatorInfo, lv1))) {
					// it is a fixed size array '='
					
					IRfNamedElement lv2 = !operatorInfo.hasOutputDirection() ? SDataUtils.getVariableElement(op2DataType) : SDataUtils.getVariableElement(op1DataType);
					// inout ports
					if (	((lv1 instanceof RfField) && ((RfField)lv1).isRef()) && (lv2 instanceof RfField)) {
						// Arrays of different array categories, e.g. a queue passed to a
						// fixed-size array, are rejected only when a ref target is bound to a
						// field in an association or declaration argument. Other combinations go
						// on to the category rules.
						reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
								operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
								context != null ? context.getWidthCheckText() : "", 0, 0);
						return SDataAbstracts.ILLEGAL;
					}				
				}
				
				// An array against a modport is checked element by element. The array's element
				// type is compared with the modport by recursion, and any failure is reported once
				// using the outer types. A passing element ends the whole check as accepted.
				if (!op2AsOp1 && op2DataTypeCat == SDataTypeCategory.MODPORT) {
					// modport contains fixed size arrays
					if (parent1 == null) {
						parent1 = SDataUtils.getVariableElement(op1DataType);
					}
					
					ISDataType dt;
					if ((dt = checkOperandTypes(configInfo, false, operatorInfo, childOp1DataType, 
							SDataAbstracts.getOperandCategory(childOp1DataType), parent1, 
							op2DataType, op2DataTypeCat, null, false, context)) != null ) {
						reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
								op1DataType, op1Type, op2DataType, op2Type, op2AsOp1, 
								context != null ? context.getWidthCheckText() : "");
						return dt;
					}
					return null; // no error
				}
			}
			
			// Interface and modport operands are compared by interface, and only on the unswapped
			// pass. Virtual modports are replaced by their origin, and specialized virtual
			// interfaces by their generic element.
			if (!op2AsOp1 && 
					(op1DataTypeCat == SDataTypeCategory.MODPORT || op1DataTypeCat == SDataTypeCategory.INTERFACE) &&
					(op2DataTypeCat == SDataTypeCategory.MODPORT || op2DataTypeCat == SDataTypeCategory.INTERFACE)) {
				IRfNamedElement interface1 = op1Type.getType();
				if (op1DataTypeCat == SDataTypeCategory.MODPORT) {
					interface1.getNameAndEnclosing();
				} else {
					op1Type.getName(configInfo.isWidthCheckActive());
				}
				
				if (interface1 instanceof RfVirtualModport) {
					interface1 = ((RfVirtualModport) interface1).getOrigin();
				}
				
				if (interface1 instanceof RfSpecializedVirtualInterface) {
					interface1 = ((RfSpecializedVirtualInterface) interface1).getGenericElement();
				}
				
				IRfNamedElement interface2 = op2Type.getType();
				if (op2DataTypeCat == SDataTypeCategory.MODPORT) {
					interface2.getNameAndEnclosing();

				} else {
					op2Type.getName(configInfo.isWidthCheckActive());
				}
				
				if (interface2 instanceof RfVirtualModport) {
					interface2 = ((RfVirtualModport) interface2).getOrigin();
				}
				
				if (interface2 instanceof RfSpecializedVirtualInterface) {
					interface2 = ((RfSpecializedVirtualInterface) interface2).getGenericElement();
				}
				
				// When one side is a modport and the other an interface, the modport is replaced
				// by its enclosing interface, so both sides name interfaces.
				if (op1DataTypeCat != op2DataTypeCat) {
					if (op1DataTypeCat == SDataTypeCategory.MODPORT) {
						interface1 = ((RfModport)interface1).getEnclosingScope();
					} else {
						interface2 = ((RfModport)interface2).getEnclosingScope();
					}
				}
				
				// The variable element falls back to the parent passed down by a recursive call.
				boolean identical = false;
				IRfNamedElement lv1 = SDataUtils.getVariableElement(op1DataType);
				if (lv1 == null && parent1 != null) {
					lv1 = parent1;
				}
				
				IRfNamedElement lv2 = SDataUtils.getVariableElement(op2DataType);
				if (lv2 == null && parent2 != null) {
					lv2 = parent2;
				}

				// If one of the interface is a port
				if ((lv1 instanceof IRfFieldElement && !(lv1 instanceof IRfInstanceElement)) ||
						(lv2 instanceof IRfFieldElement && !(lv2 instanceof IRfInstanceElement))) {
					
					// When either side is a port field rather than an instance, the interfaces are
					// compared by name only, so separately resolved elements of one interface
					// still match. Local references must be the very same element.
					IRfNamedElement interface1EnclosedScope = interface1 instanceof RfModport ?
							((RfModport)interface1).getEnclosingScope() : interface1;
					IRfNamedElement interface2EnclosedScope = interface2 instanceof RfModport ?
							((RfModport)interface2).getEnclosingScope() : interface2;
				
					identical = interface1EnclosedScope.getName().equals(interface2EnclosedScope.getName()); 
				} else {
					// local modport
					identical = interface1.equals(interface2);
				}
				
				// A mismatch is reported with the plain template and the pair is ILLEGAL.
				if (!identical) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				return null; // no error
			}
			
			// Equal categories are accepted, with one exception: unpacked structs and unions on
			// the unswapped pass must be the very same type element. Two different unpacked struct
			// typedefs with identical members are rejected.
			if (op1DataTypeCat == op2DataTypeCat) {
				if (!op2AsOp1 && 
						(op1DataTypeCat == SDataTypeCategory.STRUCT_UNPACKED || op1DataTypeCat == SDataTypeCategory.UNION_UNPACKED) && !op1Type.getType().equals(op2Type.getType())) {
					// unpacked structs and unions must have the same type
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				return null; // no error
			}
			
			// An associative array only accepts another associative array.
			if (op1DataTypeCat == SDataTypeCategory.ASSOCIATIVE_ARRAY && op2DataTypeCat != SDataTypeCategory.ASSOCIATIVE_ARRAY) {
				reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
						op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
						context != null ? context.getWidthCheckText() : "");
				return SDataAbstracts.ILLEGAL;
			}
			
			// A dynamic array accepts new, a queue or a fixed-size unpacked array. null is allowed
			// as non-standard, and anything else is illegal.
			if (op1DataTypeCat == SDataTypeCategory.DYNAMIC_ARRAY &&
					op2DataTypeCat != SDataTypeCategory.NEW && op2DataTypeCat != SDataTypeCategory.QUEUE && op2DataTypeCat != SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED) {
				if (op2DataTypeCat == SDataTypeCategory.NULL) {
					addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
							RfSemanticError.NON_STANDARD_DYNAMIC_ARRAY_NULL_OPERATION, null,
							operatorInfo.getOperator().getOperatorText(),
							op1Type.getName(configInfo.isWidthCheckActive()));
							
					return SDataAbstracts.NON_STANDARD;
				} else {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
			}
			
			// On the swapped pass a dynamic array on the right is accepted, so the per-category
			// rules for the other operand are not applied against it.
			if (op2DataTypeCat == SDataTypeCategory.DYNAMIC_ARRAY && op2AsOp1) {
				return null; //op2AsOp1 ? new dynamic[] = <queue>; is allowed/supported
			}
			
			// for numeric op1 there are several possibilities: let's see
			if (op1DataTypeCat != SDataTypeCategory.NUMERIC && op1DataTypeCat != SDataTypeCategory.REAL && op1DataTypeCat != SDataTypeCategory.SHORTREAL ||
					op2DataTypeCat != SDataTypeCategory.NULL) {
				// unless op1 is numeric or real and op2 is null
				if (op1DataTypeCat == SDataTypeCategory.NUMERIC && op2DataTypeCat == SDataTypeCategory.STRING) {
					// Per-category rules for the first operand follow. The else branch further
					// down handles one pair only: a numeric, real or shortreal first operand with
					// null, which is non-standard. Here an integral value paired with a string is
					// non-standard too. Inside an assignment pattern the message names the key or
					// the value instead of the operand position.
					if ((this instanceof SOperation.AssignmentPatternElement)) {
						switch (operatorInfo.getAssignmentPatternElementCheckKind()) {
						case KEY:
							addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
									RfSemanticError.NON_STANDARD_STRING_OPERATION, null, "key", op2Type,
									context != null ? context.getWidthCheckText() : "");
							break;
						case VALUE:
							addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
									RfSemanticError.NON_STANDARD_STRING_OPERATION, null, "value", op2Type,
									context != null ? context.getWidthCheckText() : "");
							break;
						default:
							addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
									RfSemanticError.NON_STANDARD_STRING_OPERATION, null, 
									(op2AsOp1?"second":"first") + " operand",
									op1Type, context != null ? context.getWidthCheckText() : "");
						}
					} else {
						addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_STRING_OPERATION, null, 
								(op2AsOp1?"second":"first") + " operand",
								op1Type, context != null ? context.getWidthCheckText() : "");
					}
					
					return SDataAbstracts.NON_STANDARD;
				}
				
				// op1 numeric, op2 not shortreal, not enum, not real, not event, not a literal string, not a packed array, union or struct
				if (op1DataTypeCat == SDataTypeCategory.NUMERIC &&
						op2DataTypeCat != SDataTypeCategory.SHORTREAL &&
						op2DataTypeCat != SDataTypeCategory.ENUM &&
						op2DataTypeCat != SDataTypeCategory.REAL &&
						op2DataTypeCat != SDataTypeCategory.EVENT &&
						op2DataTypeCat != SDataTypeCategory.LITERAL_STRING &&
						op2DataTypeCat != SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED &&
						op2DataTypeCat != SDataTypeCategory.UNION_PACKED &&
						op2DataTypeCat != SDataTypeCategory.STRUCT_PACKED) {
					// Numeric first operands accept only numeric-like partners; a NUMERIC partner
					// was already accepted by the equal-category rule. A numeric operand against,
					// for example, a class handle or a chandle ends here as ILLEGAL.
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				// Enum first operands accept numeric, real, literal strings, packed aggregates and
				// null.
				if (op1DataTypeCat == SDataTypeCategory.ENUM &&
						op2DataTypeCat != SDataTypeCategory.NUMERIC &&
						op2DataTypeCat != SDataTypeCategory.SHORTREAL &&
						op2DataTypeCat != SDataTypeCategory.REAL &&
						op2DataTypeCat != SDataTypeCategory.LITERAL_STRING &&
						op2DataTypeCat != SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED &&
						op2DataTypeCat != SDataTypeCategory.UNION_PACKED &&
						op2DataTypeCat != SDataTypeCategory.STRUCT_PACKED &&
						op2DataTypeCat != SDataTypeCategory.NULL) {
					// enum & string
					
					if (op2DataTypeCat == SDataTypeCategory.STRING && context != null &&
							!(context.operation instanceof Assignment)) {
						// A string partner of an enum is non-standard unless the context operation
						// is an Assignment. In an Assignment context, or with no context, it falls
						// to the illegal report below.
						if (isReporting && (this instanceof SOperation.AssignmentPatternElement)) {
							switch (operatorInfo.getAssignmentPatternElementCheckKind()) {
							case KEY:
								addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
										RfSemanticError.NON_STANDARD_STRING_OPERATION, null, "association key", op2Type,
										context != null ? context.getWidthCheckText() : "");
								break;
							case VALUE:
								addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
										RfSemanticError.NON_STANDARD_STRING_OPERATION, null, "association value", op2Type,
										context != null ? context.getWidthCheckText() : "");
								break;
							default:
								addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
										RfSemanticError.NON_STANDARD_STRING_OPERATION, null, "first operand",
										op1Type, context != null ? context.getWidthCheckText() : "");
								break;
							}
						} else {
							addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
									RfSemanticError.NON_STANDARD_STRING_OPERATION, null, "first operand",
									op1Type, context != null ? context.getWidthCheckText() : "");
						}
					
						return SDataAbstracts.NON_STANDARD;
					} 
					
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				// Real and shortreal first operands accept the other numeric-like categories,
				// including enums and literal strings.
				if (op1DataTypeCat == SDataTypeCategory.REAL &&
						op2DataTypeCat != SDataTypeCategory.NUMERIC &&
						op2DataTypeCat != SDataTypeCategory.SHORTREAL &&
						op2DataTypeCat != SDataTypeCategory.ENUM &&
						op2DataTypeCat != SDataTypeCategory.LITERAL_STRING &&
						op2DataTypeCat != SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED &&
						op2DataTypeCat != SDataTypeCategory.UNION_PACKED &&
						op2DataTypeCat != SDataTypeCategory.STRUCT_PACKED) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				if (op1DataTypeCat == SDataTypeCategory.SHORTREAL &&
						op2DataTypeCat != SDataTypeCategory.NUMERIC &&
						op2DataTypeCat != SDataTypeCategory.REAL &&
						op2DataTypeCat != SDataTypeCategory.ENUM &&
						op2DataTypeCat != SDataTypeCategory.LITERAL_STRING &&
						op2DataTypeCat != SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED &&
						op2DataTypeCat != SDataTypeCategory.UNION_PACKED &&
						op2DataTypeCat != SDataTypeCategory.STRUCT_PACKED) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				// For an event first operand this rule leaves only null and numeric. The later
				// event rule then rejects numeric as well, so apart from another event, already
				// accepted by equal category, only null passes.
				if (op1DataTypeCat == SDataTypeCategory.EVENT &&
						op2DataTypeCat != SDataTypeCategory.NULL &&
						op2DataTypeCat != SDataTypeCategory.NUMERIC) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}

				// Covergroup and class handles only take new or null. Class-to-class pairs never
				// reach here, because equal categories were accepted earlier and Assignment checks
				// class compatibility itself.
				if (op1DataTypeCat == SDataTypeCategory.COVERGROUP &&
						op2DataTypeCat != SDataTypeCategory.NEW &&
						op2DataTypeCat != SDataTypeCategory.NULL
						) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				if (op1DataTypeCat == SDataTypeCategory.CLASS &&
						op2DataTypeCat != SDataTypeCategory.NULL &&
						op2DataTypeCat != SDataTypeCategory.NEW
						) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				// A chandle takes only null besides another chandle.
				if (op1DataTypeCat == SDataTypeCategory.CHANDLE &&
						op2DataTypeCat != SDataTypeCategory.NULL
						) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
	
				// A string first operand with an integral, packed array or enum partner is
				// non-standard. The message names the position of the non-string operand, which
				// depends on the pass.
				if (op1DataTypeCat == SDataTypeCategory.STRING && 
						(op2DataTypeCat == SDataTypeCategory.NUMERIC || 
								op2DataTypeCat == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED  ||
								op2DataTypeCat == SDataTypeCategory.ENUM ) ) {
					if ((this instanceof SOperation.AssignmentPatternElement)) {
						switch (operatorInfo.getAssignmentPatternElementCheckKind()) {
						case KEY:
							addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
									RfSemanticError.NON_STANDARD_STRING_OPERATION, null, "association key", op2Type,
									context != null ? context.getWidthCheckText() : "");
							break;
						case VALUE:
							addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
									RfSemanticError.NON_STANDARD_STRING_OPERATION, null, "association value", op2Type,
									context != null ? context.getWidthCheckText() : "");
							break;
						default:
							addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
									RfSemanticError.NON_STANDARD_STRING_OPERATION, null, 
									(op2AsOp1?"first":"second") + " operand",
									op2Type, context != null ? context.getWidthCheckText() : "");
						}
					} else {
						addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_STRING_OPERATION, null, 
								(op2AsOp1?"first":"second") + " operand",
								op2Type, context != null ? context.getWidthCheckText() : "");
					}
					return SDataAbstracts.NON_STANDARD;
				}
				
				// string s = new[0];
				if (op1DataTypeCat == SDataTypeCategory.STRING &&
						op2DataTypeCat == SDataTypeCategory.QUEUE && STransformer.EMPTY_QUEUE == op2Type ){
					// A string with the empty queue is non-standard in the returnOperation context
					// and in an assignment. In other operations it falls through, and the general
					// string rule below rejects it.
					if (context != null && context.operation == returnOperation) {
						addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_EMPTY_QUEUE_STRING_RETURN, null);
						return SDataAbstracts.NON_STANDARD;
					} else if (this instanceof Assignment) {

						IRfNamedElement lv1 = !operatorInfo.hasOutputDirection() ? 
								SDataUtils.getVariableElement(op1DataType) : SDataUtils.getVariableElement(op2DataType);
								
						addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_EMPTY_QUEUE_STRING_ASSIGNMENT, null, lv1.getName());
						return SDataAbstracts.NON_STANDARD;
					}

				}
				
				
				// A string paired with a literal string is accepted, except for the one operator
				// type id compared here, which is reported as non-standard.
				if ( op1DataTypeCat == SDataTypeCategory.STRING &&
						(op2DataTypeCat == SDataTypeCategory.LITERAL_STRING) && operatorInfo.getOperator() != null) {
					if (operatorInfo.getOperator().getOperatorType() == 484) {
						addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_STRING_OPERATION, null, 
								(op2AsOp1?"first":"second") + " operand",
								op2Type, context != null ? context.getWidthCheckText() : "");
						return SDataAbstracts.NON_STANDARD;
					}
				}
				
				// Any other string partner apart from literal strings and null is illegal, e.g. a
				// string against a real.
				if (op1DataTypeCat == SDataTypeCategory.STRING &&
						op2DataTypeCat != SDataTypeCategory.LITERAL_STRING && op2DataTypeCat != SDataTypeCategory.NULL) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				// An unpacked struct may take a packed struct only when that SDataType's
				// getPacked() is 2 and both are the same type element. Any other partner is
				// illegal.
				if ( op1DataTypeCat == SDataTypeCategory.STRUCT_UNPACKED &&
						op2DataTypeCat != SDataTypeCategory.STRUCT_UNPACKED) {
					if (op2DataTypeCat == SDataTypeCategory.STRUCT_PACKED && op2Type instanceof SDataType &&
							((SDataType)op2Type).getPacked() == 2) {
						if (!op1Type.getType().equals(op2Type.getType())) {
							reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
									op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
									context != null ? context.getWidthCheckText() : "");
							return SDataAbstracts.ILLEGAL;
						} 
						return null;
					}
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				// Same rule for unions: an unpacked union takes a packed union of the same type
				// element whose getPacked() is 2.
				if ( op1DataTypeCat == SDataTypeCategory.UNION_UNPACKED &&
						op2DataTypeCat != SDataTypeCategory.UNION_UNPACKED) {
					if (op2DataTypeCat == SDataTypeCategory.UNION_PACKED && op2Type instanceof SDataType &&
							((SDataType)op2Type).getPacked() == 2) {
						if (!op1Type.getType().equals(op2Type.getType())) {
							reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
									op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
									context != null ? context.getWidthCheckText() : "");
							return SDataAbstracts.ILLEGAL;
						} else {
							return null;
						}
					} 
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				// Interfaces accept null, generic interfaces and modports. On the swapped pass
				// this is where an interface meets a modport.
				if (op1DataTypeCat == SDataTypeCategory.INTERFACE &&
						op2DataTypeCat != SDataTypeCategory.NULL &&
						op2DataTypeCat != SDataTypeCategory.GENERIC_INTERFACE && 
						op2DataTypeCat != SDataTypeCategory.MODPORT) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
	
				// Generic interfaces accept interfaces, modports and null.
				if (op1DataTypeCat == SDataTypeCategory.GENERIC_INTERFACE &&
						op2DataTypeCat != SDataTypeCategory.INTERFACE && 
						op2DataTypeCat != SDataTypeCategory.MODPORT &&
						op2DataTypeCat != SDataTypeCategory.NULL) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				// Queues accept the three unpacked array kinds; equal categories were accepted
				// earlier.
				if (op1DataTypeCat == SDataTypeCategory.QUEUE &&
						(op2DataTypeCat != SDataTypeCategory.QUEUE 
						&& op2DataTypeCat != SDataTypeCategory.DYNAMIC_ARRAY
						&& op2DataTypeCat != SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED)) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
			
				// Only null and numeric can reach here for an event, so this rejects a numeric
				// partner.
				if (op1DataTypeCat == SDataTypeCategory.EVENT &&
						op2DataTypeCat != SDataTypeCategory.NULL &&
						op2DataTypeCat != SDataTypeCategory.EVENT) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
			} else {
				// if op1 is a numeric or real TYPE and op2 is null TYPE
				
				if ( this instanceof AssignmentPatternElement) {
					// Numeric, real or shortreal with null. Assignment patterns name the key or
					// the value; other contexts quote the operator text and the type.
					switch (operatorInfo.getAssignmentPatternElementCheckKind()) {
					case KEY:
						addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_NUMERIC_NULL_OPERATION_IN_ASSOC, null, "key",
								op1Type.getName(configInfo.isWidthCheckActive()));
						break;
					case VALUE:
						addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_NUMERIC_NULL_OPERATION_IN_ASSOC, null, "value",
								op1Type.getName(configInfo.isWidthCheckActive()));
						break;
					default:
						addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_NUMERIC_NULL_OPERATION, null,
								operatorInfo.getOperator().getOperatorText(),
								op1Type.getName(configInfo.isWidthCheckActive()));
						break;
					}
				} else {
				
					addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
							RfSemanticError.NON_STANDARD_NUMERIC_NULL_OPERATION, null,
							operatorInfo.getOperator().getOperatorText(),
							op1Type.getName(configInfo.isWidthCheckActive()));
				}
				// This pair is not illegal, only non-standard.
				return SDataAbstracts.NON_STANDARD;

			}
			// No rule objected to the pair.
			return null; // no error
		}


    /**
     * Only ARRAYS uses the extended wording. Its {3} choice is filled with the dimension index
     * passed to reportUndefinedOperatorKind, e.g. 2 reads 'unpacked dimensions'. Every other kind
     * uses the plain template, so a SIGN_STATE problem in a plain equality prints no reason. The
     * templates use java.text.MessageFormat pattern syntax, where a doubled single quote prints
     * one quote.
     */
    protected String getMessageTemplate(UndefinedOperatorMessageInfoKind messageInfoKind) {
      String vhdlMsg = "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''";
      String verilogSvMsg = "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}'' "
          + "(arrays have incompatible {3,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|"
          + "3#element types|4#element type signing|5#2-state/4-state element types})";

      switch (messageInfoKind) {
        case ARRAYS:
          return verilogSvMsg;
        case CLASSES:
        case NO_EXTRA_INFO:
        case GENERIC_INTERFACE:
        case INTERFACE:
        case PACKED_UNPACKED:
        case SIGN_STATE:
        default:
          return vhdlMsg;
      }
    }

    /**
     * Reports an undefined operator with extra reason text. actL2RAssociativity is passed on as
     * the reporting flag. When swapArgs is true, both the order of the types and the chosen index
     * flip; for example, indexes (1, 0) then yield 0.
     */
    protected void reportUndefinedOperatorKind(
        ConfigInfo configInfo, boolean actL2RAssociativity, UndefinedOperatorMessageInfoKind messageInfoKind,
        OperatorInfo operatorInfo, ISDataAbstract leftArgValue, ISDataType leftArgType,
        ISDataAbstract rightArgValue, ISDataType rightArgType,
        boolean swapArgs, String widthCheckText, int dimensions1, int dimensions2) {
      ISDataType arg1Type = swapArgs ? rightArgType : leftArgType;
      ISDataType arg2Type = swapArgs ? leftArgType : rightArgType;

      String msgTemplate = getMessageTemplate(messageInfoKind);

      // The chosen index fills {3} in the ARRAYS template and is ignored by the plain one.
      int dimensions = swapArgs ? dimensions2 : dimensions1;

      addError(configInfo, actL2RAssociativity, operatorInfo, msgTemplate,
          createElementPathMap(widthCheckText),
          operatorInfo.getOperator().getOperatorText(),
          arg1Type.getName(configInfo.isWidthCheckActive()),
          arg2Type.getName(configInfo.isWidthCheckActive()),
          dimensions
      );
    }

    /**
     * The same message without an index. swapArgs again puts the right type first.
     */
    protected void reportUndefinedOperator(
        ConfigInfo configInfo, boolean actL2RAssociativity, OperatorInfo operatorInfo,
        ISDataAbstract leftArgValue, ISDataType leftArgType, ISDataAbstract rightArgValue, ISDataType rightArgType,
        boolean swapArgs, String widthCheckText)
    {
      ISDataType arg1Type = swapArgs ? rightArgType : leftArgType;
      ISDataType arg2Type = swapArgs ? leftArgType : rightArgType;

      addError(configInfo, actL2RAssociativity, operatorInfo,
          getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO),
          createElementPathMap(widthCheckText),
          operatorInfo.getOperator().getOperatorText(),
          arg1Type.getName(configInfo.isWidthCheckActive()),
          arg2Type.getName(configInfo.isWidthCheckActive())
      );
    }

    /**
     * Like reportUndefinedOperator, but routed through addMessage. Both routes reach addMessage
     * with severity 1 in the shown code. Assignment, Association and AssignmentPatternElement
     * override all three report methods to use their own wording.
     */
    protected void reportUndefinedOperatorArgs(
        ConfigInfo configInfo, boolean actL2RAssociativity, OperatorInfo operatorInfo,
        ISDataAbstract leftArgValue, ISDataType leftArgType, ISDataAbstract rightArgValue, ISDataType rightArgType,
        boolean swapArgs, String widthCheckText)
    {

      ISDataType arg1Type = swapArgs ? rightArgType : leftArgType;
      ISDataType arg2Type = swapArgs ? leftArgType : rightArgType;

      addMessage(configInfo, actL2RAssociativity, operatorInfo,
          getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO),
          createElementPathMap(widthCheckText),
          operatorInfo.getOperator().getOperatorText(),
          arg1Type.getName(configInfo.isWidthCheckActive()),
          arg2Type.getName(configInfo.isWidthCheckActive())
      );
    }

    /**
     * An accepted comparison yields LOGIC_VARIABLE; otherwise any marker from evaluateType becomes
     * the result.
     */
    @Override
    public ISDataAbstract evaluate(ConfigInfo info, boolean actL2RAssociativity,
        OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context)
    {
      ISDataType resType = evaluateType(info, actL2RAssociativity, operatorInfo, arguments, context);
      if (resType != null) {
        return resType;
      } else {
        return STransformer.LOGIC_VARIABLE;
      }
    }
}



	/**
	 * Several classes have both a lower-case instance and an upper-case constant. These are
	 * distinct objects, and forOperator returns the upper-case ones. Identity tests against the
	 * context compare with whichever instance they name.
	 */
	public  final static Arithmetic  		arithmetic  = new Arithmetic();
	public  final static Relational 		relational 	= new Relational();	
	public  final static Logical	 		logical 	= new Logical();
	public  final static Assignment	  		assignment	= new Assignment();
	public  final static PortConnection 	portConnection = new PortConnection();
	public  final static ArgumentValue 		argumentValue = new ArgumentValue();
	public  final static Return 			returnOperation = new Return();


  /**
   * Instance used to model assignment pattern elements
   */
  public static final AssignmentPatternElement ASSIGNMENT_PATTERN_ELEMENT = new AssignmentPatternElement();

  /**
   * Instance used to model inside set expressions
   */
  public static final InsideSet insideSet = new InsideSet();

  /**
   * Instance used to model distribution expressions
   */
  public static final Distribution DISTRIBUTION = new Distribution();

  /**
   * Checks a tick cast T'(expr). The first operand is the target type and the second is the
   * expression. evaluateType accepts the cast, rejects it with ILLEGAL_* messages, or compares the
   * widths of both sides. evaluate then turns an accepted signed', unsigned' or const' cast into
   * an adjusted copy of the expression's type.
   */
  private static class Cast extends SOperation {

    /**
     * Message kinds of its own for casts, separate from Equality's enum of the same name.
     */
    protected enum UndefinedOperatorMessageInfoKind {
      NO_EXTRA_INFO, ARRAYS, CLASSES, NON_BIT_STREAM_CAST
    }

    /**
     * Cast messages put the operand text in {0}, the expression type in {1} and the target type in
     * {2}. The ARRAYS choice reads 0 as 'dimensions' and 1 as 'element types'; NON_BIT_STREAM_CAST
     * reads 0 as 'type' and 1 as 'expression'.
     */
    protected String getMessageTemplate(UndefinedOperatorMessageInfoKind messageInfoKind) {

      String msgTemplate = "ILLEGAL_CAST_OPERATION: Cannot cast ''{0}'' of type ''{1}'' to ''{2}''";
      String vhdlMsg = msgTemplate + " (class types are not assignment compatible)";
      String verilogSvMsg = msgTemplate + " (arrays have incompatible "
          + "{3,choice,0#dimensions|1#element types})";
      String msgNonBitStreamCast = msgTemplate + " (non-bitstream cast {3,choice,0#type|1#expression})";

      switch (messageInfoKind) {
        case ARRAYS:
          return verilogSvMsg;
        case CLASSES:
          return vhdlMsg;
        case NON_BIT_STREAM_CAST:
          return msgNonBitStreamCast;
        case NO_EXTRA_INFO:
        default:
          return msgTemplate;
      }
    }

    @Override
    protected ISDataType evaluateType(ConfigInfo configInfo, boolean actL2RAssociativity,
        OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context) {

      // Both operands are read without a size check; a cast always carries a target and an
      // expression.
      ISDataAbstract arg1Value = arguments.get(0);
      ISDataAbstract arg2Value = arguments.get(1);

      // Operands that are already illegal, non-standard or of unknown category were reported where
      // they were resolved. Their marker is returned without a cast message.
      ISDataType undefinedDataType = determineOperandType(arguments);
      if (undefinedDataType != null) {
        return undefinedDataType;
      }

      ISDataType arg1Type = SDataUtils.getDataType(arg1Value);

      IRfNamedElement arg1DType = arg1Type.getType();

      // The target must name a type. A variable is tolerated there only when its type is a
      // predefined scalar or a list of one; anything else gets 'cannot be resolved to a type'.
      if (arg1Value instanceof SDataVariable
          && (!(arg1DType instanceof RfPredefinedScalarType))
          && (!(arg1DType instanceof RfListType
          && ((RfListType) arg1DType).getAssociatedType() instanceof RfPredefinedScalarType))
          ) {
        addError(configInfo, actL2RAssociativity, operatorInfo,
            "ILLEGAL_VARIABLE_REFERENCE: ''{0}'' cannot be resolved to a type", null,
            ((SDataVariable) arg1Value).getVariableName());
        return SDataAbstracts.ILLEGAL;
      }

      // The expression must be a variable. A type in that position falls through to the
      // ILLEGAL_TYPE_REFERENCE report at the end of the method.
      if (arg2Value instanceof SDataVariable) {

        // The first right value names the operand in messages.
        ListContainer<IHidObject> hiOperands = operatorInfo.getOperator().getRHValues();

        // signed', unsigned' and const' casts are accepted without further checks; evaluate builds
        // their results.
        if (STransformer.SIGNED == arg1Type || STransformer.UNSIGNED == arg1Type
            || STransformer.CONST == arg1Type)
        {

          return null;
        }

        ISDataType arg2Type = SDataUtils.getDataType(arg2Value);
        IRfNamedElement arg2DType = arg2Type.getType();

        // The same type element: nothing to convert.
        if (arg1DType == arg2DType) {
          return null;
        }

        // Class casts are accepted up or down the hierarchy, i.e. when the classes are equal or
        // either is a subclass of the other. Unrelated classes get the CLASSES wording.
        if (arg1DType instanceof RfClass && arg2DType instanceof RfClass) {

          RfClass arg1Class = (RfClass) arg1DType;
          RfClass arg2Class = (RfClass) arg2DType;

          if (!arg1Class.equals(arg2Class)
              && !arg1Class.isSubClass(arg2Class, true, false)
              && !arg2Class.isSubClass(arg1Class, true, false))
          {

            String operandPath = SDataUtils.getVariableName(
                arg2Value, hiOperands != null && !hiOperands.isEmpty() ? hiOperands.get(0) : null
            );

            addError(configInfo, actL2RAssociativity, operatorInfo,
                getMessageTemplate(UndefinedOperatorMessageInfoKind.CLASSES), null,
                operandPath,
                arg2Type.getName(configInfo.isWidthCheckActive()),
                arg1Type.getName(configInfo.isWidthCheckActive())
            );
            return SDataAbstracts.ILLEGAL;
          } else {
            return null;
          }
        }

        // Bit-stream casts are accepted when both sides are predefined scalars or packed bit
        // streams, with a literal string also counting as a source. The exception is a string
        // target, which cannot take a real or chandle source.
        boolean isArg1bitStreamType =
            arg1DType instanceof RfPredefinedScalarType || arg1DType.isPackedBitStream();

        boolean isArg2bitStreamType =
            arg2DType instanceof RfPredefinedScalarType
                || "literal_string".equals(arg2DType.getName()) || arg2DType.isPackedBitStream();

        if (isArg1bitStreamType
            && isArg2bitStreamType
            && !(arg1DType instanceof RfStringType
            && (arg2DType instanceof RfRealScalarType
            || arg2DType == RfPredefinedScalarType.CHANDLE))
            )
        {

          return null;
        }

        // Queue types from cover crosses are not checked.
        if (arg1DType instanceof RfCovercross.QueueType
            || arg2DType instanceof RfCovercross.QueueType)
        {
          return null;
        }

        boolean lastDimensionsSameConstraints = false;
        boolean verilogLikeCheckActive = false;

        // Between two list types, the cast is only treated as compatible when both base element
        // types are defined and are the same type element. For example, int[4] to int[$] passes
        // this test, while int[4] to byte[$] does not.
        if (arg1DType instanceof RfListType && arg2DType instanceof RfListType) {

          ISDataType arg1ListElemType = arg1Type.getCachedListBaseElementType();
          ISDataType arg2ListElemType = arg2Type.getCachedListBaseElementType();

          boolean isCompatibleFirstDimension =
              arg1ListElemType != null && SDataUtils.getUndefinedDataType(arg1ListElemType) == null &&
                  arg2ListElemType != null && SDataUtils.getUndefinedDataType(arg2ListElemType) == null &&
                  arg1ListElemType.getType().equals(arg2ListElemType.getType());

          lastDimensionsSameConstraints = isCompatibleFirstDimension;
          verilogLikeCheckActive = true;
        }

        ELWidthCheckContext elContext = (context != null) ? context.getWidthCheckContext() : null;

        // Otherwise the cast must be a bit-stream cast. The target must be neither associative nor
        // a class, and both sides must be bit streams.
        boolean isBitstreamCast = !RfListType.isAssociativeArray(arg1DType)
            && !(arg1DType instanceof RfClass)
            && arg1DType.isBitStream()
            && arg2DType.isBitStream();

        // Rejected casts. List pairs whose element types differ report ARRAYS with index 1. Other
        // casts report NON_BIT_STREAM_CAST, with 0 when the target type is not a bit stream and 1
        // when only the expression is not.
        if (!lastDimensionsSameConstraints && !isBitstreamCast) {
          String operandPath = SDataUtils.getVariableName(
              arg2Value, hiOperands != null && !hiOperands.isEmpty() ? hiOperands.get(0) : null
          );

          String arg1TypeName = arg1Type.getName(configInfo.isWidthCheckActive());
          String arg2TypeName = arg2Type.getName(configInfo.isWidthCheckActive());

          String sizeText = (context != null ? context.getWidthCheckText() : "");
          Map<String, Object> tokenMap = createElementPathMap(sizeText);

          if (!lastDimensionsSameConstraints && verilogLikeCheckActive) {
            addError(configInfo, actL2RAssociativity, operatorInfo,
                getMessageTemplate(UndefinedOperatorMessageInfoKind.ARRAYS), tokenMap,
                operandPath, arg2TypeName, arg1TypeName, 1
            );
          } else if (!isBitstreamCast) {
            if (!arg1DType.isBitStream()) {
              addError(configInfo, actL2RAssociativity, operatorInfo,
                  getMessageTemplate(UndefinedOperatorMessageInfoKind.NON_BIT_STREAM_CAST), tokenMap,
                  operandPath, arg2TypeName, arg1TypeName, 0
              );
            } else {
              addError(configInfo, actL2RAssociativity, operatorInfo,
                  getMessageTemplate(UndefinedOperatorMessageInfoKind.NON_BIT_STREAM_CAST), tokenMap,
                  operandPath, arg2TypeName, arg1TypeName, 1
              );
            }
          } else {
            addError(configInfo, actL2RAssociativity, operatorInfo,
                getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO), tokenMap,
                operandPath, arg2TypeName, arg1TypeName
            );
          }

          return SDataAbstracts.ILLEGAL;
        } else {
          // Accepted on type; the bit-stream widths are compared next. This needs a width-check
          // context and a target that is not a string; without either, the cast is accepted.
          boolean checkText = true;

          if (arg1DType instanceof RfStringType) {
            return null;
          } else if (elContext == null) {

            return null;
          } else {

            // Evaluate the widths of both operands and compare them
            IRfNamedElement scopeObj = operatorInfo.getScope();

            IHidEvaluator evaluator = elContext.getEvaluator(scopeObj, checkText);
            IHidEvaluationGuardian evaluationGuardian = ELUtils.createHidEvaluationGuardian(
                ELConstants.EvalExceptionZone.TYPE_MATCHING, scopeObj, null, true, elContext.getManager()
            );

            // The sizes come from the operator's left value, which is the target type, and from
            // its first right value, which is the expression.
            IHidObject hLSize = operatorInfo.getOperator().getLHValue();
            IHidObject hRsize = operatorInfo.getOperator().getFirstRHValue();

            IELParamValue lSize = XUtils.getSelectProxy(
                ELUtils.evaluateHidObjectForSize(hLSize, evaluator, scopeObj, evaluationGuardian)
            );

            if (ELUtils.isEmptyParamValue(lSize)) {
              return null;
            }

            DVTNumber lSizeN = lSize.getNumber();

            if (DVTNumber.isNullOrUndefined(lSizeN)) {
              return null;
            }

            // An empty or undefined value, or an unpacked struct or array whose context width is
            // negative, has no known size, so the cast is accepted.
            if (lSizeN instanceof DVTUnpackedStruct) {
              if (DVTNumber.isNegative(((DVTUnpackedStruct) lSizeN).getContext().getWidth())) {
                return null;
              }
            } else if (lSizeN instanceof DVTUnpackedArray) {
              if (DVTNumber.isNegative(((DVTUnpackedArray) lSizeN).getContext().getWidth())) {
                return null;
              }
            }

            // The same tests are repeated for the expression's size below.
            int lSizeInt = lSizeN.width();

            if (DVTNumber.isNegative(lSizeInt)) {
              return null;
            }

            IELParamValue rSize = XUtils.getSelectProxy(
                ELUtils.evaluateHidObjectForSize(hRsize, evaluator, scopeObj, evaluationGuardian)
            );
            if (ELUtils.isEmptyParamValue(rSize)) {
              return null;
            }

            DVTNumber rSizeN = rSize.getNumber();

            if (DVTNumber.isNullOrUndefined(rSizeN)) {
              return null;
            }

            if (rSizeN instanceof DVTUnpackedStruct) {
              if (DVTNumber.isNegative(((DVTUnpackedStruct) rSizeN).getContext().getWidth())) {
                return null;
              }
            } else if (rSizeN instanceof DVTUnpackedArray) {
              if (DVTNumber.isNegative(((DVTUnpackedArray) rSizeN).getContext().getWidth())) {
                return null;
              }
            }

            int rSizeInt = rSizeN.width();
            if (DVTNumber.isNegative(rSizeInt)) {
              return null;
            }

            // Unequal widths, e.g. 32 against 24, are reported with ARRAYS index 0, 'dimensions'.
            if (lSizeInt != rSizeInt) {
              String operandPath = SDataUtils.getVariableName(arg2Value,
                  hiOperands != null && !hiOperands.isEmpty() ? hiOperands.get(0) : null
              );

              String arg1TypeName = arg1Type.getName(configInfo.isWidthCheckActive());
              String arg2TypeName = arg2Type.getName(configInfo.isWidthCheckActive());

              Map<String, Object> tokenMap = createElementPathMap(
                  context != null ? context.getWidthCheckText() : ""
              );

              addError(configInfo, actL2RAssociativity, operatorInfo,
                  getMessageTemplate(UndefinedOperatorMessageInfoKind.ARRAYS), tokenMap,
                  operandPath, arg2TypeName, arg1TypeName, 0
              );
              return SDataAbstracts.ILLEGAL;
            } else {
              return null;
            }
          }
        }
      }

      // The expression operand was not a variable.
      addError(configInfo, actL2RAssociativity, operatorInfo,
          "ILLEGAL_TYPE_REFERENCE: ''{0}'' cannot be resolved to a variable", null,
          SDataUtils.getDataType(arg2Value).getName(configInfo.isWidthCheckActive()));
      return SDataAbstracts.ILLEGAL;
    }

    /**
     * Builds the result of an accepted cast. signed' and unsigned' copy the expression's type with
     * sign 1 or 0 and keep its final flag, so a signed' of a constant stays constant. const' keeps
     * the type and forces the constant flag. Any other cast produces a non-constant variable of
     * the target type.
     */
    @Override
    public ISDataAbstract evaluate(ConfigInfo info, boolean actL2RAssociativity,
        OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
      ISDataType resType = evaluateType(info, actL2RAssociativity, operatorInfo, operands, context);
      if (resType != null) {
        return resType;
      } else {

        ISDataAbstract arg1Value = operands.get(0);
        ISDataAbstract arg2Value = operands.get(1);

        ISDataType arg1Type = SDataUtils.getDataType(arg1Value);
        ISDataType arg2Type = SDataUtils.getDataType(arg2Value);
        // The final flag of the expression variable, if there is one, carries constness into
        // signed' and unsigned' results.
        SDataVariable arg2Variable = SDataUtils.getVariable(arg2Value);
        boolean isConst =
            arg2Variable != null && arg2Variable.isFinal;

        if (arg1Type == STransformer.SIGNED && arg2Type instanceof SDataType) {

          ISDataType clone = arg2Type.copy(false);
          clone.setSign(1);
          return SDataVariable.of(clone, isConst);
        } else if (arg1Type == STransformer.UNSIGNED && arg2Type instanceof SDataType) {

          ISDataType clone = arg2Type.copy(false);
          clone.setSign(0);
          return SDataVariable.of(clone, isConst);
        } else if (arg1Type == STransformer.CONST && arg2Type instanceof SDataType) {
          return SDataVariable.of(arg2Type, true);
        } else {
          return SDataVariable.of(
              SDataUtils.getDataType(arg1Value),
              false
          );
        }

      }
    }
  }


    /**
     * Bit-wise operators, accepting the same operand categories as the logical ones
     */
    private static class BitWise extends SOperation.Logical {

        /** The supported data type categories */
        private final EnumSet<SDataTypeCategory> bitWiseCategories = EnumSet.of(SDataTypeCategory.NUMERIC,
                SDataTypeCategory.LITERAL_STRING, SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED,
                SDataTypeCategory.STRUCT_PACKED, SDataTypeCategory.UNION_PACKED, SDataTypeCategory.ENUM);

        /**
         * BitWise: this category set leaves out SHORTREAL and REAL, which Logical accepts, so a
         * real operand gets an undefined-operator error from Logical.evaluateType. All other
         * typing is inherited from Logical.
         */
        @Override
        public EnumSet<SDataTypeCategory> getLogicalCategories() {
            return bitWiseCategories;
        }

        /**
         * Unlike Logical, an accepted result comes from defaultResult. A bitwise result therefore
         * takes the wider or signed operand type instead of one-bit logic.
         */
        @Override
        public ISDataAbstract evaluate(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo,
                                       List<ISDataAbstract> arguments, SContext context) {
            ISDataType dataType = evaluateType(config, reportErrors, operatorInfo, arguments, context);
            if (dataType != null) {
                return dataType;
            }
            return defaultResult(operatorInfo, arguments);
        }
    


		private final EnumSet<SDataTypeCategory> bitwiseCategories = EnumSet.of(
				SDataTypeCategory.NUMERIC, SDataTypeCategory.LITERAL_STRING,
				SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED, SDataTypeCategory.STRUCT_PACKED,
				SDataTypeCategory.UNION_PACKED, SDataTypeCategory.ENUM);
}

    /**
     * Reduction operators, which take exactly one operand
     */
    private static class Reduction extends SOperation.Logical {

        /** The supported data type categories */
        private final EnumSet<SDataTypeCategory> reductionCategories = EnumSet.of(SDataTypeCategory.NUMERIC,
                SDataTypeCategory.LITERAL_STRING, SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED,
                SDataTypeCategory.STRUCT_PACKED, SDataTypeCategory.UNION_PACKED, SDataTypeCategory.ENUM);

        /**
         * Reduction uses the same integral category set as BitWise.
         */
        @Override
        public EnumSet<SDataTypeCategory> getLogicalCategories() {
            return reductionCategories;
        }

        /**
         * Reductions take exactly one operand. Any other count returns ILLEGAL silently, before
         * Logical's checks run. evaluate is inherited from Logical and yields LOGIC_VARIABLE.
         */
        @Override
        protected ISDataType evaluateType(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo,
                                          List<ISDataAbstract> arguments, SContext context) {
            if (arguments.size() != 1) {
                return SDataAbstracts.ILLEGAL;
            }
            return super.evaluateType(config, reportErrors, operatorInfo, arguments, context);
        }
    }

    /**
     * Checks event controls such as @(e).
     */
    private static class EventControl extends SOperation {
        /**
         * Only the left-hand event expression is checked for unpacked arrays, through
         * ClockOperationsOR.reportUnpackedEvents. That method only compares when the number of
         * operands equals the size of the one-element hid list, so with more operands nothing is
         * reported.
         */
        @Override
        protected ISDataType evaluateType(ConfigInfo config, boolean reportErrors,
                                          OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context) {
            ISDataType result = checkTypeReference(config, reportErrors, operatorInfo, arguments, context);
            if (result != null) {
                return result;
            }
            if (operatorInfo.getOperator() == null) {
                return null;
            }
            // The left-hand operand of the event control is checked as the event list
            return clockOperationsOr.reportUnpackedEvents(config, reportErrors, operatorInfo, arguments,
                                                          Arrays.asList(new IHidObject[]{operatorInfo.getOperator()
                                                              .getLHValue()}));
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo,
                                       List<ISDataAbstract> arguments, SContext context) {
            ISDataType result = evaluateType(config, reportErrors, operatorInfo, arguments, context);
            if (result != null) {
                return result;
            }
            // An accepted event control evaluates to EVENT_VARIABLE.
            return STransformer.EVENT_VARIABLE;
        }
    }

    /**
     * Comma lists, covergroup range lists and dist sets are only screened for type references.
     */
    private static class SetOrList extends SOperation {
        @Override
        protected ISDataType evaluateType(ConfigInfo config, boolean reportErrors,
                                          OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context) {
            return checkTypeReference(config, reportErrors, operatorInfo, arguments, context);
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo,
                                       List<ISDataAbstract> arguments, SContext context) {
            ISDataType result = checkTypeReference(config, reportErrors, operatorInfo, arguments, context);
            if (result != null) {
                return result;
            }
            // The accepted result is SET_VARIABLE, which Inside recognises by identity as its
            // right operand.
            return STransformer.SET_VARIABLE;
        }
    }

    /**
     * A distribution list uses the constraint behaviour when it is enclosed (through action blocks) by a
     * constraint; otherwise its type is resolved like a set or list.
     */
    private static class Distribution extends Constraint {

        /**
         * Only the left-hand, distributed expression is scanned for rand variables, not the
         * weights.
         */
        @Override
        protected IHidObject selectOperand(HidOperator operator) {
            return operator.getLHValue();
        }

        /**
         * Kind 3, the value of CONSTRAINT_KIND_DIST, picks 'distribution' in the constraint
         * messages.
         */
        @Override
        protected int getConstraintKind() {
            return 3;
        }

        /**
         * Enclosing action blocks are skipped to find the real scope. Inside a constraint, the
         * rand checks of Constraint apply; elsewhere a dist behaves like SetOrList and only type
         * references are screened. evaluate is inherited from Constraint and returns BIT_VARIABLE
         * when accepted.
         */
        @Override
        protected ISDataType evaluateType(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context) {
            IRfScopeElement scope = operatorInfo.getScope();
            while (scope instanceof RfActionBlock) {
                scope = scope.getEnclosingScope();
            }
            if (scope instanceof RfConstraint) {
                return super.evaluateType(config, reportErrors, operatorInfo, arguments, context);
            }
            // The operator will behave like a SetOrList
            return checkTypeReference(config, reportErrors, operatorInfo, arguments, context);
        }
    }

    /**
     * Checks an assignment pattern '{...} against the type it is assigned to, taken from
     * context.getData(). Struct targets get per-member bookkeeping for named associations or a
     * count check for ordered patterns. List targets check a default: value against the element
     * type. evaluate then decides, from the enclosing operation, whether the target type may take
     * a pattern at all.
     */
    private static class AssignmentPattern extends SOperation {

        /**
         * State of each member while scanning named associations. The first association moves a
         * member from UNASSIGNED to ASSIGNED, a second moves it to MULTIPLE, and later ones leave
         * it at MULTIPLE.
         */
        private static enum FieldState {
            UNASSIGNED,
            ASSIGNED,
            MULTIPLE
        }

        /**
         * Target categories that accept an assignment pattern without comment.
         */
        public static final EnumSet<SDataTypeCategory> supportedCategories = EnumSet.of(
                SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED, SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED,
                SDataTypeCategory.DYNAMIC_ARRAY, SDataTypeCategory.ASSOCIATIVE_ARRAY, SDataTypeCategory.QUEUE,
                SDataTypeCategory.UNION_PACKED, SDataTypeCategory.UNION_UNPACKED, SDataTypeCategory.STRUCT_UNPACKED,
                SDataTypeCategory.STRUCT_PACKED);

        @Override
        protected ISDataType evaluateType(ConfigInfo config, boolean reportErrors,
                                          OperatorInfo operatorInfo, List<ISDataAbstract> arguments, SContext context) {
            // context is dereferenced without a null check. Callers must pass the context whose
            // data is the pattern's target.
            ISDataType staticType = SDataUtils.getDataType(context.getData());
            if (staticType != null) {
                HidOperator operator = operatorInfo.getOperator();
                ListContainer<IHidObject> patternValues = operator.getRHValues();
                // Patterns with a replication operand are not checked
                if (patternValues != null && !patternValues.isEmpty() && (!(operator instanceof IRfHidOperatorLayer) ||
                        !((IRfHidOperatorLayer) operator).hasReplicationOperand())) {
                    // Only struct and list targets get structural checks here; enum structs are
                    // excluded.
                    IRfNamedElement staticTypeElement = staticType.getType();
                    if (staticTypeElement instanceof RfStruct && !((RfStruct) staticTypeElement).isEnum()) {
                        RfStruct record = (RfStruct) staticTypeElement;

                        List<RfField> fields = record.getFields();
                        // Named patterns, i.e. not ordered, are checked member by member. Ordered
                        // patterns only need one value per field.
                        if (!AssociationUtils.isOrdered(patternValues.get(0),
                                HidQualifierCache.IS_ASSOCIATION_QUALIFIER)) {
                            // LinkedHashMap keeps declaration order, so the names in the messages
                            // follow the struct. Example: struct {int a; int b; int c;} with
                            // '{a:1, a:2} ends with a MULTIPLE and b, c UNASSIGNED. That gives
                            // 'missing associations to members 'b', 'c'' and 'multiple
                            // associations for member 'a''. The choice {0,choice,0#s|1#|1<s} adds
                            // s for every count except 1.
                            Map<RfField, FieldState> fieldStateMap = new LinkedHashMap<>();
                            int unassignedFields = 0;
                            int multipleFields = 0;
                            for (RfField field : fields) {
                                if (fieldStateMap.putIfAbsent(field, FieldState.UNASSIGNED) == null) {
                                    //this is a new unassigned field
                                    unassignedFields++;
                                }
                            }
                            // Cleared when a key cannot be matched to a member, which disables the
                            // missing and multiple reports.
                            boolean checkPositionalElements = true;
                            RfHidOperator defaultOperator = null;
                            for (IHidObject lhs : patternValues) {
                                // Entries that are not operators belong to broken code and are
                                // skipped.
                                if (!(lhs instanceof RfHidOperator)) {
                                    //invalid : broken code
                                    continue;
                                }
                                IHidObject memberKeyHid = ((RfHidOperator) lhs).getLHValue();
                                // A named key must resolve to an RfField that is not a type
                                // parameter. Anything else stops the whole member check, since the
                                // pattern cannot be matched to members.
                                if (HidUtils.isHid(memberKeyHid)) {
                                    IRfNamedElement element = ((RfHid) memberKeyHid).getElement();
                                    if (!(element instanceof RfField) || ((RfField) element).isTypeParameter()) {
                                        //invalid : broken code (type parameter members make no sense in assignment patterns)
                                        checkPositionalElements = false;
                                        break;
                                    }
                                    //this is a correct member field association
                                    FieldState fieldState = fieldStateMap.get(element);
                                    if (fieldState == FieldState.UNASSIGNED) {
                                        fieldStateMap.put((RfField) element, FieldState.ASSIGNED);
                                        unassignedFields--;
                                    } else if (fieldState == FieldState.ASSIGNED) {
                                        fieldStateMap.put((RfField) element, FieldState.MULTIPLE);
                                        multipleFields++;
                                    }
                                } else {
                                    //this is the default member association
                                    if (memberKeyHid instanceof RfHidImplicit && ((RfHidImplicit) memberKeyHid).isLiteralDefault()) {
                                        // Any other key must be the default: literal. A type key
                                        // or index key also stops the check.
                                        defaultOperator = (RfHidOperator) lhs;
                                    } else {
                                        checkPositionalElements = false;
                                        break;
                                    }
                                }
                            }
                            // With default:, every member still UNASSIGNED is checked against the
                            // default's type through checkField. The operator info is built on the
                            // default association so messages point at it. Afterwards the map and
                            // the counter are reset, so no member is reported missing.
                            if (defaultOperator != null && checkPositionalElements) {
                                IHidObject defaultArgument = defaultOperator.getFirstRHValue();
                                ISDataAbstract defaultType = SEvaluator.INSTANCE.calculateDataType(config, defaultArgument,
                                                                                                   record, operatorInfo, null);
                                OperatorInfo fakeInfo = new OperatorInfo(defaultOperator, operatorInfo.getParserPath(),
                                                                         operatorInfo.getScope(),
                                                                         operatorInfo.ignoreAssignmentLHSide(),
                                                                         operatorInfo.hasOutputDirection(),
                                                                         operatorInfo.isStrictClassMatching(),
                                                                         operatorInfo.isMatchingTypes());
                                //this is a default value key
                                for(Map.Entry<RfField, FieldState> fieldStateEntry : fieldStateMap.entrySet()) {
                                    if (fieldStateEntry.getValue() != FieldState.UNASSIGNED) {
                                        continue;
                                    }
                                    //assign the default value in the case of unassigned fields
                                    checkField(fieldStateEntry.getKey(), defaultType, config, reportErrors, fakeInfo, context);
                                }
                                unassignedFields = 0;
                                fieldStateMap.clear();
                            }
                            // Reports run only while the member check is still valid.
                            if (checkPositionalElements && (unassignedFields != 0 || multipleFields != 0)) {
                                StringJoiner unassignedJoiner = new StringJoiner(", ");
                                StringJoiner multipleJoiner = new StringJoiner(", ");
                                for(Map.Entry<RfField, FieldState> entryState : fieldStateMap.entrySet()) {
                                    if (entryState.getValue() == FieldState.UNASSIGNED) {
                                        unassignedJoiner.add("'" + entryState.getKey().getName() + "'");
                                    } else if (entryState.getValue() == FieldState.MULTIPLE) {
                                        multipleJoiner.add("'" + entryState.getKey().getName() + "'");
                                    }
                                }
                                if (unassignedFields != 0) {
                                    addError(config, reportErrors, operatorInfo,
                                                "INCOMPLETE_ASSIGNMENT_PATTERN: Assignment pattern for struct ''{1}'' is missing association{0,choice,0#s|1#|1<s} to member{0,choice,0#s|1#|1<s} {2}",
                                                null, unassignedFields, staticType.getName(config.isWidthCheckActive()),
                                                unassignedJoiner.toString());
                                }
                                if (multipleFields != 0) {
                                    addError(config, reportErrors, operatorInfo,
                                                "ASSIGNMENT_PATTERN_MULTIPLE_ASSOCIATIONS: Assignment pattern for struct ''{1}'' has multiple associations for member{0,choice,0#s|1#|1<s} {2}",
                                                null, multipleFields, staticType.getName(config.isWidthCheckActive()),
                                                multipleJoiner.toString());
                                }
                            }
                        } else if (patternValues.size() != fields.size()){
                            // Ordered patterns must list exactly one value per field. For example,
                            // three fields and '{1, 2} report 'Expecting '3' values, found '2''.
                            addError(config, reportErrors, operatorInfo,
                                        "ASSIGNMENT_PATTERN_VALUES: Expecting ''{1}'' value{1,choice,0#s|1#|1<s}, found ''{0}''",
                                        null, patternValues.size(), fields.size());
                        }
                    } else if (staticTypeElement instanceof RfListType) {
                        // List targets: only a default: value is checked, against the list's
                        // element type. A key naming a type alias, or an implicit key other than
                        // default, disables the check.
                        boolean checkPositionalElements = true;
                        HidOperator defaultOperator = null;
                        for (IHidObject lhs : patternValues) {
                            if (!(lhs instanceof RfHidOperator)) {
                                //invalid : broken code
                                continue;
                            }
                            IHidObject memberKeyHid = ((RfHidOperator) lhs).getLHValue();
                            if (memberKeyHid instanceof RfHidImplicit) {
                                //this is the default member association
                                if (((RfHidImplicit) memberKeyHid).isLiteralDefault()) {
                                    defaultOperator = (RfHidOperator) lhs;
                                } else {
                                    checkPositionalElements = false;
                                }
                            } else if (memberKeyHid instanceof RfHid &&
                                    ((RfHid) memberKeyHid).getElement() instanceof RfTypeAlias) {
                                checkPositionalElements = false;
                            }
                        }
                        if (defaultOperator != null && checkPositionalElements) {
                            IHidObject defaultArgument = defaultOperator.getFirstRHValue();
                            // Nested patterns and concatenations are checked when they are
                            // evaluated themselves.
                            if (defaultArgument instanceof IHidOperator &&
                                ((IHidOperator) defaultArgument).isConcatOrAssignPatternOperator()) {
                                // Nested concatenations and assignment patterns are not checked here
                                return null;
                            }
                            // The element that owns the list comes from the parent pattern's
                            // association. Without it there is nothing to name in the messages.
                            Hid parentHid = context.getAssignPatternLHSideHid(); // Contains the association name in the
                            // parent assignment pattern
                            if (parentHid == null) {
                                return null;
                            }
                            IRfNamedElement parent = parentHid.getElement();
                            if (parent == null) {
                                return null;
                            }
                            // The default's type is computed against the list type, so for example
                            // an int array with '{default: "oops"} yields a string to check
                            // against int.
                            ISDataAbstract defaultType = SEvaluator.INSTANCE.calculateDataType(config, defaultArgument,
                                                                                               staticTypeElement, operatorInfo,
                                                                                               null);
                            OperatorInfo fakeInfo = new OperatorInfo(defaultOperator, operatorInfo.getParserPath(),
                                                                     operatorInfo.getScope(),
                                                                     operatorInfo.ignoreAssignmentLHSide(),
                                                                     operatorInfo.hasOutputDirection(),
                                                                     operatorInfo.isStrictClassMatching(),
                                                                     operatorInfo.isMatchingTypes());
                            //this is a default value key
                            checkListElement(parent, SDataVariable.of(staticType, false), defaultType,
                                             true, config, reportErrors, fakeInfo, context);
                        }
                    }
                }
            }
            // Finally the operands are screened for type references, with reporting always on.
            ISDataType resolvedArrayType = checkTypeReference(config, true, operatorInfo, arguments, context);
            if (resolvedArrayType != null) {
                return resolvedArrayType;
            }
            return null;
        }
        @Override
        public ISDataAbstract evaluate(ConfigInfo config, boolean reportErrors, OperatorInfo operatorInfo,
                                       List<ISDataAbstract> arguments, SContext context) {

            // The structural checks run only for their messages, and their result is ignored; the
            // returned value depends on the target's category. Without target data the result is
            // null, and an undefined target is passed back unchanged.
            evaluateType(config, reportErrors, operatorInfo, arguments, context);
            if (context == null || context.getData() == null) {
                return null;
            }
            ISDataAbstract result = context.getData();
            if (context.isUndefined()) {
                return result;
            }
            // The category of the assigned-to data, not of the pattern, drives the rules below.
            SDataTypeCategory argCategory = SDataAbstracts.getOperandCategory(result);
            SOperation parentOperation = context.peekOperation();
            // Outside an assignment or a cast, for example a pattern used as an operand of ==, an
            // unsupported target that is not a string is reported on the parent operator as
            // undefined for 'assignment pattern'. A supported or string target is non-standard
            // instead.
            if (!(parentOperation instanceof Assignment || parentOperation instanceof Cast)) {
                // If this assignment pattern is not part of a cast or an assignment then some restrictions are applied
                OperatorInfo parentOperatorInfo = context.operatorInfo;
                if (!supportedCategories.contains(argCategory) && SDataTypeCategory.STRING != argCategory &&
                        parentOperatorInfo != null){
                    addError(config, reportErrors, parentOperatorInfo,
                                "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",
                                null,
                                parentOperatorInfo.getOperator().getOperatorText(),
                                SDataUtils.getDataType(result).getName(config.isWidthCheckActive()),
                                "assignment pattern");
                    return SDataAbstracts.ILLEGAL;
                } else {
                    addSeverityMessage(config, reportErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo,
                                       RfSemanticError.NON_STANDARD_ASSIGNMENT_PATTERN_CONTEXT, null,
                                       SDataUtils.getDataType(result).getName(config.isWidthCheckActive()));
                    return SDataAbstracts.NON_STANDARD;
                }
            } else {
                // If this assignment pattern is part of a cast or an assignment then some restrictions are applied
                if (!supportedCategories.contains(argCategory)) {
                    // Within an assignment or cast, a string target is non-standard, and
                    // unsupported non-numeric targets are illegal.
                    if (SDataTypeCategory.STRING == argCategory) {
                        addSeverityMessage(config, reportErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo,
                                           RfSemanticError.NON_STANDARD_ASSIGNMENT_PATTERN_STRING_CONTEXT, null);
                        return SDataAbstracts.NON_STANDARD;
                    } else if (SDataTypeCategory.NUMERIC != argCategory) {
                        addError(config, reportErrors, operatorInfo,
                                    "ILLEGAL_ASSIGNMENT: Illegal use of assignment pattern to type ''{0}''", null,
                                    SDataUtils.getDataType(result).getName(config.isWidthCheckActive()));
                        return SDataAbstracts.ILLEGAL;
                    } else if (SDataTypeCategory.NUMERIC == argCategory) {
                        ISDataType rightType = SDataUtils.getDataType(result);
                        IRfNamedElement element = rightType instanceof SDataType ? ((SDataType) rightType).getType() :
                                null;
                        // A numeric target is non-standard only when it is a one-bit vector type,
                        // as in bit b = '{1}. Other numeric targets such as int are accepted.
                        if (element != null &&
                                (element instanceof RfBitVectorScalarType
                                        || element instanceof RfComputedListType)
                                && ((IRfTypeElement) element).getBitSize() == 1) {
                            addSeverityMessage(config, reportErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo,
                                               RfSemanticError.NON_STANDARD_SCALAR_ASSIGNMENT_PATTERN, null,
                                               SDataUtils.getDataType(result).getName(config.isWidthCheckActive()));
                            return SDataAbstracts.NON_STANDARD;
                        }
                    }
                }
            }
            // Accepted patterns yield a fresh non-constant variable of the target type.
            return SDataVariable.of(SDataUtils.getDataType(result), false);
        }


        /**
         * Builds the operator info of a stand-in operator whose left-hand side is the given element and whose
         * right-hand values are those of the given operator
         */
        private static OperatorInfo makeElementOperatorInfo(IRfNamedElement fieldType, OperatorInfo operatorInfo) {
            // Builds operator info for checking one member or element. The new operator's left
            // value is a hid named after the given element, placed at the original operator's
            // position, and it keeps the original right values, type, kind, text and qualifiers.
            // Messages then name the member and point at the pattern.
            HidOperator hidOperator = operatorInfo.getOperator();
            HidOperatorOccurrence occurence = hidOperator.getOccurrence();
            Hid lhValue = STransformer.makeStandInHid(fieldType.getName(), fieldType,
                                                      new HidOccurrence(occurence.getOffset(),
                                                                        occurence.getVirtualOffset(),
                                                                        occurence.getLine(), 0L, null), 0L);
            RfHidOperator fiedTypeDefaultOperator = STransformer.makeStandInOperator(lhValue,
                                                                                     OptimizedUtils.listContainerToList(
                                                                                         hidOperator.getRHValues(),
                                                                                         false),
                                                                                     hidOperator.getOperatorType(),
                                                                                     hidOperator.getOperatorKind(),
                                                                                     hidOperator.getOperatorText(),
                                                                                     hidOperator.getOccurrence(),
                                                                                     hidOperator.getQualifiers());
            return new OperatorInfo(fiedTypeDefaultOperator, operatorInfo.getParserPath(), operatorInfo.getScope(),
                                    operatorInfo.ignoreAssignmentLHSide(), operatorInfo.hasOutputDirection(),
                                    operatorInfo.isStrictClassMatching(), operatorInfo.isMatchingTypes());
        }


        /**
         * Checks a default value against one member type, with args holding the member first and
         * the default second.
         */
        private static void checkElement(IRfNamedElement type, ISDataAbstract fieldType, ConfigInfo config,
                                         boolean reportErrors, OperatorInfo operatorInfo, List<ISDataAbstract> args,
                                         SContext context) {
            // Unused tracking is forced on during the check. This makes
            // Assignment.resolveEqualityType skip its width mismatch check. The finally block
            // restores the caller's setting even if a check throws.
            boolean fastCheckOld = config.isUnusedTracking();
            config.setUnusedTracking(true);
            try {
                // For a struct member, the default is first tried against the whole struct,
                // silently. If it is accepted, nothing more happens; otherwise it is applied to
                // each field in turn, as default: recurses into members. Non-struct members are
                // checked only when reporting.
                if (type instanceof RfStruct && !((RfStruct) type).isEnum()) {
                    ISDataType fieldDataType = assignment.evaluateType(config, false, operatorInfo, args,
                                                                       context);
                    if (fieldDataType == null) {
                        return;
                    }
                    for (RfField field : ((RfStruct) type).getFields()) {
                        checkField(field, fieldType, config, reportErrors, operatorInfo, context);
                    }
                } else if (reportErrors) {
                    assignment.evaluateType(config, reportErrors, operatorInfo, args, context);
                }
            } finally {
                config.setUnusedTracking(fastCheckOld);
            }
        }

        /**
         * Checks a pattern's default value against one struct field.
         */
        private static void checkField(RfField field, ISDataAbstract fieldDefaultType, ConfigInfo config, boolean reportErrors,
                                       OperatorInfo operatorInfo, SContext context) {
            // Aliases are translated first, so a typedef'd array field is seen as a list.
            IRfNamedElement fieldType = field.getAssociatedType();
            if (fieldType instanceof RfTypeAlias) {
                fieldType = ((RfTypeAlias) fieldType).getTranslatedType();
            }
            // Static data for the field as declared, resolved in the operator's scope.
            ISDataAbstract fieldDataTypeStatic = SDataAbstracts.get(field,
                                                                    RfTypesResolver.forConfig(operatorInfo.getScope(),
                                                                                             config,
                                                                                             0),
                                                                    null, LanguageKind.VLOG, false, true, false, false,
                                                                    config.getWidthCheckContext() == null || config
                                                                            .getWidthCheckContext().isFlag(), false);
            // Array fields compare the default with an element type. Scalar fields compare it with
            // the field directly, using a two-element argument list with the target first and the
            // default second.
            if (fieldType instanceof RfListType) {
                checkListElement(field, fieldDataTypeStatic, fieldDefaultType, false, config, reportErrors, operatorInfo,
                                 context);
            } else {
                OperatorInfo fiedTypeDefaultOperatorInfo = makeElementOperatorInfo(field, operatorInfo);
                List<ISDataAbstract> fieldArguments = new ArrayList<>(2);
                fieldArguments.add(fieldDataTypeStatic);
                fieldArguments.add(fieldDefaultType);
                checkElement(fieldType, fieldDefaultType, config, reportErrors, fiedTypeDefaultOperatorInfo,
                             fieldArguments, context);
            }
        }

        /**
         * Performs a list element check against a default value
         *
         * @param mainType          The element that generated the current list (eg: field or alias)
         * @param mainTypeData      The ISDataAbstract of type SDataVariable encapsulating the type of the list
         * @param defaultTypeData   The ISDataAbstract to check against
         * @param mustBeHeight      True if at least one dimension must be descended, false otherwise; this is used
         *                          when a list n-th element member association is used
         */
        private static void checkListElement(IRfNamedElement mainType, ISDataAbstract mainTypeData, ISDataAbstract
                defaultTypeData, boolean mustBeHeight, ConfigInfo config, boolean reportErrors,
                                             OperatorInfo operatorInfo, SContext context) {
            // Both data must have types; otherwise the check is skipped.
            ISDataType fieldDataType = SDataUtils.getDataType(mainTypeData);
            if (fieldDataType == null) {
                return;
            }
            ISDataType defaultType = SDataUtils.getDataType(defaultTypeData);
            if (defaultType == null) {
                return;
            }
            IRfNamedElement type = null;
            // Descends as many unpacked dimensions as the field has beyond the default. Example:
            // field int arr[2][3] with default 5 gives 2 - 0 = 2, so two steps reach int.
            // mustBeHeight forces at least one step, for a default given to a list that a parent
            // pattern names. The descent stops early at a type that is not a list.
            int dimensionDif = fieldDataType.getNofUnpackedDimensions() - defaultType.getNofUnpackedDimensions();
            if (mustBeHeight && dimensionDif < 1) {
                dimensionDif = 1;
            }
            type = fieldDataType.getType();
            while (dimensionDif-- > 0 && type != null) {
                if (type instanceof RfTypeAlias) {
                    type = ((RfTypeAlias) type).getTranslatedType();
                }
                if (!(type instanceof IRfListType)) {
                    break;
                }
                /*
                    To complicate the current type traverse, we need to take into the account
                    the fact that even arrays can specify types
                    eg: int array[9] = '{default: "oops"};
                 */
                type = ((IRfListType) type).getResolvedType(true);
            }
            // A list whose element type did not resolve is not checked.
            if (type == null) {
                return;
            }
            if (type instanceof RfTypeAlias) {
                type = ((RfTypeAlias) type).getTranslatedType();
            }
            ISDataAbstract innerFieldDataTypeStatic = SDataAbstracts.get(type,
                                                                         RfTypesResolver.forConfig(operatorInfo
                                                                                                          .getScope(),
                                                                                                  config,
                                                                                                  0),
                                                                         null, LanguageKind.VLOG, false, true, false,
                                                                         false,
                                                                         config.getWidthCheckContext() == null ||
                                                                                 config.getWidthCheckContext().isFlag(),
                                                                         false);
            // Only the variable form of an element type can be checked.
            if (!(innerFieldDataTypeStatic instanceof SDataVariable)) {
                return;
            }
            // The element type is wrapped as a variable owned by mainType, so messages name the
            // field or the list.
            ISDataAbstract innerFieldTypeStatic = SDataVariable.of(((SDataVariable) innerFieldDataTypeStatic)
                                                                           .type, mainType, false);
            OperatorInfo fiedTypeDefaultOperatorInfo = makeElementOperatorInfo(type, operatorInfo);
            List<ISDataAbstract> fieldArguments = new ArrayList<>(2);
            fieldArguments.add(innerFieldTypeStatic);
            fieldArguments.add(defaultTypeData);
            checkElement(type, defaultTypeData, config, reportErrors, fiedTypeDefaultOperatorInfo, fieldArguments,
                         context);
        }
    }
    /**
     * Lower-case instances used by name elsewhere in this file. For example, clockOperationsOr
     * serves EventControl and ternaryIf becomes TERNARY_IF, while several others are distinct from
     * the upper-case constants forOperator returns.
     */
    public static final Reduction reduction = new Reduction();
    public static final BitWise bitWise = new BitWise();
    /**
     * forOperator returns this instance for equality and constraint operators, and InsideSet uses
     * it to check set members.
     */
    public static final Equality EQUALITY = new Equality();
    public static final BinAssignment binAssignment = new BinAssignment();
    public static final ParameterValue parameterValue = new ParameterValue();
    public static final Cast cast = new Cast();
    public static final VoidCast voidCast = new VoidCast();
    public static final TernaryIF ternaryIf = new TernaryIF();
    /**
     * CONCATENATION and UNPACKED_CONCATENATION are the instances that isConcatenationContext,
     * forOperator and AssignmentPatternElement compare the context operation with.
     */
    public static final Concatenation concatenation = new Concatenation();
    public static final UnpackedConcatenation UNPACKED_CONCATENATION = new UnpackedConcatenation();
    public static final EventTrigger eventTrigger = new EventTrigger();
    public static final ClockOperationsOR clockOperationsOr = new ClockOperationsOR();
    public static final EventControl eventControl = new EventControl();
    public static final Inside inside = new Inside();
    public static final SetOrList setOrList = new SetOrList();


	// common operation instances
	public static final Arithmetic ARITHMETIC = new Arithmetic();
	/**
	 * Instances returned by forOperator for arithmetic, modulo, relational, logical, reduction,
	 * assignment, event trigger and inside-set operators.
	 */
	public static final Modulo MODULO = new Modulo();
	public static final Relational RELATIONAL = new Relational();
	public static final Logical LOGICAL = new Logical();
	public static final Reduction REDUCTION = new Reduction();
	public static final Assignment ASSIGNMENT = new Assignment();
	public static final EventTrigger EVENT_TRIGGER = new EventTrigger();
	public static final InsideSet INSIDE_SET = new InsideSet();
	
	/**
	 * Verify a concatenation
	 */
	private static class UnpackedConcatenation extends SOperation {

		/**
		 * An unpacked array concatenation only screens type references here. Element compatibility
		 * is checked per element by AssignmentPatternElement, which forOperator selects for
		 * pattern values inside it.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			final ISDataType arrayType = checkTypeReference(config, reportError, operatorInfo, operands, sContext);
			if (arrayType != null) {
				return arrayType;
			}

			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			evaluateType(config, reportError, operatorInfo, operands, sContext);
			// Concatenating into an unpacked array on the receiving side, i.e. when the outer
			// operator has output direction, is non-standard. It is reported only when reporting
			// is on.
			if (sContext != null && sContext.operatorInfo.hasOutputDirection() && reportError) {
				addSeverityMessage(config, reportError,
						RfSemanticError.getNonStandardSeverity(), operatorInfo,
						RfSemanticError.NON_STANDARD_TARGET_UNPACKED_ARRAY_CONCATENATION, null);
			}

			// The result is the assignment target's type as a fresh non-constant variable, or the
			// target itself when it is undefined.
			if (sContext != null && sContext.getData() != null) {
				ISDataAbstract accumulatedData = sContext.getData();
				if (sContext.isUndefined()) {
					return accumulatedData;
				}

				return SDataVariable.of(SDataUtils.getDataType(accumulatedData), false);
			}

			return null;
		}
	}

	/**
	 * Verify disable soft constraint
	 */
	private static class DisableConstraint extends SOperation {

		/**
		 * Checks disable soft. There must be an operator with a single operand, and that operand
		 * must name a variable.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			Hid rfHid = null;
			final HidOperator hidOperator = operatorInfo.getOperator();
			if (hidOperator == null || operands.size() != 1) {
				return SDataAbstracts.ILLEGAL;
			}

			// An access such as obj.x is reduced to its parent hid, so the referenced element is
			// checked.
			final IHidObject lhHid = hidOperator.getLHValue();
			if(lhHid instanceof HidAccess){
				rfHid = ((HidAccess)lhHid).getParentHid();
			} else {
				rfHid = lhHid instanceof Hid ? (Hid) lhHid : null;
			}
			
			if (rfHid == null) {
				return null;
			}

			// The error range runs from the start of the outermost hid to the operator's close
			// boundary, covering the whole reference.
			final int hidBegin = rfHid.getAncestorHid().getOccurrence().getOffset();
			final int hidEnd = hidOperator.getCloseBoundary();

			final IRfNamedElement rfElement = rfHid.getElement();
			if(rfElement == null){
				return SDataAbstracts.ILLEGAL;
			}			
			
			if (!(rfElement instanceof  RfField)) {
				addRangeError(config, reportError, operatorInfo,
						"INVALID_DISABLE_SOFT_CONSTRAINT: Non-variable ''{0}'' not allowed in disable soft constraint",
						null, hidBegin, hidEnd, HidUtils.toNiceString(hidOperator.getLHValue()));
				return SDataAbstracts.ILLEGAL;
			}

			final RfField rfField = (RfField) rfElement;
			// Enum literals, constants, type parameters and parameters are not variables either.
			if (rfField.isEnumElement() || rfField.isConst() || rfField.isTypeParameter() || rfField.isParameter()) {
				addRangeError(config, reportError, operatorInfo,
						"INVALID_DISABLE_SOFT_CONSTRAINT: Non-variable ''{0}'' not allowed in disable soft constraint",
						null, hidBegin, hidEnd, HidUtils.toNiceString(hidOperator.getLHValue()));
				return SDataAbstracts.ILLEGAL;
			}

			return null;
		}

		/**
		 * An accepted disable soft evaluates to BIT_VARIABLE.
		 */
		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			final ISDataType dataFlowType = evaluateType(config, reportError, operatorInfo, operands, sContext);
			if (dataFlowType != null) {
				return dataFlowType;
			}

			return STransformer.BIT_VARIABLE;
		}

	};

	/**
	 * Arithmetic operation
	 */
	private static class Arithmetic extends SOperation {
		/**
		 * Categories with an arithmetic value. Every operand must be in this set.
		 */
		public static final EnumSet<SDataTypeCategory> operandCategories = EnumSet.of(
				SDataTypeCategory.NUMERIC,
				SDataTypeCategory.SHORTREAL,
				SDataTypeCategory.REAL,
				SDataTypeCategory.LITERAL_STRING,
				SDataTypeCategory.ENUM,
				SDataTypeCategory.STRUCT_PACKED,
				SDataTypeCategory.UNION_PACKED,
				SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED
		);


		/**
		 * Checks arithmetic, increment/decrement and arithmetic shift operators, including
		 * compound assignments.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext sContext) {
			final boolean withSideEffects;
			// Increments, decrements and compound assignments such as += change their operand.
			final RfHidOperator rfOperator = (RfHidOperator) operatorInfo.getOperator();
			if (rfOperator.isIncrementOrDecrement() || rfOperator.isCompoundAssignment()) {
					withSideEffects = true;
			} else {
				withSideEffects = false;
			}
			// Inside a constraint block, found by skipping enclosing action blocks, an operator
			// with side effects is rejected.
			IRfScopeElement scope = operatorInfo.getScope();
			if (withSideEffects) {
				while (scope instanceof RfActionBlock) {
					scope = scope.getEnclosingScope();
				}
				if (scope instanceof RfConstraint) {
					addError(config, reportError, operatorInfo,
							"ILLEGAL_CONSTRAINT_EXPRESSION: Operator ''{0}'' with side effects not allowed in constraint block item",
							null, operatorInfo.getOperator()
							.getOperatorText());
					return SDataAbstracts.ILLEGAL;
				}
			}

			// One operand means a prefix or postfix increment or decrement, and two a binary
			// operator. Other counts return ILLEGAL silently.
			final int operandCount = operands.size();
			if (1 > operandCount || operandCount > 2) {
				return SDataAbstracts.ILLEGAL;
			}

			// Type references and undefined operands end the check before any arithmetic rule.
			final ISDataType arrayType = checkTypeReference(config, reportError, operatorInfo, operands, sContext);
			if (arrayType != null) {
				return arrayType;
			}

			final ISDataAbstract operand0 = operands.get(0);
			final ISDataType operandType0 = SDataUtils.getDataType(operand0);
			final SDataTypeCategory operandKind0 = SDataAbstracts.getOperandCategory(operand0);
			// A side-effect operator on an enum variable is non-standard, e.g. state++ where state
			// is an enum.
			final boolean nonStandard = withSideEffects && operandType0 instanceof SDataType && ((SDataType) operandType0).isEnum();
			
			if(withSideEffects) {
				// A side-effect operator needs an assignable target. Struct member references are
				// walked up to the variable. Targets that isConstWithoutInitializer rejects, such
				// as parameters, enum literals, const refs and const fields outside their own
				// constructor, are reported as constant assignments.
				final Hid lhHid = SOperation.resolveStructFieldHid(rfOperator.getLHValue());
				if(lhHid != null && SOperation.isConstWithoutInitializer(lhHid, operatorInfo.getScope())){
					// isRef() selects the " ref" variant of the message choice.
					boolean isConst = lhHid.getElement() instanceof RfField ? ((RfField)lhHid.getElement()).isRef() : false;
					addError(config, reportError, operatorInfo,
						"ILLEGAL_CONSTANT_ASSIGN: Constant{0,choice,0#|1# ref} ''{1}'' cannot be assigned", null, Integer.valueOf(isConst ? 1 : 0),
						SDataUtils.getVariableName(operand0, lhHid));
					return SDataAbstracts.ILLEGAL;							
				}
			}
			// The unary path: a non-standard enum target first, then the category test.
			if (operandCount == 1) {// unary operators: prefix/postfix increment/decrement
				if (nonStandard) {
					final SDataVariable operandVariable = SDataUtils.getVariable(operand0);
					if (operandVariable != null) {
						addSeverityMessage(config, reportError,
								RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null,
								"int", operandVariable.getVariableName(), operandType0);
					}

					return SDataAbstracts.NON_STANDARD;
				}

				// Unary operators need an arithmetic category, so s++ on a string is undefined.
				if (!operandCategories.contains(operandKind0)) {
					addError(config, reportError, operatorInfo,
							"UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument type ''{1}''", null,
							operatorInfo.getOperator().getOperatorText(), operandType0);
					return SDataAbstracts.ILLEGAL;
				}
			} else {// binary operators
				final ISDataAbstract operand1 = operands.get(1);
				final SDataTypeCategory operandKind1 = SDataAbstracts.getOperandCategory(operand1);
				final ISDataType operandType1 = SDataUtils.getDataType(operand1);
				if (nonStandard) {
					final SDataVariable operandVariable = SDataUtils.getVariable(operand0);
					if (operandVariable != null) {
						addSeverityMessage(config, reportError,
								RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null,
								operandType1, operandVariable.getVariableName(), operandType0);
					}

					return SDataAbstracts.NON_STANDARD;
				}

				// Binary operators need both categories in the set, e.g. a class handle plus 1 is
				// undefined.
				if (!operandCategories.contains(operandKind0) || !operandCategories.contains(operandKind1)) {
					// This message is added with the reporting flag set to true, so it appears
					// even when reportError is false.
					addError(config, true, operatorInfo,
							"UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''", null,
							operatorInfo.getOperator().getOperatorText(), operandType0, operandType1);
					return SDataAbstracts.ILLEGAL;
				}
			}

			return null;
		}

		/**
		 * An accepted arithmetic result takes its type from defaultResult.
		 */
		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo, final List<ISDataAbstract> operands, SContext sContext) {
			final ISDataType dataFlowType = evaluateType(config, reportError, operatorInfo, operands, sContext);
			if (dataFlowType != null) {
				return dataFlowType;
			}

			return defaultResult(operatorInfo, operands);
		}
	}

	/**
	 * Modulo operator
	 */
	private static class Modulo extends SOperation {
		/**
		 * Modulo accepts what Arithmetic accepts except REAL, so real % 2 reports an undefined
		 * operator. SHORTREAL stays in the set.
		 */
		public static final EnumSet<SDataTypeCategory> operandCategories = EnumSet.of(
				SDataTypeCategory.NUMERIC,
				SDataTypeCategory.SHORTREAL,
				SDataTypeCategory.LITERAL_STRING,
				SDataTypeCategory.ENUM,
				SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED,
				SDataTypeCategory.STRUCT_PACKED,
				SDataTypeCategory.UNION_PACKED
		);

		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {

			// Modulo always has two operands, %= included.
			if (operands.size() != 2) {
				return SDataAbstracts.ILLEGAL;
			}

			final ISDataType arrayType = checkTypeReference(config, reportError, operatorInfo, operands, sContext);
			if (arrayType != null) {
				return arrayType;
			}

			final ISDataAbstract operand0 = operands.get(0);
			final ISDataAbstract operand1 = operands.get(1);
			final ISDataType operandType0 = SDataUtils.getDataType(operand0);
			final ISDataType operandType1 = SDataUtils.getDataType(operand1);
			final SDataTypeCategory operandKind0 = SDataAbstracts.getOperandCategory(operand0);
			final SDataTypeCategory operandKind1 = SDataAbstracts.getOperandCategory(operand1);
			// %= on an enum target is non-standard, like compound arithmetic on an enum.
			final boolean nonStandard = ((IRfHidOperatorLayer) operatorInfo.getOperator()).isModuloEqual() && operandType0 instanceof SDataType && ((SDataType) operandType0).isEnum();
			if (nonStandard) {// %=
				final SDataVariable operandVariable = SDataUtils.getVariable(operand0);
				if (operandVariable != null) {
					addSeverityMessage(config, reportError,
							RfSemanticError.getNonStandardSeverity(), operatorInfo,
							RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null,
							operandType1, operandVariable.getVariableName(), operandType0);
				}

				return SDataAbstracts.NON_STANDARD;
			}

			if (!operandCategories.contains(operandKind0) || !operandCategories.contains(operandKind1)) {
				// As in Arithmetic, the category error is added regardless of reportError.
				addError(config, true, operatorInfo,
						"UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''", null,
						operatorInfo.getOperator().getOperatorText(), operandType0, operandType1);
				return SDataAbstracts.ILLEGAL;
			}

			return null;
		}

		/**
		 * An accepted modulo takes its type from defaultResult.
		 */
		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo, final List<ISDataAbstract> operands, SContext sContext) {
			final ISDataType dataFlowType = evaluateType(config, reportError, operatorInfo, operands, sContext);
			if (dataFlowType != null) {
				return dataFlowType;
			}

			return defaultResult(operatorInfo, operands);
		}
	}
	
	/**
	 * <code>with</code> Clause Expression
	 * <p>
	 * When the context is set, it applies to method calls in list
	 * of optional <code>with</code> clause as indexing and find methods
	 */
	private static class WithClause extends SOperation {

		/**
		 * Checks the expression of an array method's with clause; the method is chosen by its name
		 * in sContext.label. sum and product use arithmetic rules, the other reduction methods
		 * logical rules, the optional with-clause methods relational rules, and mapping methods
		 * only type-reference screening. Those nested checks run without reporting. An illegal
		 * result for a single-operand expression is reported once as
		 * ILLEGAL_WITH_CLAUSE_EXPRESSION instead.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			// Without a context there is no method name to check against.
			if (sContext == null) {
				return null;
			}

			// with clauses of constraints are not checked here.
			final HidOperator operator = operatorInfo.getOperator();
			if (operator != null && operator.isWithClauseConstraint()) {
				return null;
			}

			boolean wasChecked = false;
			ISDataType resultType = null;
			if (RfListType.ARRAY_REDUCTION_METHODS.contains(sContext.label)) { //r-reference | 'with' '(' expression ')'
				wasChecked = true;
				// sum and product need arithmetic operands; the remaining reduction methods take
				// logical ones.
				if ("sum".equals(sContext.label) || "product".equals(sContext.label)) {
					resultType = ARITHMETIC.evaluateType(config, false, operatorInfo, operands, null);
				} else {
					resultType = LOGICAL.evaluateType(config, false, operatorInfo, operands, null);
				}
			} else if (RfListType.OPTIONAL_WITH_CLAUSE_METHODS.contains(sContext.label)) { //r-reference | 'with' '(' expression ')'
				wasChecked = true;
				resultType = RELATIONAL.evaluateType(config, false, operatorInfo, operands, null);
			} else if (RfListType.ARRAY_MAPPING_METHODS.contains(sContext.label)) {
				wasChecked = true;
				resultType = checkTypeReference(config, reportError, operatorInfo, operands, sContext);
			}

			if (wasChecked) {
				// Only a single-operand expression gets this message; the illegal result is
				// returned in either case.
				if (SDataUtils.isIllegalDataType(resultType) && operands.size() == 1) {
					final ISDataType wrongDataType = SDataUtils.getDataType(operands.get(0));
					addError(config, reportError, operatorInfo,
							"ILLEGAL_WITH_CLAUSE_EXPRESSION: Illegal type ''{1}'' of ''with'' clause expression for method ''{0}''",
							null, sContext.label, wrongDataType.getName(config.isWidthCheckActive()));
				}
				return resultType;
			}

			// Other method names fall back to logical checking with reporting on, and that result
			// is discarded.
			LOGICAL.evaluateType(config, reportError, operatorInfo, operands, sContext);
			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo, final List<ISDataAbstract> operands, SContext sContext) {
			// The result is UNDEFINED without a method name. Reduction methods yield the
			// expression itself, since their result is an element; mapping methods yield
			// UNDEFINED; other methods yield the context data.
			if (sContext == null || sContext.label == null) {
				return SDataAbstracts.UNDEFINED;
			}

			final ISDataType dataFlowType = evaluateType(config, reportError, operatorInfo, operands, sContext);
			if (dataFlowType != null) {
				return dataFlowType;
			}

			if (RfListType.ARRAY_REDUCTION_METHODS.contains(sContext.label)) { //final result is an element
				return operands.get(0);
			} else if (RfListType.ARRAY_MAPPING_METHODS.contains(sContext.label)) { //the result type is unknown
				return SDataAbstracts.UNDEFINED;
			}

			return sContext.getData();
		}
	}

	/**
	 *  Break statement
	 */
	private static class Break extends Continue {
		/**
		 * Break shares Continue's search for a loop and only changes the message.
		 */
		@Override
		public String getOutsideLoopMessage() {
			return "ILLEGAL_BREAK_OUTSIDE_LOOP: Break statement not allowed outside loop";
		}
	}

	/**
	 * Solve-before constraints use the rand checks of Constraint with the 'solve-before' wording,
	 * CONSTRAINT_KIND_SOLVEBEFORE.
	 */
	private static class SolveBeforeConstraint extends Constraint {
		protected int getKind() {
			return 1;
		}
	

		@Override
		protected int getConstraintKind() {
			return CONSTRAINT_KIND_SOLVEBEFORE;
		}
}

	/**
	 * Unique constraints use the rand checks of Constraint with the 'unique' wording,
	 * CONSTRAINT_KIND_UNIQUE.
	 */
	private static class UniqueConstraint extends Constraint {
		protected int getKind() {
			return 2;
		}
	

		@Override
		protected int getConstraintKind() {
			return CONSTRAINT_KIND_UNIQUE;
		}
}

	/**
	 * Statement-like operations that forOperator returns.
	 */
	public static final UniqueConstraint UNIQUE_CONSTRAINT = new UniqueConstraint();
	public static final SolveBeforeConstraint SOLVE_BEFORE_CONSTRAINT = new SolveBeforeConstraint();
	public static final WithClause WITH_CLAUSE = new WithClause();
	public static final Return RETURN = new Return();

	/* Statement types with specific behavior during construction */
	public static final Continue CONTINUE = new Continue();
	public static final Break BREAK = new Break();
	public static final Disable DISABLE = new Disable();
	public static final CaseItemCondition CASE_ITEM_CONDITION = new CaseItemCondition();
	public static final WithCoverpointBinsExpression WITH_COVERPOINT_BINS_EXPRESSION = new WithCoverpointBinsExpression();
	public static final DisableConstraint DISABLE_CONSTRAINT = new DisableConstraint();
	public static final Undefined UNDEFINED = new Undefined();

	/**
	 * Fallback for operators without a dedicated operation, and for pattern values outside a
	 * pattern or unpacked concatenation. Nothing is checked, and evaluate returns null.
	 */
	private static class Undefined extends SOperation {
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean reportError, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext sContext) {
			return null;
		}
	}


	public static final ArgumentValue ARGUMENT_VALUE = new ArgumentValue();

	public static final Cast CAST = new Cast();

	/**
	 * The same object as assignmentPattern.
	 */
	public static final AssignmentPattern ASSIGNMENT_PATTERN = assignmentPattern;

	/**
	 * Checks the relational operators that forOperator routes here. evaluate yields LOGIC_VARIABLE
	 * when the operands are accepted.
	 */
	private static class Relational extends SOperation {

		/**
		 * Only scalar-like categories compare by magnitude. Strings are included, and the string
		 * rules below decide which partners they accept.
		 */
		public static final EnumSet<SDataTypeCategory> comparableCategories = EnumSet.of(SDataTypeCategory.NUMERIC,
				SDataTypeCategory.SHORTREAL, SDataTypeCategory.REAL,
				SDataTypeCategory.LITERAL_STRING, SDataTypeCategory.STRING,
				SDataTypeCategory.ENUM, SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED,
				SDataTypeCategory.UNION_PACKED, SDataTypeCategory.STRUCT_PACKED);

		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo,
				boolean collectErrors, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext context) {
			int numOperands = operands.size();

			// One or two operands; any other count is ILLEGAL without a message.
			if (1 > numOperands || numOperands > 2) {
				return SDataAbstracts.ILLEGAL;
			}

			// First operand
			ISDataAbstract dUnary1 = operands.get(0);
			ISDataType dUnary1Type1 = SDataUtils.getDataType(dUnary1);
			SDataTypeCategory sCategory1 = SDataAbstracts.getOperandCategory(dUnary1);

			// Type references and undefined operands end the check before the category rules.
			ISDataType typeFromArray = checkTypeReference(configInfo, collectErrors, operatorInfo, operands, context);

			if (typeFromArray != null) {
				return typeFromArray;
			}

			if (numOperands == 1) {
				if (!comparableCategories.contains(sCategory1)) {
					// We cannot apply this operator for such operands
					addError(configInfo, 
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

				// Both categories must be comparable. For example, a class handle with < is
				// undefined.
				if (!comparableCategories.contains(sCategory1)
						|| (!comparableCategories.contains(sCategory2))) {
					// We cannot apply this operator for such operands
					addError(configInfo, 
									collectErrors, 
									operatorInfo, 
									"UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",
									null,
									operatorInfo.getOperator().getOperatorText(),
									dUnary1Type1.getName(configInfo.isWidthCheckActive()),
									dUnary2Type1.getName(configInfo.isWidthCheckActive()));
					return SDataAbstracts.ILLEGAL;
				}

				// An integral, packed or enum operand against a string is non-standard. The
				// message names the non-string side: 'first' here and 'second' in the mirrored
				// rule below.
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

				// A string compares only with a string or a literal string, in either position;
				// for example string < real is undefined.
				if ((sCategory1 == SDataTypeCategory.STRING) && (sCategory2 != SDataTypeCategory.STRING) && (sCategory2 != SDataTypeCategory.LITERAL_STRING)) {
					addError(configInfo, collectErrors, operatorInfo, "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",null,operatorInfo.getOperator().getOperatorText(),dUnary1Type1.getName(configInfo.isWidthCheckActive()),dUnary2Type1.getName(configInfo.isWidthCheckActive()));
					return SDataAbstracts.ILLEGAL;
				}

				if ((sCategory2 == SDataTypeCategory.STRING) && (sCategory1 != SDataTypeCategory.STRING) && (sCategory1 != SDataTypeCategory.LITERAL_STRING)) {
					addError(configInfo, collectErrors, operatorInfo, "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",null,operatorInfo.getOperator().getOperatorText(),dUnary1Type1.getName(configInfo.isWidthCheckActive()),dUnary2Type1.getName(configInfo.isWidthCheckActive()));
					return SDataAbstracts.ILLEGAL;
				}

				// An enum on the left is compared with the right-hand enum, taken from the right
				// operand's type or from an enum literal's enclosing struct.
				if (dUnary1Type1 instanceof SDataType && ((SDataType) dUnary1Type1).isEnum()) {
					IRfNamedElement sEnum1 = null;
					if (dUnary2Type1 instanceof SDataType && ((SDataType) dUnary2Type1).isEnum()) {
						sEnum1 = ((SDataType) dUnary2Type1).getType();
					}

					IRfNamedElement ev2 = dUnary2 instanceof SDataVariable?((SDataVariable) dUnary2).getEnumLiteral():null; 
					
					if (sEnum1 == null) {
						sEnum1 = ev2 instanceof RfField && ((RfField)ev2).isEnumElement()?(IRfNamedElement)ev2.getEnclosingScope():null;
					}
										
					// Two different enums are non-standard, and both names are printed: an alias
					// in quotes, or of 'x' with the variable name for an anonymous enum.
					if ((sEnum1 != null) && (!sEnum1.equals(dUnary1Type1.getType()))) {
						// two different enum types in one operation
						if (collectErrors) {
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

					// An enum compared with a non-enum, e.g. state < 3, is non-standard. The
					// message is skipped inside the RETURN operation, but the result is still
					// NON_STANDARD.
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
	 * Checks logical operators, and through subclasses bitwise and reduction operators. An
	 * accepted result is LOGIC_VARIABLE unless a subclass overrides evaluate.
	 */
	private static class Logical extends SOperation {

		/**
		 * Categories accepted as logical operands. Subclasses replace the set by overriding
		 * getLogicalCategories, which evaluateType reads instead of this field.
		 */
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

			// Type references and undefined operands end the check here.
			ISDataType type1 = checkTypeReference(configInfo, collectErrors, operatorInfo, operands, context);
			if (type1 != null) {
				// we found something ...
				return type1;
			}

			// First operand
			ISDataAbstract dUnary1 = operands.get(0);
			ISDataType type3 = SDataUtils.getDataType(dUnary1);
			SDataTypeCategory category3 = SDataAbstracts.getOperandCategory(dUnary1);

			RfHidOperator rfOperator = (RfHidOperator) operatorInfo.getOperator();

			EnumSet<SDataTypeCategory> logicalCategories = getLogicalCategories();

			if (numOperands == 1) {
				if (!logicalCategories.contains(category3)) {

					// A logical operator on an interface, modport, class handle or null tests a
					// handle and is non-standard. Other unsupported categories are undefined, e.g.
					// !q for a queue q.
					boolean aplyNotSTandard = rfOperator.isLogical() && ( 
							(SDataTypeCategory.INTERFACE == category3)||
							(SDataTypeCategory.MODPORT == category3)||
							(SDataTypeCategory.CLASS == category3)||
							(SDataTypeCategory.NULL == category3));
					if (aplyNotSTandard) {
						addSeverityMessage(configInfo, collectErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo, RfSemanticError.NON_STANDARD_LOGICAL_NEGATION, null, new Object[]{rfOperator.getOperatorText(), type3.getName(configInfo.isWidthCheckActive())});
						return SDataAbstracts.NON_STANDARD;
					} else {
						addError(configInfo, collectErrors, operatorInfo, "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument type ''{1}''",null, rfOperator.getOperatorText(),type3.getName(configInfo.isWidthCheckActive()));
						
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

				// An assignment-kind operator routed here with an enum target is non-standard, and
				// the message names the source type and the variable.
				if (notStandardType) {
					SDataVariable element = SDataUtils.getVariable(dUnary1);
					if (element != null) {
						addSeverityMessage(configInfo,collectErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo, RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null, new Object[]{type4,element.getVariableName(),type3});
					}
					return SDataAbstracts.NON_STANDARD;
				} 

				// In the binary case a non-standard first operand only records NON_STANDARD and
				// still lets the second be checked. A bad second operand returns at once.
				boolean firstOperandIsNotNonStandard = false;
				
				if (!logicalCategories.contains(category3)) { 
					firstOperandIsNotNonStandard = rfOperator.isLogical() && (
							(SDataTypeCategory.INTERFACE == category3)||
							(SDataTypeCategory.MODPORT == category3)||
							(SDataTypeCategory.CLASS == category3)||
							(SDataTypeCategory.NULL == category3));					
					
					if (!firstOperandIsNotNonStandard) {
						addError(configInfo, collectErrors, operatorInfo, "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",null, rfOperator.getOperatorText(), type3.getName(configInfo.isWidthCheckActive()), type4.getName(configInfo.isWidthCheckActive()));
						return SDataAbstracts.ILLEGAL;
					} else {
						addSeverityMessage(configInfo,collectErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo, RfSemanticError.NON_STANDARD_BINARY_LOGICAL_OPERATOR, null, new Object[]{rfOperator.getOperatorText(), type3.getName(configInfo.isWidthCheckActive())});
						result = SDataAbstracts.NON_STANDARD;                  	
					}
				}	
								
				// The same acceptance rule for the second operand. Its non-standard message
				// replaces the first operand's result.
				if (!logicalCategories.contains(category4)) {
					boolean secondOperandIsStandard = rfOperator.isLogical() && (
							(SDataTypeCategory.INTERFACE == category4)||
							(SDataTypeCategory.MODPORT == category4)||
							(SDataTypeCategory.CLASS == category4)||
							(SDataTypeCategory.NULL == category4));
					
					if (!secondOperandIsStandard) {
						addError(configInfo, collectErrors, operatorInfo, "UNDEFINED_OPERATOR: Operator ''{0}'' is undefined for argument types ''{1}'', ''{2}''",null, rfOperator.getOperatorText(), type3.getName(configInfo.isWidthCheckActive()), type4.getName(configInfo.isWidthCheckActive()));
						return SDataAbstracts.ILLEGAL;
					} else {
						addSeverityMessage(configInfo,collectErrors, RfSemanticError.getNonStandardSeverity(), operatorInfo, RfSemanticError.NON_STANDARD_BINARY_LOGICAL_OPERATOR, null, new Object[]{rfOperator.getOperatorText(), type4.getName(configInfo.isWidthCheckActive())});
						return SDataAbstracts.NON_STANDARD;                  	
					}
												
				}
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
	 * Checks assignments, and is the base of port connections, argument values, parameter
	 * overrides, bins assignments, assignment pattern elements and returns. resolveEqualityType
	 * adds assignment rules around Equality's: context checks first, then the inherited type
	 * check, then constant, non-blocking, untyped parameter, ref/output argument, class, enum and
	 * width rules. Each rule returns its own marker. evaluate returns the target operand as the
	 * result when the assignment is accepted, or when the target alone is still a valid variable.
	 */
	private static class Assignment extends Equality {
	

		@SuppressWarnings({"ParameterNameDiffersFromOverriddenParameter"})
		@Override
		public ISDataType resolveEqualityType(
				ConfigInfo cfg, boolean error, boolean reduce, OperatorInfo info, List<ISDataAbstract> actualOperands,
				SContext expressionContext)
		{
			HidOperator po = info.getOperator ();
			ISDataAbstract firstOperand = actualOperands.get ( 0 );
			
			/* perform various checks */
			
			IRfScopeElement scope = info.getScope();
			
			// Modport assignments are not allowed everywhere
			if ( this.getClass() == Assignment.class && po.hasOccurrence( HidOperatorQualifier.IS_DECLARATION_ASSIGN ) && firstOperand instanceof SDataVariable)
			{
				// Only a plain Assignment, not a subclass, stops here. A declaration assignment to
				// a modport port is left without any further checks.
				Object ref = ( (SDataVariable ) firstOperand ).getVariable();
				if (ref instanceof RfModportPort)
					// avoid further error management for this assignment!
					return null;
			}
			
			// go up enclosing scopes until we have a normal scope ( not an action block )
			while ( scope instanceof RfActionBlock)
				scope = scope.getEnclosingScope();
			// check in-place operations for some illegal contexts...
			if (scope instanceof RfConstraint && this.getClass() == Assignment.class)
			{
				// Constraint blocks reject assignments, again only for the exact Assignment class.
				// The loop above skipped enclosing action blocks to find the real scope.
				addError( cfg, error, info, "ILLEGAL_CONSTRAINT_EXPRESSION: " +
						"Operator ''{0}'' with side effects not allowed in constraint block item", null, info.getOperator().getOperatorText() );
				return SDataAbstracts.ILLEGAL;
			}
			
			// check for numeric literal widths and integer signs
			checkLiteralWidth( cfg, info );
			
			// check if the equality matched
			ISDataType type = super.resolveEqualityType ( cfg, error, reduce, info, actualOperands, expressionContext );
			// Inherited type problems end the check, except PARAMETER_UNTYPED, which the
			// untyped-parameter rule below handles.
			if ( ( type != null ) && ( type!= SDataAbstracts.PARAMETER_UNTYPED) )
				return type;

			// The target's declared type, used by the class and enum rules.
			ISDataType lhDataType = SDataUtils.getDataType( firstOperand ); 
			IRfNamedElement lhType = lhDataType.getType();		
			// check for a constant assignment
			Hid lhv = SOperation.resolveStructFieldHid ( po.getLHValue ());
			// defparam assignments may target parameters. Other targets that
			// isConstWithoutInitializer rejects are constant assignments. Associations and
			// assignment pattern elements skip this rule.
			boolean isConstantAssign =
				!po.hasQualifier( HidQualifierCache.IS_DEFPARAM_ASSIGN_QUALIFIER ) &&
				SOperation.isConstWithoutInitializer ( lhv, info.getScope ());
			if ( isConstantAssign && ( lhv != null) && ! ( this instanceof Association) &&	
					! ( this instanceof AssignmentPatternElement) )
			{
				boolean isPortArgument = false;
				if ( lhv.getElement() instanceof RfField )
				{
					RfField lhField = (RfField) lhv.getElement();
					isPortArgument = lhField.isRef();
				}
				addError( cfg, error, info, "ILLEGAL_CONSTANT_ASSIGN: Constant{0,choice,0#|1# ref} ''{1}'' cannot be assigned",
						null, isPortArgument ? 1 : 0, SDataUtils.getVariableName( firstOperand, lhv ));
				return SDataAbstracts.ILLEGAL;
			}
						
			// A non-blocking assignment cannot write an automatic variable. This error does not
			// stop the remaining checks.
			if (po.hasOccurrence( HidOperatorQualifier.IS_NONBLOCKING_ASSIGN))
			{
				IRfNamedElement autoVar = getAutomaticVariable(lhv);
				
				if (autoVar != null)
					addError( cfg, error, info, "ILLEGAL_NON_BLOCKING_ASSIGNMENT: " +
						"Cannot use automatic variable ''{0}'' as left hand side in non-blocking assignment",
						null,autoVar.getName());
				
			}
			ISDataAbstract secondOperand = actualOperands.get ( 1 );
		
			ISDataType rhDataType = SDataUtils.getDataType( secondOperand );
			IRfNamedElement rhType = rhDataType.getType();	

			SDataTypeCategory nativeTypeCategoryRHV = SDataAbstracts.getOperandCategory ( secondOperand );
			// determine if error should be reported on first or second
			// operand based on occurrence:
			//		> assignment: report error on RHV
			//		> function argument: report error on appropriate operand
			//		> port connection: report error on appropriate operand
			boolean usesLHV = info.hasOutputDirection ();
			// Direction decides which side is the formal. For output direction the second operand
			// supplies it; otherwise the first operand does.
			IRfNamedElement argRHV =
				usesLHV ? SDataUtils.getVariableElement ( secondOperand )
				:
				SDataUtils.getVariableElement ( firstOperand );
			// The argument rules apply to associations and to declaration assignments of valid
			// function arguments. Ref arguments and output or inout arguments get the extra checks
			// below.
			boolean isArgument = this instanceof Association || isDeclarationArgument( info, argRHV);
			
			// check for ref argument
			boolean refArgument = isArgument && argRHV instanceof RfField && ((RfField) argRHV).isRef();
			
			// for output and inout arguments we also have to check for illegal assignments
			boolean outputArgument = isArgument && argRHV instanceof RfField && (((RfField) argRHV).isOutput() || ((RfField) argRHV).isInout()) ;

			// An untyped parameter target accepts undefined sources and integral, real, string or
			// packed sources, returning PARAMETER_UNTYPED. For example, parameter P =
			// some_class_handle is illegal.
			if ( firstOperand == SDataAbstracts.PARAMETER_UNTYPED)
			{
				// reject everything but a basic type
				if ( SDataUtils.getUndefinedDataType ( rhDataType ) != null ||
						 nativeTypeCategoryRHV == SDataTypeCategory.NUMERIC ||
						 nativeTypeCategoryRHV == SDataTypeCategory.REAL  ||
						 nativeTypeCategoryRHV == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED ||
						 nativeTypeCategoryRHV == SDataTypeCategory.SHORTREAL ||
						 nativeTypeCategoryRHV == SDataTypeCategory.LITERAL_STRING ||
						 nativeTypeCategoryRHV == SDataTypeCategory.STRING ||
						 nativeTypeCategoryRHV == SDataTypeCategory.ENUM ||
						 nativeTypeCategoryRHV == SDataTypeCategory.STRUCT_PACKED ||
						 nativeTypeCategoryRHV == SDataTypeCategory.UNION_PACKED)					 				 				 
				{
					return SDataAbstracts.PARAMETER_UNTYPED;
				}
				// The parameter is named by its element, or by the left value's text when the
				// element is unresolved.
				IHidObject lh = po.getLHValue ();
				IRfNamedElement lhe = lh instanceof Hid ? ((Hid)lh).getElement() : null;
				addError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: " +
				"Illegal assignment of expression type ''{1}'' to untyped parameter ''{0}'' " +
				"(only integral or real types allowed)" , null,
					lhe != null ? lhe.getName()
						: HidUtils.toNiceString(lh),
					rhDataType.getName( cfg.isWidthCheckActive() )
					);
				return SDataAbstracts.ILLEGAL;
			}

			// untyped right hand side
			if (secondOperand == SDataAbstracts.PARAMETER_UNTYPED)
			{
				// An untyped parameter source cannot be checked further.
				return SDataAbstracts.PARAMETER_UNTYPED;
			}
		
			// only ref and output arguments are checked
			if (  ! refArgument && ! outputArgument)
			{
				// skip the error reporting
			}
			else
			{
				// prohibit assigning expressions to ref ports
				IHidObject firstVal = po.getFirstRHValue ();
				// A ref or output formal must receive something assignable. Implicit values such
				// as literals are rejected, e.g. passing 5 to a ref argument.
				if ( HidUtils.isHidImplicit( firstVal ) )
				{
					addError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: " +
						"Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
						"expression", SDataUtils.getVariableName(usesLHV ? firstOperand : secondOperand, firstVal),
						describeElementKind( argRHV ), argRHV.getName()
						);
					return SDataAbstracts.ILLEGAL;
				}
				
				// allow assigning expressions to output port arguments if the operator is of the following kind:
				// - <concat>
				// - <assign_pattern>
				if (HidUtils.isOperator( firstVal ) && ( refArgument || 
						! ( ( HidOperator ) firstVal).isConcatOrAssignPatternOperator()))
				{
					// not if it is a <trigger> argument for a checker
					IRfNamedElement arg = (this instanceof PortConnection) ?  SDataUtils.getVariableElement ( firstOperand ) : null;
				
					// An operator expression is rejected, except a concatenation or assignment
					// pattern passed to an output formal. When an event expression is connected to
					// an event port outside a checker, the message uses the event wording.
					if ( arg != null && ! (arg.getEnclosingScope() instanceof RfChecker) && 
							SDataAbstracts.getOperandCategory(lhDataType) == SDataTypeCategory.EVENT &&
							SDataAbstracts.getOperandCategory( rhDataType ) == SDataTypeCategory.EVENT 
					)
					{
						// in case of a trigger < event lhs = event rhs > the user friendly message says
						// that you have an illegal assignment to an event
						addError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
								"event expression", SDataUtils.getVariableName( secondOperand, firstVal),
								"event " +  describeElementRole( argRHV), argRHV.getName());
						return SDataAbstracts.ILLEGAL;
					}
					addError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
							"expression", SDataUtils.getVariableName( usesLHV ? firstOperand : secondOperand, firstVal),
							describeElementKind( argRHV ), argRHV.getName()
							);
						return SDataAbstracts.ILLEGAL;
				}

				// A ref formal also rejects range selects, selects beyond the unpacked dimensions
				// and method calls, since none of them is a whole variable.
				if(refArgument)
				{
					// prohibit range selects, selects beyond dimensions and method calls
					IHidObject firstOperandHid = firstVal;
					RfHidAccess rhp;
					if (firstOperandHid instanceof RfHidAccess && (rhp = (RfHidAccess) firstOperandHid) == firstOperandHid) {
						if ( rhp.isRangeSelect()
								||
							isSelectBeyondDimensions( rhp, (RfProject) cfg.getRfProject("ro.evvono.vlogdt.VlogNature") )
								||
							rhp.isMethodCall( false)
							)
						{
							// passing a range select to a ref: illegal
							addError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
								"expression", SDataUtils.getVariableName( usesLHV ? firstOperand : secondOperand, firstVal),
								describeElementKind( argRHV ), argRHV.getName()
								);
							return SDataAbstracts.ILLEGAL;
						}
					}
				}

				// Parameters and enum literals are constants and cannot be bound to ref or output
				// formals.
				IRfNamedElement lhvElem = usesLHV ? SDataUtils.getVariableElement( firstOperand ) : SDataUtils.getVariableElement( secondOperand );
				RfField f;
				if (lhvElem instanceof RfField && (f = (RfField) lhvElem) == lhvElem )					
				{
					// even references to parameters or enum elements can't be passed
					String lhvType = "constant";
					if ( f.isParameter() || f.isEnumElement() )
					{
						addError ( cfg, error, info, "ILLEGAL_ASSIGNMENT: Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
							lhvType, SDataUtils.getVariableName( usesLHV ? firstOperand : secondOperand, firstVal),
							describeElementKind( argRHV ), argRHV.getName()
							);
						return SDataAbstracts.ILLEGAL;
					}
					
					Hid hid = SOperation.resolveStructFieldHid( firstVal);
					// A constant without an initializer can only be passed to a formal that is
					// itself a constant target.
					if ( !isConstantAssign && SOperation.isConstWithoutInitializer( hid, null ) )
					{
						// a constant can't be passed to a non-constant target
						
						addError ( cfg, error, info,
							"ILLEGAL_ASSIGNMENT: Illegal assignment of {0} ''{1}'' to {2} ''{3}''" , null,
							lhvType, SDataUtils.getVariableName( usesLHV ? firstOperand : secondOperand, firstVal),
					  "non-constant " + describeElementKind( argRHV ), argRHV.getName()
								);
							return SDataAbstracts.ILLEGAL;
					}
				}
			}
	
			// class types must match
			if (lhType instanceof RfClass && rhType instanceof RfClass)
			{
				// Class handles accept the same class or, unless strict class matching is on, a
				// subclass. So Base b = derived is accepted while Derived d = base is not.
				RfClass lhClass = (RfClass) lhType;
				RfClass rhClass = (RfClass) rhType;
				if ( !lhClass.equals( rhClass) && (info.isStrictClassMatching() || !rhClass.isSubClass( lhClass, true, false)) )
				{
						String widthCheckText = expressionContext != null ? expressionContext.getWidthCheckText() : "";
						reportUndefinedOperatorKind(
								cfg, error, UndefinedOperatorMessageInfoKind.CLASSES, info, 
								firstOperand, lhDataType, secondOperand, rhDataType,
								false, widthCheckText, 2, 0);
						return SDataAbstracts.ILLEGAL;
				}
				// Compatible class handles end the check here; no width check applies to them.
				return null;
			}

			// Enum targets, outside their own declaration assignment, get the enum rules.
			if (lhDataType instanceof SDataType && ( (SDataType) lhDataType).isEnum())
			{
				SDataVariable varNfo = SDataUtils.getVariable( firstOperand );
				if (!varNfo.isEnumDeclarationAssign ( info.getOperator()))
				{
					IRfNamedElement rhLocalEnum = null;
					/* 
					 * for implicit variables the enum type is taken from the variable type
					 */
					if( rhDataType instanceof SDataType)
					{
						// The source enum comes from the source's type, or, for implicit
						// variables, from the variable's own type.
						rhLocalEnum = ((SDataType)rhDataType).isEnum() ? rhDataType.getType() : null;
					}
					else
					if( secondOperand instanceof SDataVariable)
					{
						ISDataType implicitVarType = ((SDataVariable)secondOperand).type;
						if( implicitVarType instanceof SDataType)
						{
							rhLocalEnum = ((SDataType)implicitVarType).isEnum() ? implicitVarType.getType() : null;
						}
					}
					// A different enum source is non-standard, and the message prints both enum
					// names.
					if(  rhLocalEnum != null && ! rhLocalEnum.equals( lhDataType.getType() ))
					{
						String lhPrintedAlias = ((RfStruct)lhDataType.getType()).getAliasName();
						
						lhPrintedAlias = lhPrintedAlias == null ? 
									"of '" + SDataUtils.getVariableName(varNfo, null)+"'" :
									"'"+lhPrintedAlias+"'";
						String rhPrintedAlias = ((RfStruct)rhLocalEnum).getAliasName();
						rhPrintedAlias = rhPrintedAlias == null ? 
									"of '" + SDataUtils.getVariableName(SDataUtils.getVariable(secondOperand), null)+"'" :
									"'"+rhPrintedAlias+"'";
						/* see error only if typedef of any of two enum types is different */
						addSeverityMessage(cfg, error, RfSemanticError.getNonStandardSeverity(), info,									
									RfSemanticError.NON_STANDARD_DIFFERENT_ENUMS_ASSIGNMENT, null, 									
									lhPrintedAlias, 
									rhPrintedAlias
									);
							return SDataAbstracts.NON_STANDARD;
					}
					/*
					 * Enum operands assignments to any non-enum value will be reported 
					 * as non-standard
					 */
					if( rhLocalEnum == null && varNfo != null)								
					{	
						// Any non-enum source is non-standard. The wording differs for returns,
						// for pattern keys or values, and for plain assignments.
						if(expressionContext != null && expressionContext.operation != null && expressionContext.operation == returnOperation )  
						{
							addSeverityMessage ( cfg, error, RfSemanticError.getNonStandardSeverity(), info,
								RfSemanticError.NON_STANDARD_ENUM_RETURN, null,
								rhDataType, lhDataType);
						}
						else if ( this instanceof AssignmentPatternElement )
						{
							switch( info.getAssignmentPatternElementCheckKind() )
							{
								case VALUE : 
									addSeverityMessage ( cfg, error, RfSemanticError.getNonStandardSeverity(), info,
											RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT_IN_ASSOCIATION, null,
											rhDataType, "value", lhDataType);
								break;
								case KEY : 
									addSeverityMessage ( cfg, error, RfSemanticError.getNonStandardSeverity(), info,
											RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT_IN_ASSOCIATION, null,
											rhDataType, "key", lhDataType);
								break ;
								default :
									addSeverityMessage ( cfg, error, RfSemanticError.getNonStandardSeverity(), info,
											RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null,
											rhDataType, varNfo.getVariableName(), lhDataType);
								break;
							}
						}
						else
						{
							addSeverityMessage ( cfg, error, RfSemanticError.getNonStandardSeverity(), info,
									RfSemanticError.NON_STANDARD_ENUM_ASSIGNMENT, null,
									rhDataType, varNfo.getVariableName(), lhDataType);
						}
					return SDataAbstracts.NON_STANDARD;
					}
				}
			}
		
			// avoid having the comparator for arrays...
			if ( ! cfg.isUnusedTracking () &&
						   lhDataType.getNofUnpackedDimensions () == 0 &&
						   rhDataType.getNofUnpackedDimensions () == 0

				)
			{
				// Widths are compared only for scalars, with no unpacked dimensions, and not while
				// unused tracking is on. The width result is returned only under matching types;
				// otherwise the check only adds messages.
				ISDataType extendedType = checkWidthMismatch( cfg, error, info, refArgument, firstOperand, secondOperand, lhDataType, rhDataType, expressionContext );
				if (info.isMatchingTypes ())
				{
				return extendedType;
				}
			}
			return null;
		}

		/**
		 * Check if the HID operator is a assignment in an argument.
		 * @param po info regarding the operator being used.
		 * @param argRHV argument of the operation.
		 * @return <b>true</b> if it is a valid(legal) initialization, <b>false</b> otherwise.
		 */
		static public boolean isDeclarationArgument(OperatorInfo po, IRfNamedElement argRHV)
		{
			// declaration with assignment in arguments
			if (argRHV == null) return false;
			
			// A declaration assignment counts as an argument only when the element is a field of a
			// function and MethodCallUtils accepts it as a method argument, e.g. a default value
			// on a function argument.
			if (!po.getOperator().hasQualifier(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER))
				return false;
			
			if ( argRHV instanceof IRfFieldElement )
			{
				IRfScopeElement arg = argRHV.getEnclosingScope();
				
				// only allow declaration assignments for valid function arguments
				if ( arg instanceof RfFunction && MethodCallUtils.isValidMethodArgument(argRHV) )
					return true;
			}
		
			return false;
		}
		
		
		
		/**
		 * Check if the select goes beyond the unpacked dimensions of the selected element.
		 * @param hpRHV assigned to
		 * @param proj project used to resolve types
		 */
		private boolean isSelectBeyondDimensions( HidAccess hpRHV, RfProject proj)
		{
			// Counts the unpacked dimensions of the selected element's type, through aliases and
			// nested list types, and compares them with the number of selects.
			if(! hpRHV.isSelect() )
			{
				return false;
			}
			Hid p = hpRHV.getParentHid();
			IRfNamedElement elem = p.getElement();
			RfAssociatedType elemType;
			if( elem instanceof RfAssociatedType
				&& (elemType = (RfAssociatedType) elem) == elem
			)
			{				
				// Types are resolved in the element's own scope.
				RfTypesResolver sr = RfTypesResolver.forProject( elemType.getEnclosingScope(), proj , 12 );
				IRfNamedElement resolvedType = elemType.getAssociatedType( sr );

				// Example: int a[2][3] has 2 dimensions, so a[0][1][2] with three selects goes
				// past them and does not name a whole element.
				int currentDimension = 0;				

				// walk through the element type dimensions
				while (true)
				{
					RfField field;
					// A type parameter element is never reported as selected past its dimensions.
					if (resolvedType instanceof RfField && (field = (RfField) resolvedType) == resolvedType
							&& field.isTypeParameter())
					{
						// this can never be wrong
						return false;
					}
					if( resolvedType instanceof RfTypeAlias)
						resolvedType = ((RfTypeAlias)resolvedType).getTranslatedType( sr );
					
					RfComputedListType ctype;
					// A computed list type adds its dimensions and ends the walk.
					if (resolvedType instanceof RfComputedListType
								&& (ctype = (RfComputedListType) resolvedType) == resolvedType
						)
					{
						currentDimension += ctype.getNofUnpackedDimensions();
						break;
					}
					if (!(resolvedType instanceof RfListType))
						break;
					RfListType type = (RfListType) resolvedType;
					int nofDimensionsOnLevel = type.getNofUnpackedDimensions();
					currentDimension += nofDimensionsOnLevel;
					// A level with no unpacked dimensions ends the walk; otherwise the walk
					// continues into the base type.
					if (nofDimensionsOnLevel <= 0)
						break;
					// recurse internal types
					resolvedType = ((RfListType)resolvedType).getAssociatedBaseType( sr );
				}
				return currentDimension < hpRHV.getSelects().size();
			}
			return false;
		}
		
				
		/**
		 * True when the expression is checked as an operand of a concatenation, the operation of
		 * the context it is checked in.
		 */
		private static boolean isConcatenationContext(SContext sContext) {
			// True while checking an operand of a packed or unpacked concatenation.
			// checkWidthMismatch uses it to skip nested concatenations.
			return sContext != null && (sContext.operation == CONCATENATION || sContext.operation == UNPACKED_CONCATENATION);
		}

		/**
		 * Returns the element of the given hid if it is an automatic variable.
		 * @param hid the hid to check
		 * @return the automatic variable, or <b>null</b>
		 */
		private IRfNamedElement getAutomaticVariable(Hid hid)
		{
			// Automatic variables are those declared in a function or action block without static
			// storage. Static variables and module-level variables give null.
			if (hid == null)
				return null;
			IRfNamedElement element = hid.getElement();
			IRfScopeElement scope = element.getEnclosingScope();
			if ((scope instanceof RfFunction || scope instanceof RfActionBlock) 
					&& !element.isStorageStatic())
				return element;
			return null;
		}
		
		/**
		 * Check for literal width.
		 * @param cfg
		 * @param info
		 */
		private void checkLiteralWidth(ConfigInfo cfg, OperatorInfo info)
		{
			// check if we have a number
			ListContainer rhs = info.getOperator().getRHValues();
			// Looks at a single number literal on the right. parseNumberLiteral fills widthParts:
			// the code reads index 1 above 0 as 'has a size', index 2 above 0 as 'has a base', and
			// index 0 as the size in bits.
			IHidObject rhsValue = rhs.size() == 1 ? (IHidObject) rhs.get(0) : null;
			if (rhsValue == null)
				return;
			if (!(rhsValue instanceof RfHidImplicit && ((RfHidImplicit)rhsValue).isNumber()))
				return;
			RfHidImplicit numberHid = (RfHidImplicit)rhsValue;
			// there is a literal, so it must be an integral type
			String literal = numberHid.getName();
			// check that we need more bits to represent than we have
			// get scope
			IRfNamedElement scope = info.getScope();
			// Without a scope or operator occurrence there is nowhere to put a message.
			if (scope == null) return;
			HidOperatorOccurrence oo = info.getOperator().getOccurrence();
			if (oo == null) return;
			// Literals starting with 0' are not checked.
			if (literal.startsWith("0'"))
					return;
			BitSet bs[] = new BitSet[2];
			int widthParts[] = { -1, -1, -1 };
			Number number = ELUtils.parseNumberLiteral(literal, null, bs, null, widthParts, numberHid.isRealtimeNumber() );

			// suppress everything for real numbers
			if (! (number instanceof BigInteger) )
				return;
						
			// get the bit based for the literal, if any
			boolean hasSize = widthParts[1] > 0;
			boolean hasBase = widthParts[2] > 0;
			int nofBits = 0;
			int literalLength = 0;
			// An unsized, unbased literal is 32-bit signed, so one bit is added for the sign. For
			// example, 2147483647 needs 31 + 1 = 32 bits and passes; 2147483648 needs 33 and is
			// reported as sign overflow; 4294967296 needs 34 and falls through to the truncation
			// message.
			if (!hasSize && !hasBase)
			{
				// no width specified: make the damage...
				nofBits = 32;
				literalLength = 1+((BigInteger)number).bitLength();
				// add a bit
				if (literalLength == 33)
				{
					// an overflow
					int thisLine = oo.getLine();
					// The message range ends at the operator's close boundary and starts the
					// literal's length before it.
					int colEnd = oo.getCloseBoundaryOutsideMacro();
					int colStart = colEnd - literal.length();
					((RfProject)cfg.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError( 2,
							"INTEGER_SIGN_OVERFLOW: Integer literal ''{0}'' on ''32'' bits has sign oveflow",
							scope.getLibPkgScope(),
							colStart, colEnd, null, thisLine, info.getParserPath()
								, literal);
					return;
				}
			}
			else
			{
				// a specified width
				if (hasSize)
				{
					// A sized literal compares the bit length of its value with its size; for
					// example, 4'd20 needs 5 bits and is reported. Based but unsized literals are
					// not checked.
					nofBits = widthParts[0];
					literalLength = ((BigInteger)number).bitLength();
				}
				else if (hasBase)
					// we can do nothing here
					return;
			}
			
			// Both literal messages are added directly on the project with severity 2, bypassing
			// the reporting flag.
			if (literalLength > nofBits)
			{
				// an overflow
				int thisLine = oo.getLine();
				int colEnd = oo.getCloseBoundaryOutsideMacro();
				int colStart = colEnd - literal.length();
				((RfProject)cfg.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError( 2,
						"WIDTH_MISMATCH_TRUNCATION: Integer literal ''{0}'' will be truncated to fit on ''{1}'' bits",
						scope.getLibPkgScope(),
						colStart, colEnd, null, thisLine, info.getParserPath()
							, literal, String.valueOf(nofBits));
			}
		}

        
        /**
         * Evaluates an operand's size. A port whose data type expression is a concatenation is
         * sized from that expression instead of from the port reference.
         */
        private IELParamValue evaluateOperandValue(IHidObject val1, IHidEvaluator evaluator1, IRfNamedElement scope1,
        										IHidEvaluationGuardian guardian) {
        	if (HidUtils.isHid(val1)) {
        		IRfNamedElement topLevelElement = ((Hid) val1).getElement();
        		if (topLevelElement instanceof RfPort) {
        			// if the top level data type expression is concat, the single bit select/concat relaxation shall be applied.
					IHidObject dataTypePortExpression = ((RfPort)topLevelElement).getDataTypePortExpression();
					boolean isDataTypeConcat = (dataTypePortExpression instanceof IHidOperator) && ((IHidOperator)dataTypePortExpression).isVLOGConcatenation(true);
					if (isDataTypeConcat) {
						IELParamValue leftValue = XUtils.getScopeValue(ELUtils.evaluateHidObjectForSize(dataTypePortExpression, evaluator1, scope1, guardian));
			            leftValue = XUtils.getSelectProxy(leftValue);
			            return leftValue;
					}
				}
        	}
        	IELParamValue leftValue = XUtils.getScopeValue(ELUtils.evaluateHidObjectForSize(val1, evaluator1, scope1, guardian));
            leftValue = XUtils.getSelectProxy(leftValue);
            return leftValue;
        }
        
        /**
         * Compares the evaluated widths of a scalar assignment's target and source, and reports
         * truncation, padding or rounding. It returns ILLEGAL when a mismatch is reported and null
         * otherwise. Many cases skip the check: nested operands, no width-check context, no single
         * right value, patterns and ternaries, nested concatenations, parameter declarations,
         * non-input port declarations and undefined types.
         */
        protected ISDataType checkWidthMismatch(ConfigInfo configInfo, boolean maxErrorsReached, OperatorInfo info, boolean handledOtherWay,
                ISDataAbstract val1, ISDataAbstract val2, ISDataType type1, ISDataType type2, SContext sContext) {

            // width check is off, no need to proceed
            // for inner exprs we also don't check the width
            if (sContext != null && sContext.getDepth() > 0) {
                // Only the top-level assignment is width-checked; nested operands have depth above
                // zero.
                return null;
            }
            ELWidthCheckContext wcContext = sContext != null ? sContext.getWidthCheckContext() : null;
            if (wcContext == null) {
                return null;
            }

            HidOperator operator = info.getOperator();

            ListContainer rightOps = operator.getRHValues();
            IHidObject lhsHid = operator.getLHValue();

            // Only a single right value can be compared with the target.
            IHidObject rightHid = rightOps.size() == 1 ? (IHidObject)rightOps.get(0) : null;
            if (rightHid == null) {
            	return null;
            }

            // isForceRebuild() turns on the exact-width strategy used below.
            boolean exactWidthStrategy = configInfo.isForceRebuild();

            // truncations allowed for bit-select variables and concatenations
            if (exactWidthStrategy) {
            	// In exact mode, operands that isTruncatableOperand accepts are not checked, and
            	// in libraries that are skipped nothing is checked.
            	if (isTruncatableOperand(rightHid)) {
            		return null;
            	}
            }

            if (exactWidthStrategy && configInfo.isSkipLibraries()) {
            	return null;
            }
            // assignment patterns and conditional operators are not checked
            IRfHidOperatorLayer hidRhsAsOperator = (rightHid instanceof IRfHidOperatorLayer) ? (IRfHidOperatorLayer) rightHid
                    : null;
            // Assignment patterns and ternaries have no single width, on either side.
            if (hidRhsAsOperator != null && (hidRhsAsOperator.isAssignmentPattern() || hidRhsAsOperator.isNonStandardAssignmentPattern() ||
            								hidRhsAsOperator.isConditionalTernary())) {
                return null;
            }

            // if we have concatenations in RHS as part of other concat operand, we skip the check because this is another
            // SV semantic in which the operation is a mix of concat and explode.
            if (hidRhsAsOperator != null && hidRhsAsOperator.isVLOGConcatenation(false) && isConcatenationContext(sContext)) {
                return null;
            }
            IRfHidOperatorLayer hidLhsAsOperator = lhsHid instanceof IRfHidOperatorLayer ? (IRfHidOperatorLayer)lhsHid
                    : null;

            if (hidLhsAsOperator != null && (hidLhsAsOperator.isAssignmentPattern() || hidLhsAsOperator.isNonStandardAssignmentPattern() ||
											hidLhsAsOperator.isConditionalTernary())) {
                return null;
            }

            // Declaration assignments of parameters and type parameters are skipped. So are
            // declarations of output, inout and ref ports.
            if (operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
                if (val1 instanceof SDataVariable) {
                    IRfNamedElement elem = ((SDataVariable) val1).getVariable();

                    RfField field = elem instanceof RfField ? (RfField)elem : null;

                    if (field != null &&  (field.isTypeParameter() || field.isParameter())) {
                    	// can't handle type parameters; a parameter's declaration target is read as
                    	// its elaborated value, whose width is not its declared type's
                    	return null;
                    }
                    // we don't check assignments for output/inout/ref runtime ports
                    if (elem instanceof RfPort && !((RfPort)elem).isInput()) {
                        return null;
                    }
                }
            }

            // some assignments can't be performed
            if (isUndefinedType(type1) || isUndefinedType(type2)) {
            	return null;
            }

            // With output direction, data flows from the right operand into the left, so target
            // and source swap roles from here on.
            boolean moveBackwards = info.hasOutputDirection();

            // checking to see if we are processing a port
            boolean isPort = (this instanceof PortConnection) || (this instanceof ParameterValue) || (this instanceof ArgumentValue);

            // Port-like operations evaluate the left side in the instance, or in the port's
            // enclosing scope, and the right side in the instance's parent, as checkOperandTypes
            // does.
            IRfNamedElement portDecl = info.getScope();
            IRfNamedElement portScope = portDecl;
            if (isPort) {
                if (portDecl instanceof IRfInstanceElement) {
                    portScope = (IRfNamedElement) portDecl.getEnclosingScope();
                } else {
                    if ((lhsHid instanceof Hid) && (((Hid)lhsHid).getElement() != null)) {
                        portDecl = (IRfNamedElement) ((Hid)lhsHid).getElement().getEnclosingScope();
                    }
                }
            }

            ElementPath elSrc = wcContext.getPath(true);
            ElementPath elTrg = wcContext.getPath(false);
            
            // Left references are re-evaluated through a types resolver, using a design element in
            // place of an RfInstance scope when available.
            IHidEvaluator evaluator1 = wcContext.getEvaluator(portDecl, isPort);

            // hids on the lhs are evaluated with a types evaluator
            if (lhsHid instanceof RfHid || lhsHid instanceof RfHidAccess) {
            	boolean isLhRuntime = (portDecl instanceof RfInstance) && (wcContext.getDesignElement() != null);
            	IRfNamedElement lhRuntime = (isLhRuntime) ? wcContext.getDesignElement() : portDecl;
            	evaluator1 = RfTypesResolver.forElaboration(lhRuntime, evaluator1.getLastValueContainer(), elSrc, wcContext.getManager(), 0);
            }
            IHidEvaluator evaluator2 = wcContext.getEvaluator(portScope, false);
            if (rightHid instanceof RfHid || rightHid instanceof RfHidAccess) {
            	evaluator2 = RfTypesResolver.forElaboration(portScope, evaluator2.getLastValueContainer(), elTrg, wcContext.getManager(), 0);
            }
            
            // we evaluate without range selects here, only the type is needed
            IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.TYPE_MATCHING, portDecl, elSrc, true, wcContext.getManager());
            // Empty values end the check, since there is nothing to compare.
            IELParamValue leftValue = evaluateOperandValue(lhsHid, evaluator1, portDecl, guardian);
            if (ELUtils.isEmptyParamValue(leftValue)) {
                return null;
            }
            DVTNumber num1 = leftValue.getNumber();

            // Numbers without a fixed range are skipped because only the declared type width is
            // compared here.
            if (DVTNumber.isNullOrUndefined(num1) || (num1 instanceof IDVTRangeSelectable && ((IDVTRangeSelectable)num1).isOpenRange())) {
                // Undefined numbers and open ranges, such as an unbounded queue, have no fixed
                // width.
                return null;
            }
            
            guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.TYPE_MATCHING, portScope, elTrg, true, wcContext.getManager());
            IELParamValue rightValue = evaluateOperandValue(rightHid, evaluator2, portScope, guardian);
            
            if (ELUtils.isEmptyParamValue(rightValue)) {
                return null;
            }

            DVTNumber num2 = rightValue.getNumber();
            
            if (DVTNumber.isNullOrUndefined(num2) || (num2 instanceof IDVTRangeSelectable && ((IDVTRangeSelectable)num2).isOpenRange())) {
                return null;
            }

            IHidObject lhs = moveBackwards ? rightHid : lhsHid;
            IHidObject rhs = moveBackwards ? lhsHid : rightHid;

            // The widths of the evaluated target and source numbers.
            int numWidth2 = num2.getWidth();
            int numWidth1 = num1.getWidth();

            // maxWidth is the target width and minWidth the source width after the direction swap;
            // they are not ordered by size. For example, bit [7:0] a = b with a 16-bit b gives
            // maxWidth 8 and minWidth 16, which is a truncation.
            int maxWidth = moveBackwards ? numWidth2 : numWidth1;
            int minWidth = moveBackwards ? numWidth1 : numWidth2;

            if (DVTNumber.isNegative(maxWidth) || DVTNumber.isNegative(minWidth)) {
                return null;
            }

            // For ref arguments (handledOtherWay) and under matching types, the numbers must be of
            // the same kind, and bit vectors must have equal widths. A ref mismatch reads like an
            // illegal assignment of '16-bit' type to ref argument 'r' of '8-bit' type.
            if (handledOtherWay || (info.isMatchingTypes())) {
                // we test if the widths and the types match
                boolean widthMismatchedFlag = !num1.getClass().equals(num2.getClass());
                if (!widthMismatchedFlag) {
                    if (num1 instanceof VlogBitVector) {
                        widthMismatchedFlag = maxWidth != minWidth;
                    } 
                }

                if (widthMismatchedFlag) {
                    if (handledOtherWay) {
                        String type = String.valueOf(minWidth) + "-bit";
                        String element = describeElementKind(SDataUtils.getVariableElement(val1));
                        String varName = SDataUtils.getVariableName(val1, lhs);
                        addError(configInfo, maxErrorsReached, info, "ILLEGAL_ASSIGNMENT: Illegal assignment" +
                            " of ''{0}'' type to {1} ''{2}'' of ''{3}'' type",
                            null, type, element, varName, String.valueOf(maxWidth) + "-bit"
                        );
                    }
                    return SDataAbstracts.ILLEGAL;
                }
                return null;
            }

            DVTNumber lhsNum = moveBackwards ? num2 : num1;
            DVTNumber rhsNum = moveBackwards ? num1 : num2;

		    // In exact mode, a number literal source passes when it fits. A target at least as
		    // wide passes at once; otherwise the literal's value is evaluated. For example, bit
		    // [3:0] x = 5 has a 32-bit source, but 5 needs 3 bits, so nothing is reported.
		    boolean rhsImplicitSignal = moveBackwards ? false : (rightHid instanceof IRfHidImplicitLayer) && ((IRfHidImplicitLayer)rightHid).isNumber();
		    
			boolean realNum1 = lhsNum instanceof VlogAbstractRealNumber;
			boolean realNum2 = rhsNum instanceof VlogAbstractRealNumber;
		    if (exactWidthStrategy && rhsImplicitSignal && !realNum1) {
            	if (maxWidth >= minWidth) {
            		return null;
            	}
                IELParamValue rhsParamValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(rightHid, evaluator2, BitVectorContext.forElement(portScope, false), guardian));
                rhsParamValue = XUtils.getSelectProxy(rhsParamValue);
    			if (!ELUtils.isEmptyParamValue(rhsParamValue) && maxWidth >= ELUtils.bitLengthOf(rhsParamValue.getBigValue())) {
                	return null;
	            }
            }
		    
            // no check for XVM bit vector typedef targets wider than the source
            if (exactWidthStrategy && (maxWidth > minWidth) && RfXvmFactory.isXVMBitVectorTypedef(type1)) {
                return null;
            }

		    boolean errorFlag = false;
                    
            // A real target fed from a bit vector errs only when the source is wider than the
            // mantissa, 53 bits for real and 24 for shortreal. For a literal, its value must also
            // need more bits. For example, real r = a with a 64-bit a is reported, while shortreal
            // s = 100 is not.
            if (realNum1 && (rhsNum instanceof VlogBitVector)) {
               	String typeName = typeNameOf(type1);
               	int typeWidth = realTypeWidth(typeName);	
            	if (minWidth > typeWidth && widthOfImplicit(rightHid, minWidth, evaluator2, portScope, guardian) > typeWidth) {
            		errorFlag = true;
            	}
            } else if ((lhsNum instanceof VlogBitVector) && realNum2) {
            	// A bit-vector target fed from a real is a rounding error. The one exception, in
            	// exact mode, is an implicit realtime value assigned to a time type without
            	// matching types and with no '.' in the literal.
            	boolean isRhsImplicit = false;
            	if (val2 instanceof SDataVariable) {
            		IRfNamedElement varRf = ((SDataVariable)val2).getVariable();
                    isRhsImplicit = (varRf == STransformer.REALTIME_IMPLICIT) && HidUtils.isHidImplicit(rhs);
            	}
            	
            	if (exactWidthStrategy && isRhsImplicit) {
            		// an assignment from a real-time (implicit) signal to a time type is accepted
            		boolean rhsIsTime = (type1 instanceof SDataType) && ((SDataType)type1).isTime();
                	if (!info.isMatchingTypes() && rhsIsTime && ((HidImplicit)rhs).getName().indexOf('.') == -1) {
                		return null;
                	}            	
                }
           
                errorFlag = true;
            }

		    // Two reals: a narrower target is an error, but for an implicit source only when the
		    // value changes in single precision.
		    if (realNum1 && realNum2) { 
		    	boolean rangeCheck = rhs instanceof RfHidImplicit;
		    	// verify range
		    	boolean inError = isNarrowerReal((VlogAbstractRealNumber)lhsNum, (VlogAbstractRealNumber)rhsNum, rangeCheck);
		    	errorFlag =  inError || errorFlag;
		    	if (!errorFlag) {
		    		return null;
		    	}
            }
		    
            // Rounding problems name real types by their type name and bit vectors as N-bit.
            // Literal operands are named by their text rather than by a variable.
            if (errorFlag) {
            	String var1 = SDataUtils.getVariableName(lhs instanceof HidImplicit ? null : val1, lhs);
                String var2 = SDataUtils.getVariableName(rhs instanceof HidImplicit ? null : val2, rhs);
                String type1Str = realNum1 ?  typeNameOf(type1) : String.valueOf(maxWidth) + "-bit";
                String type2Str = realNum2 ? typeNameOf(type2) : String.valueOf(minWidth) + "-bit";

                String message2 = getRoundingMessage(operator);

                reportWidthMismatch(configInfo, maxErrorsReached, info, message2, type1Str, type2Str, var1, var2, wcContext.describePaths());
                return SDataAbstracts.ILLEGAL;
            } else { // no type mismatch
		    	 // A real target from a bit vector that fits needs no size message.
		    	 if (realNum1 && (rhsNum instanceof VlogBitVector)) {
	            	// no need to complain if from real type to bit vector implied conversion takes place 
	            	return null;
            	}
            }
		    
            String message2 = null;
            
            // The remaining differences are truncation when the target is narrower and padding
            // when it is wider. Equal widths produce no message.
            boolean isTruncation =  (maxWidth < minWidth);
            boolean isPadding =     (maxWidth > minWidth);

            if (isTruncation) {
            	message2 = getTruncationMessage(operator);
            } else if (isPadding) {
            	message2 = getPaddingMessage(operator);
            }

            if (message2 == null) {
                return null;
            }

            String var1 = SDataUtils.getVariableName(val1, lhs);
            String var2 = SDataUtils.getVariableName(val2, rhs);
            String type1Str = String.valueOf(maxWidth) + "-bit";
            String type2Str = String.valueOf(minWidth) + "-bit";

            reportWidthMismatch(configInfo, maxErrorsReached, info, message2, type1Str, type2Str, var1, var2, wcContext.describePaths());
            return SDataAbstracts.ILLEGAL;
        }
        
        /**
         * For an implicit (literal) operand, the width is the bit length of its value, with 0
         * counting as 1 bit; e.g. 100 gives 7. Other operands keep minWidth.
         */
        private int widthOfImplicit(IHidObject hidObject, int minWidth, IHidEvaluator evaluator2, IRfNamedElement portScope, IHidEvaluationGuardian guardian) {
			int width = minWidth; 
        	if (hidObject.getHidKind() == IHidObject.HidKind.IMPLICIT) {  
                IELParamValue paramValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(hidObject, evaluator2, BitVectorContext.forElement(portScope, false), guardian));
                paramValue = XUtils.getSelectProxy(paramValue);
    			if (!ELUtils.isEmptyParamValue(paramValue)) {
    				BigInteger value = paramValue.getBigValue();
    				// if value is zero we make it at least one because otherwise it would be zero
    				width =  value.equals(BigInteger.ZERO) ? 1 : value.bitLength();
    			} 
        	}       	
           return width;
        }

		private String typeNameOf(ISDataType type) {
			IRfNamedElement elem = type != null ? type.getType() : null;
			if (elem == null) {
				return "";
			}
			
			return elem.getName();
		}
		
		/**
		 * Names starting with real cover real and realtime. Unknown names get Integer.MAX_VALUE,
		 * so no source can be wider.
		 */
		private int realTypeWidth(String typeName) {
			if (typeName == null) {
				return Integer.MAX_VALUE;
			}
			if (typeName.startsWith("real")) {
				return 53; // mantissa bits of a double
			}
			if (typeName.equals("shortreal")) {
				return 24; // mantissa bits of a float
			}
			return Integer.MAX_VALUE;
		}

		/**
		 * With checkRange, used for implicit sources, a narrower target is only reported when the
		 * value differs from its float conversion: 0.5 passes while 0.1 fails. Without it, any
		 * narrower target is reported.
		 */
		private boolean isNarrowerReal(VlogAbstractRealNumber realLhs, VlogAbstractRealNumber realRhs, boolean checkRange) {
			if (checkRange) {
				// for implicit operands the narrower width is only an error when the value differs after conversion
				if ((realLhs.getWidth() < realRhs.getWidth()) && (realRhs.doubleValue2() != realRhs.floatValue())) {
					return true;
				}
				return false;
			} else {
				if (realLhs.getWidth() < realRhs.getWidth()) {
					return true;
				}
				return false;
			}
		}
		
		/**
		 * A quote after the first character marks a based literal: 8'hff is based, while '1 and 15
		 * are not.
		 */
		protected static boolean isBasedLiteral(HidImplicit hidImplicit) {
    		if (hidImplicit.getName().indexOf('\'') > 0) {
   				return true;
   			}
   			return false;
    	}

		/**
		 * In exact mode, truncation is tolerated for operator expressions. Concatenations are
		 * excluded, and a select is judged by what it selects, so a select of a plain reference is
		 * not truncatable while an arithmetic expression is.
		 */
		private boolean isTruncatableOperand(IHidObject hidObject) {
			if (!(hidObject instanceof RfHidOperator)) {
				return false;
			}

			RfHidOperator hidOperator = (RfHidOperator)hidObject;
			if (hidOperator.isVLOGConcatenation(true)) {
				return false;
			}

			if (hidOperator.isSelect()) {
				return isTruncatableOperand(hidOperator.getLHValue());
			}

			return true;
		}

        /**
         * Words for the target in illegal-assignment messages: the direction for function
         * arguments, and 'variable' otherwise. PortConnection and ParameterValue override this.
         */
        protected String describeElementKind(IRfNamedElement elem) {

            if ((elem instanceof RfField) && ((RfField)elem).isArgument()) {
                RfField field = (RfField) elem;
                if (field.isOutput()) {
                    return "output argument";
                }  else if (field.isInout()) {
                    return "inout argument";
                } else if (field.isRef()) {
                    return "ref argument";
                }
                return "argument";
            }
            return "variable";			
		}
        
        /**
         * Role words used after 'to' in association messages: interface ports first, then ref or
         * plain arguments, then 'variable'.
         */
        protected String describeElementRole(IRfNamedElement elem) {

            IRfNamedElement elem1 = elem;
            if ((elem1 instanceof RfPort) && (elem1 == (RfPort) elem1)) {
                if (((RfPort)elem1).isGenericInterfacePort() || ((RfPort)elem1).isInterfacePort()) {
                    return "interface port";
                }
            }
            if ((elem instanceof RfField) && ((RfField)elem).isArgument()) {
                return ((RfField)elem).isRef() ? "ref argument" : "argument";
            }
            return "variable";			
		}

        /** Computes the message for truncation. It can be an 'implicit signal' type of message or a generic one.*/
        protected String getTruncationMessage(HidOperator operator) {
        	// Placeholders match reportWidthMismatch: {0} target type, {1} source type, {2} target
        	// name and {3} source name. Operators with the implicit-signal qualifier get the
        	// implicit-signal wording for truncation, padding and rounding alike.
        	return operator.hasQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER) ? 
        			"WIDTH_MISMATCH_IMPLICIT_SIGNAL: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type" : "WIDTH_MISMATCH_TRUNCATION: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";	
        }
        
        /** Computes the message for padding. It can be an 'implicit signal' type of message or a generic one.*/
        protected String getPaddingMessage(HidOperator operator) {
        	return operator.hasQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER) ? 
        			"WIDTH_MISMATCH_IMPLICIT_SIGNAL: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type" : "WIDTH_MISMATCH_PADDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";	
        }
        
        /** Computes the message for value mismatch making the difference between 'implicit signal' type of message or a generic one.*/
        protected String getRoundingMessage(HidOperator operator) {
        	return operator.hasQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER) ? 
        			"WIDTH_MISMATCH_IMPLICIT_SIGNAL: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type" : "WIDTH_MISMATCH_ROUNDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";	
        }
        
        /**
         * Assignment wording puts the target type in {0} and the source type in {1}. The {2}
         * choice takes the index passed by checkOperandTypes, e.g. 3 reads 'element types'.
         */
        @Override
        protected String getMessageTemplate(UndefinedOperatorMessageInfoKind kind) {
            switch (kind) {
                case PACKED_UNPACKED: return "ILLEGAL_ASSIGNMENT: Illegal assignment" +
                        " to type ''{0}'' from type ''{1}'' (cannot assign a{2,choice,0# packed|1#n unpacked}" +
                        " type to a{2,choice,0#n unpacked|1# packed} type)";
                case ARRAYS: return "ILLEGAL_ASSIGNMENT: Illegal assignment" +
                    " to type ''{0}'' from type ''{1}'' (arrays have incompatible {2,choice,0#dimensions" +
                        "|1#packed dimensions|2#unpacked dimensions" +
                        "|3#element types|4#element type signing" +
                        "|5#2-state/4-state element types})";
                case CLASSES: return "ILLEGAL_ASSIGNMENT: Illegal assignment" +
                		" to type ''{0}'' from type ''{1}'' (class types are not assignment compatible)";
                default: return "ILLEGAL_ASSIGNMENT: Illegal assignment" + " to type ''{0}'' from type ''{1}''";
            }
        }

        /**
         * Adds the mismatch at severity 1, with the width-check paths as element path.
         */
        protected void reportWidthMismatch(ConfigInfo configInfo, boolean maxErrorsReached, OperatorInfo info, String messageStr, String str1, String str2, String var1, String var2,
        		String pathsDescription) {
			Object[] args = new Object[] { str1, str2, var1, var2 };
        	addMessage(configInfo, maxErrorsReached, info, messageStr, createElementPathMap(pathsDescription), args);
		}

        @Override
        protected void reportUndefinedOperatorKind(ConfigInfo configInfo, boolean maxErrorsReached, UndefinedOperatorMessageInfoKind kind, OperatorInfo info, ISDataAbstract val1,
                ISDataType type1, ISDataAbstract val2, ISDataType type2, boolean reversed, String path, int roleIdx1, int roleIdx2) {
            ISDataType type11 = reversed ? type2 : type1;
            ISDataType type22 = reversed ? type1 : type2;
            String messageASS = getMessageTemplate(kind);
            // Here the index is roleIdx2 unless reversed, the opposite of the base class's choice.
            int role = reversed ? roleIdx1 : roleIdx2;
            addError(configInfo, maxErrorsReached, info, messageASS, createElementPathMap(path),
                    type11.getName(configInfo.isWidthCheckActive()), type22.getName(configInfo.isWidthCheckActive()), role);
        }

        @Override
        protected void reportUndefinedOperator(ConfigInfo configInfo, boolean maxErrorsReached, OperatorInfo info, ISDataAbstract val1, ISDataType type1a,
				ISDataAbstract val2, ISDataType type2a, boolean reversed, String where) {
            ISDataType type11 = reversed ? type2a : type1a;
            ISDataType type22 = reversed ? type1a : type2a;
        	String messageASS = getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO);
        	addError(configInfo, maxErrorsReached, info, messageASS, createElementPathMap(where), 
        			type11.getName(configInfo.isWidthCheckActive()), type22.getName(configInfo.isWidthCheckActive()));
		}
        
        @Override
        protected void reportUndefinedOperatorArgs(ConfigInfo configInfo, boolean maxErrorsReached, OperatorInfo info, ISDataAbstract val1, ISDataType type1a,
				ISDataAbstract val2, ISDataType type2a, boolean reversed, String where) {
            ISDataType type11 = reversed ? type2a : type1a;
            ISDataType type22 = reversed ? type1a : type2a;
        	String messageASS = getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO);
        	addMessage(configInfo, maxErrorsReached, info, messageASS, createElementPathMap(where), 
        			new Object[] {type11.getName(configInfo.isWidthCheckActive()), type22.getName(configInfo.isWidthCheckActive())});
		}

		/**
		 * An accepted assignment yields the target operand. With a marker, the target is still
		 * returned when the operator does not ignore the left side and the target alone passes
		 * checkOperandsEvaluable. A bad source therefore does not spoil the variable's type
		 * further on.
		 */
		@Override
        public ISDataAbstract evaluate(ConfigInfo configInfo, boolean maxErrorsReached, OperatorInfo info,
                                       List<ISDataAbstract> operands, SContext sContext) {
            ISDataType type = evaluateType(configInfo, maxErrorsReached, info, operands, sContext);
            if (type == null) {
                // we return the first operand anyway, as the type for the anonymous tmp var
                return operands.get(0);
            } else {
                // check the type of the lhs unless the operator ignores the assignment lhs side
				if (!info.ignoreAssignmentLHSide() && operands.size() == 2
						&& SOperation.checkOperandsEvaluable(configInfo, true, info,
							Collections.singletonList(operands.get(0))) == null) {
					return operands.get(0);
				}
                return type;
            }
        }
}


  /**
   * Assignment wording for connections and arguments: {0} source type, {1} role of the target, {2}
   * target name, {3} target type, {4} index. An example reads: Illegal assignment of 'logic' to
   * port 'clk' of type 'bit'.
   */
  protected static abstract class Association extends Assignment {

    @Override
    protected String getMessageTemplate(UndefinedOperatorMessageInfoKind messageInfoKind) {
      switch (messageInfoKind) {
        case PACKED_UNPACKED:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' " +
              "(cannot assign a{4,choice,0# packed|1#n unpacked} type to a{4,choice,0#n unpacked|1# packed} type)";
        case SIGN_STATE:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' " +
              "(cannot assign a" +
              "{4,choice,0# signed|1#n unsigned|2# 2-state|3# 4-state}" +
              " type to a" +
              "{4,choice,0#n unsigned|1# signed|2# 4-state|3# 2-state}" +
              " type" +
              ")";
        case ARRAYS:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' " +
              "(arrays have incompatible " +
              "{4,choice,0#dimensions" +
              "|1#packed dimensions" +
              "|2#unpacked dimensions" +
              "|3#element types" +
              "|4#element type signing" +
              "|5#2-state/4-state element types" +
              "}" +
              ")";
        case CLASSES:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}'' " +
              "(class types are not assignment compatible)";
        case GENERIC_INTERFACE:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}''";
        default:
          return "ILLEGAL_ASSIGNMENT: Illegal assignment of ''{0}'' to {1} ''{2}'' of type ''{3}''";
      }
    }

    /**
     * Associations use the generic truncation, padding and rounding wording, without the
     * implicit-signal variant.
     */
    @Override
    protected String getTruncationMessage(HidOperator operator) {
      return "WIDTH_MISMATCH_TRUNCATION: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    @Override
    protected String getPaddingMessage(HidOperator operator) {
      return "WIDTH_MISMATCH_PADDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    @Override
    protected String getRoundingMessage(HidOperator operator) {
      return "WIDTH_MISMATCH_ROUNDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    @Override
    protected void reportUndefinedOperatorKind(ConfigInfo configInfo,
        boolean checkCancelled,
        UndefinedOperatorMessageInfoKind messageInfoKind,
        OperatorInfo operatorInfo,
        ISDataAbstract leftDa,
        ISDataType leftType,
        ISDataAbstract rightDa,
        ISDataType rightType,
        boolean lhsEval,
        String checkerPath,
        int leftSize,
        int rightSize) {
      // leftToRightEval is true when exactly one of lhsEval and output direction holds; the left
      // operand is then the source and the right the target. For example, an input port on the
      // unswapped pass takes the left operand as the target, and an output port swaps them. The
      // target element and the {2} name both come from the target operand.
      boolean leftToRightEval = lhsEval ^ operatorInfo.hasOutputDirection();
      ISDataType targetType = leftToRightEval ? rightType : leftType;
      ISDataType sourceType = leftToRightEval ? leftType : rightType;
      IRfNamedElement targetElement = SDataUtils.getVariableElement(leftToRightEval ? rightDa : leftDa);
      String sourceName = SDataUtils.getVariableName(leftToRightEval ? rightDa : leftDa, null);
      String messageTemplate = getMessageTemplate(messageInfoKind);
      int sourceSize = leftToRightEval ? leftSize : rightSize;
      addError(configInfo, checkCancelled, operatorInfo,
          messageTemplate,
          createElementPathMap(checkerPath),
          sourceType.getName(configInfo.isWidthCheckActive()),
          describeElementRole(targetElement),
          sourceName,
          targetType.getName(configInfo.isWidthCheckActive()),
          sourceSize
      );
    }

    @Override
    protected void reportUndefinedOperator(ConfigInfo configInfo,
        boolean checkCancelled,
        OperatorInfo operatorInfo,
        ISDataAbstract leftDa,
        ISDataType leftType,
        ISDataAbstract rightDa,
        ISDataType rightType,
        boolean lhsEval,
        String checkerPath) {
      boolean leftToRightEval = lhsEval ^ operatorInfo.hasOutputDirection();
      ISDataType targetType = leftToRightEval ? rightType : leftType;
      ISDataType sourceType = leftToRightEval ? leftType : rightType;
      IRfNamedElement targetElement = SDataUtils.getVariableElement(leftToRightEval ? rightDa : leftDa);
      String sourceName = SDataUtils.getVariableName(leftToRightEval ? rightDa : leftDa, null);
      // Generic interface targets use the wording without a type.
      SDataTypeCategory categoryTarget = SDataAbstracts.getOperandCategory(targetType);
      String messageTemplate = getMessageTemplate(SDataTypeCategory.GENERIC_INTERFACE.equals(categoryTarget) ?
          UndefinedOperatorMessageInfoKind.GENERIC_INTERFACE
          : UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO
      );
      addError(configInfo, checkCancelled, operatorInfo,
          messageTemplate,
          createElementPathMap(checkerPath),
          sourceType.getName(configInfo.isWidthCheckActive()),
          describeElementRole(targetElement),
          sourceName,
          targetType.getName(configInfo.isWidthCheckActive())
      );
    }

    @Override
    protected void reportUndefinedOperatorArgs(ConfigInfo configInfo,
        boolean checkCancelled,
        OperatorInfo operatorInfo,
        ISDataAbstract leftDa,
        ISDataType leftType,
        ISDataAbstract rightDa,
        ISDataType rightType,
        boolean lhsEval,
        String checkerPath) {
      boolean leftToRightEval = lhsEval ^ operatorInfo.hasOutputDirection();
      ISDataType targetType = leftToRightEval ? rightType : leftType;
      ISDataType sourceType = leftToRightEval ? leftType : rightType;
      IRfNamedElement targetElement = SDataUtils.getVariableElement(leftToRightEval ? rightDa : leftDa);
      String sourceName = SDataUtils.getVariableName(leftToRightEval ? rightDa : leftDa, null);
      addMessage(configInfo, checkCancelled, operatorInfo,
          getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO),
          createElementPathMap(checkerPath),
          new Object[]{
              sourceType.getName(configInfo.isWidthCheckActive()),
              describeElementRole(targetElement),
              sourceName,
              targetType.getName(configInfo.isWidthCheckActive())
          }
      );
    }
  }

  /**
   * Checks port connections. It names targets by port direction, rejects operator expressions on
   * event ports, checks nested connection parts by unpacked depth, and reports an inout port
   * connected to a variable or an output port connected to a reg or to an input port.
   */
  protected static class PortConnection extends Association {

    /**
     * Direction words for ports; any other element is just 'port'.
     */
    @Override
    protected String describeElementKind(IRfNamedElement element) {
      if (element instanceof RfPort) {
        RfPort port = (RfPort) element;
        if (port.isOutput())
          return "output port";
        if (port.isInout())
          return "inout port";
        if (port.isRef())
          return "ref port";
      }
      return "port";
    }

    @Override
    protected String describeElementRole(IRfNamedElement element) {
      if (element instanceof RfPort) {
        RfPort port = (RfPort) element;
        if (port.isGenericInterfacePort() || port.isInterfacePort())
          return "interface port";
      }
      return (element instanceof RfField && ((RfField) element).isRef() ? "ref " : "") + "port";
    }

    @Override
    protected String getTruncationMessage(HidOperator operator) {
      return operator.hasQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER) ?
          "WIDTH_MISMATCH_IMPLICIT_SIGNAL: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type" :
          "WIDTH_MISMATCH_TRUNCATION: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    @Override
    protected String getPaddingMessage(HidOperator operator) {
      return operator.hasQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER) ?
          "WIDTH_MISMATCH_IMPLICIT_SIGNAL: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type" :
          "WIDTH_MISMATCH_PADDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    @Override
    protected String getRoundingMessage(HidOperator operator) {
      return operator.hasQualifier(HidQualifierCache.IS_WITH_IMPLICIT_SIGNAL_QUALIFIER) ?
          "WIDTH_MISMATCH_IMPLICIT_SIGNAL: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type" :
          "WIDTH_MISMATCH_ROUNDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type";
    }

    /**
     * After the inherited checks, an operator expression connected to an event port outside a
     * checker is illegal.
     */
    @Override
    public ISDataType resolveEqualityType(ConfigInfo configInfo, boolean checkCancelled, boolean lhsEval, OperatorInfo operatorInfo, List<ISDataAbstract> aList, SContext context) {
      // a non-null result of the inherited check is returned as is
      ISDataType type = super.resolveEqualityType(configInfo, checkCancelled, lhsEval, operatorInfo, aList, context);
      if (type != null) {
        return type;
      }

      ISDataAbstract leftDa = aList.get(0);
      ISDataType leftType = SDataUtils.getDataType(leftDa);
      IRfNamedElement targetElement = SDataUtils.getVariableElement(leftDa);
      ISDataAbstract rightDa = aList.get(1);
      ISDataType rightType = SDataUtils.getDataType(rightDa);
      HidOperator hidOp = operatorInfo.getOperator();
      if (targetElement != null) {
        if (!(targetElement.getEnclosingScope() instanceof RfChecker)) {
          SDataTypeCategory categoryTarget = SDataAbstracts.getOperandCategory(leftType);
          SDataTypeCategory categorySource = SDataAbstracts.getOperandCategory(rightType);
          if (categoryTarget == SDataTypeCategory.EVENT &&
              categorySource == SDataTypeCategory.EVENT) {

            IHidObject rightHid = hidOp.getFirstRHValue();
            if (HidUtils.isOperator(rightHid)) {
              addError(configInfo, checkCancelled, operatorInfo, "ILLEGAL_ASSIGNMENT: " +
                      "Illegal assignment of {0} ''{1}'' to {2} ''{3}''",
                  null, "event expression",
                  SDataUtils.getVariableName(rightDa, rightHid),
                  "event " + describeElementRole(targetElement),
                  targetElement.getName());
              return SDataAbstracts.ILLEGAL;
            }
          }
        }
      }
      return null;
    }

    @Override
    protected ISDataType evaluateType(ConfigInfo configInfo, boolean checkCancelled, OperatorInfo operatorInfo, List<ISDataAbstract> aList, SContext context) {
      if (aList.size() != 2) {
        return SDataAbstracts.ILLEGAL;
      }
      // With a positive depth the operands are part of a larger connection, and the target's
      // remaining unpacked depth decides. For example, target p[4][2] at depth 1 leaves 1, so the
      // source must be a fixed-size array. At depth 2 the element types are compared both ways; at
      // depth 3 it is undefined. Packed targets take numeric or packed sources.
      boolean lhsEval = operatorInfo.hasOutputDirection();
      // operands evaluated inside a nested context
      if (context != null && context.getDepth() > 0) {
        ISDataAbstract srcDa = lhsEval ? aList.get(1) : aList.get(0);
        ISDataAbstract trgDa = lhsEval ? aList.get(0) : aList.get(1);
        ISDataType srcType = SDataUtils.getDataType(srcDa);
        ISDataType trgType = SDataUtils.getDataType(trgDa);
        SDataTypeCategory srcCategory = SDataAbstracts.getOperandCategory(srcType);
        SDataTypeCategory trgCategory = SDataAbstracts.getOperandCategory(trgType);
        if (trgCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED) {
          if (srcCategory == SDataTypeCategory.NUMERIC ||
              srcCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED ||
              srcCategory == SDataTypeCategory.UNION_PACKED ||
              srcCategory == SDataTypeCategory.STRUCT_PACKED) {
            typeOfOperands(configInfo, checkCancelled, operatorInfo, aList);
            return null;
          }
        } else if (trgCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED) {
          int depthDiff = trgType.getNofUnpackedDimensions() - context.getDepth();
          if (depthDiff > 0) {
            if (srcCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED ||
                srcCategory == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED) {
              typeOfOperands(configInfo, checkCancelled, operatorInfo, aList);
              return null;
            }
            reportUndefinedOperator(configInfo, checkCancelled, operatorInfo, srcDa, srcType, trgDa, trgType, lhsEval, context.getWidthCheckText());
            return SDataAbstracts.ILLEGAL;
          } else if (depthDiff < 0) {
            reportUndefinedOperator(configInfo, checkCancelled, operatorInfo, srcDa, srcType, trgDa, trgType, lhsEval, context.getWidthCheckText());
            return SDataAbstracts.ILLEGAL;
          }
          ISDataType innerTrgType = trgType.getCachedListBaseElementType();
          SDataTypeCategory innerCategory = SDataAbstracts.getOperandCategory(innerTrgType);
          // Both directions must pass, in the way resolveEqualityType runs checkOperandTypes,
          // before the part is accepted.
          if (innerCategory != SDataTypeCategory.UNKNOWN) {
            IRfNamedElement element = SDataUtils.getVariableElement(trgDa);
            boolean illSrc = SDataUtils.isIllegalDataType(
                checkOperandTypes(configInfo, false, operatorInfo, srcDa, srcCategory,
                    null, innerTrgType, innerCategory, element, false, null));
            if (!illSrc) {
              boolean illTrg = SDataUtils.isIllegalDataType(
                  checkOperandTypes(configInfo, false, operatorInfo, innerTrgType, innerCategory,
                      element, srcDa, srcCategory, null, true, null));
              if (!illTrg) {
                typeOfOperands(configInfo, checkCancelled, operatorInfo, aList);
                return null;
              }
            }
          }
        }
      }
      // The port direction checks run in every case, followed by the full assignment evaluation.
      typeOfOperands(configInfo, checkCancelled, operatorInfo, aList);
      return super.evaluateType(configInfo, checkCancelled, operatorInfo, aList, context);
    }

    private void typeOfOperands(ConfigInfo configInfo, boolean checkCancelled, OperatorInfo operatorInfo, List<ISDataAbstract> aList) {
      // Checks what an inout or output port is connected to, using the first right value, with an
      // access reduced to its hid.
      IHidObject rhObject = operatorInfo.getOperator().getFirstRHValue();
      IHidObject hidLhs = rhObject;
      if (HidUtils.isHidAccess(rhObject)) {
        rhObject = ((HidAccess) rhObject).getParentHid();
      }
      if (!HidUtils.isHid(rhObject)) {
        return;
      }
      Hid hidRhs = (Hid) rhObject;
      ISDataAbstract portDa = operatorInfo.hasOutputDirection() ? aList.get(1) : aList.get(0);
      IRfNamedElement targetElement = SDataUtils.getVariableElement(portDa);
      // An inout port must connect to a net. A hierarchical reference through instances, instance
      // holders or interface ports is followed down its first accesses to the connected element. A
      // connected variable, i.e. a field that is not a net, is reported.
      if (targetElement instanceof RfPort && ((RfPort) targetElement).isInout()) {
        if (hidRhs.getParentHid() != null) {
          Hid tmpHid = hidRhs.getAncestorHid();
          {
            IRfNamedElement element = tmpHid.getElement();
            // walk down through instances and blocks to the connected element
            if (element instanceof IRfInstanceElement ||
                element instanceof RfInstanceHolder ||
                element instanceof RfPort && ((RfPort) element).isInterfacePort()) {
              do {
                HidAccess srcAccess = tmpHid.getFirstAccess();
                if (srcAccess == null) {
                  tmpHid = null;
                  break;
                }
                tmpHid = srcAccess.getFirstHid();
                if (tmpHid == null) {
                  break;
                }
                element = tmpHid.getElement();
              } while (element instanceof IRfInstanceElement ||
                  element instanceof IRfBlockElement
              );
            }
          }
          hidRhs = tmpHid;
        }
        IRfNamedElement source = hidRhs != null ? hidRhs.getElement() : null;
        if (!(source instanceof RfField) || ((RfField) source).isNet()) {
          // OK
        } else {
          IRfScopeElement enclosingScope = targetElement.getEnclosingScope();
          String scopeName = DesignUtils.getDesignKindInstanceText(enclosingScope);
          addError(configInfo, checkCancelled, operatorInfo,
              "PORT_CONNECTION: Inout port ''{0}'' of {1} ''{2}'' connected to variable ''{3}''",
              null,
              targetElement.getName(),
              scopeName,
              enclosingScope.getName(),
              SDataUtils.getVariableName(null, hidLhs));
        }
      } else if (targetElement instanceof RfPort &&
          ((RfPort) targetElement).isOutput()) {
        // An output port connected to a reg is reported. An output connected directly to an input
        // port is an error, unless either port has a user-defined net type or the input is reached
        // through an access.
        final IRfNamedElement source = hidRhs.getElement();
        DataType dataType = source instanceof IRfAssociatedType ? ((IRfAssociatedType) source).getDataType() : null;
        if (dataType != null && "reg".equals(dataType.getType())) {
          IRfScopeElement enclosingScope = targetElement.getEnclosingScope();
          String scopeName = DesignUtils.getDesignKindInstanceText(enclosingScope);
          addMessage(configInfo, checkCancelled, operatorInfo,
              "PORT_CONNECTION: Output port ''{0}'' of {1} ''{2}'' connected to ''{3}'' of ''reg'' data type",
              null,
              targetElement.getName(),
              scopeName,
              enclosingScope.getName(),
              SDataUtils.getVariableName(null, hidLhs));
        } else {
          if (!(source instanceof RfPort && ((RfPort) source).isInput()))
            return;
          if (hidRhs.getParentAccess() != null)
            return;
          // source is input port
          if (targetElement instanceof RfPort) {
            RfPort rfPort = (RfPort) targetElement;
            if (rfPort.hasUserDefinedNetType(false)) {
              return;
            }
          }
          if (source instanceof RfPort) {
            RfPort rfPort = (RfPort) source;
            if (rfPort.hasUserDefinedNetType(false)) {
              return;
            }
          }
          IRfScopeElement targetElementScope = targetElement.getEnclosingScope();
          IRfScopeElement sourceElementScope = source.getEnclosingScope();
          String targetScopeName = DesignUtils.getDesignKindInstanceText(targetElementScope);
          String sourceScopeName = DesignUtils.getDesignKindInstanceText(sourceElementScope);
          addError(configInfo, checkCancelled, operatorInfo,
              "PORT_CONNECTION: Output port ''{0}'' of {1} ''{2}'' connected to input port ''{3}'' of {4} ''{5}''",
              null,
              targetElement.getName(),
              targetScopeName,
              targetElementScope.getName(),
              SDataUtils.getVariableName(null, rhObject),
              sourceScopeName,
              sourceElementScope.getName());
        }
      }
    }
  }

  protected static class ArgumentValue extends Association {

    /**
     * Function argument associations: after the inherited checks, an operator expression passed to
     * an event argument of a function is illegal.
     */
    @Override
    public ISDataType resolveEqualityType(ConfigInfo configInfo, boolean checkCancelled, boolean lhsEval, OperatorInfo operatorInfo, List<ISDataAbstract> aList, SContext context) {
      // a non-null result of the inherited check is returned as is
      ISDataType type = super.resolveEqualityType(configInfo, checkCancelled, lhsEval, operatorInfo, aList, context);
      if (type != null) {
        return type;
      }
      ISDataAbstract leftDa = aList.get(0);
      ISDataType leftType = SDataUtils.getDataType(leftDa);
      IRfNamedElement targetElement = SDataUtils.getVariableElement(leftDa);
      ISDataAbstract rightDa = aList.get(1);
      ISDataType rightType = SDataUtils.getDataType(rightDa);
      HidOperator hidOp = operatorInfo.getOperator();
      if (targetElement != null) {
        if (targetElement.getEnclosingScope() instanceof RfFunction) {
          SDataTypeCategory categoryTarget = SDataAbstracts.getOperandCategory(leftType);
          SDataTypeCategory categorySource = SDataAbstracts.getOperandCategory(rightType);
          if (categoryTarget == SDataTypeCategory.EVENT &&
              categorySource == SDataTypeCategory.EVENT) {

            IHidObject rightHid = hidOp.getFirstRHValue();
            if (HidUtils.isOperator(rightHid)) {
              addError(configInfo, checkCancelled, operatorInfo, "ILLEGAL_ASSIGNMENT: " +
                      "Illegal assignment of {0} ''{1}'' to {2} ''{3}''",
                  null, "event expression",
                  SDataUtils.getVariableName(rightDa, rightHid),
                  "event " + describeElementRole(targetElement),
                  targetElement.getName());
              return SDataAbstracts.ILLEGAL;
            }
          }
        }
      }
      return null;
    }
  }


	/**
	 * Parameter override: an overriding value may be either a value or, for type parameters only, a type.
	 */
	protected static class ParameterValue extends Association {

		/**
		 * Parameter overrides call every target 'parameter'.
		 */
		@Override
		protected String describeElementKind(IRfNamedElement element) {
			return "parameter";
		}

		@Override
		protected String describeElementRole(IRfNamedElement element) {
			return "parameter";
		}

		/**
		 * An accepted override yields the parameter operand.
		 */
		@Override
		public ISDataAbstract evaluate(ConfigInfo info, boolean report, OperatorInfo operatorInfo, List<ISDataAbstract> operands,
				SContext context) {
			ISDataType evaluatedType = evaluateType(info, report, operatorInfo, operands, context);

			return evaluatedType != null ? evaluatedType : operands.get(0);
		}

		/**
		 * A type parameter target, TYPE_UNDEFINED, needs a type. A type under an alias, or one
		 * that is not an interface, modport or clocking block, is accepted. Those three are
		 * accepted only when the value, or its ancestor hid, is marked as a virtual interface
		 * type. A value or other type reports ILLEGAL_PARAMETER_OVERRIDE, naming the parameter
		 * from context.label.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo info, boolean report, OperatorInfo operatorInfo, List<ISDataAbstract> operands,
				SContext context) {
			if (operands.size() != 2) {
				return SDataAbstracts.ILLEGAL;
			}

			ISDataAbstract sDataAbstract1 = operands.get(0);
			ISDataAbstract sDataAbstract2 = operands.get(1);

			if (SDataUtils.getDataType(sDataAbstract1) == SDataAbstracts.TYPE_UNDEFINED) {
				if (sDataAbstract2 instanceof ISDataType) {
					ISDataType dataType = (ISDataType) sDataAbstract2;
					if (dataType.isUnderAlias()) {
						return dataType;
					}

					IRfNamedElement type = dataType.getType();
					if (type instanceof RfInterface || type instanceof RfModport || type instanceof RfClockingBlock) {
						// allowed when used as a virtual interface type
						IHidObject hidSDataAbstract2 = operatorInfo.getOperator().getFirstRHValue();
						if (hidSDataAbstract2 instanceof Hid
								&& ((Hid) hidSDataAbstract2).hasQualifier(HidQualifierCache.VIRTUAL_INTERFACE_TYPE)) {
							return dataType;
						} else {
							IHid hidAbstract2 = HidUtils.getAncestorHidFrom(hidSDataAbstract2);
							if (hidAbstract2 instanceof Hid && ((Hid) hidAbstract2).hasQualifier(HidQualifierCache.VIRTUAL_INTERFACE_TYPE)) {
								return dataType;
							}
						}

					} else {
						return dataType;
					}
				}

				if (report) {
					if (sDataAbstract2 instanceof ISDataType) {
						addError(
								info,
								true,
								operatorInfo,
								"ILLEGAL_PARAMETER_OVERRIDE: Expected a type when overriding parameter ''{0}'', found {1} ''{2}''",
								null,
								context.label,
								((ISDataType) sDataAbstract2).getType().getKindName(),
								((ISDataType) sDataAbstract2).getName(info.isWidthCheckActive()));
					} else {
						ListContainer hidValues = operatorInfo.getOperator().getRHValues();
						addError(
								info,
								true,
								operatorInfo,
								"ILLEGAL_PARAMETER_OVERRIDE: Expected a type when overriding parameter ''{0}'', found value ''{1}''",
								null,
								context.label,
								SDataUtils.getVariableName(sDataAbstract2,
										hidValues != null && !hidValues.isEmpty() ? (IHidObject) hidValues.get(0) : null));
					}
				}

				return SDataAbstracts.ILLEGAL;
			}

			// Value parameters are checked as associations.
			return super.evaluateType(info, report, operatorInfo, operands, context);
		}
	}

	private static class BinAssignment extends Assignment {

		/**
		 * Covergroup bins = expression. Bins for 'others', with expressions, range lists and
		 * transitions, including those wrapped in iff, are not checked. Otherwise the value must
		 * be array-like or a set, or unknown or illegal; e.g. bins b = some_int is reported. The
		 * result is UNDEFINED or ILLEGAL.
		 */
		@Override
		public ISDataType resolveEqualityType(ConfigInfo info, boolean report, boolean compatibilityOrEquivalence, OperatorInfo operatorInfo,
				List<ISDataAbstract> operands, SContext context) {
			if (operands.size() != 2) {
				return SDataAbstracts.ILLEGAL;
			}

			IHidObject hid2 = operatorInfo.getOperator().getFirstRHValue();
			if (hid2 instanceof RfHidImplicit && ((RfHidImplicit) hid2).isOthers()) {
				return SDataAbstracts.UNDEFINED;
			}

			IHidObject originalHid2 = hid2;
			if (hid2 instanceof RfHidOperator && ((RfHidOperator) hid2).isIffExpression()) {
				hid2 = ((RfHidOperator) hid2).getLHValue();
			}

			if (hid2 instanceof RfHidOperator) {
				RfHidOperator operator = (RfHidOperator) hid2;
				if (operator.isWithCoverpointBinsExpression() || operator.isCovergroupRangeList() || operator.isTransList()) {
					return SDataAbstracts.UNDEFINED;
				}
			}

			// The value's data type is computed afresh against the type held by the context.
			IRfNamedElement type = context.getType();
			ISDataAbstract calculatedDataType2 = SEvaluator.INSTANCE.calculateDataType(info, hid2, type, operatorInfo, null);

			SDataTypeCategory category2 = SDataAbstracts.getOperandCategory(calculatedDataType2);
			if (category2 != null) {
				switch (category2) {
				case DYNAMIC_ARRAY:
				case FIXED_SIZE_ARRAY_PACKED:
				case FIXED_SIZE_ARRAY_UNPACKED:
				case QUEUE:
				case SET:
				case UNKNOWN:
				case ILLEGAL:
					break;
				default:
					IRfNamedElement elem = originalHid2 instanceof Hid ? ((Hid) originalHid2).getElement() : null;
					addError(info, report, operatorInfo, "ILLEGAL_BINS_ASSIGNMENT: Set covergroup expression ''{0}'' is not an array of values", null,
							elem != null ? elem.getName() : HidUtils.toNiceString(originalHid2));
					return SDataAbstracts.ILLEGAL;
				}
			}

			return SDataAbstracts.UNDEFINED;
		}
	}

	private static class AssignmentPatternElement extends Assignment {

		/**
		 * Wording for key, value and default checks. The inner switches use ordinals 1, 3 and 4
		 * for PACKED_UNPACKED, ARRAYS and CLASSES. Key and value templates put the element's text
		 * in {1} and move the type and the index to {2} and {3}.
		 */
		protected String getIllegalAssignmentMessage(UndefinedOperatorMessageInfoKind infoKind,
				OperatorInfo.AssignmentPatternElementCheckKind assignmentPatternElementCheckKind) {
			// the message kinds are selected by their ordinal
			switch (assignmentPatternElementCheckKind) {
			case KEY:
				switch (infoKind.ordinal()) {
				case 1:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}'' (cannot assign a{3,choice,0# packed|1#n unpacked} type to a{3,choice,0#n unpacked|1# packed} type)";
				case 3:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}'' (arrays have incompatible {3,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
				case 4:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}'' (class types are not assignment compatible)";
				default:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from key ''{1}'' of type ''{2}''";
				}
			case VALUE:
				switch (infoKind.ordinal()) {
				case 1:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}'' (cannot assign a{3,choice,0# packed|1#n unpacked} type to a{3,choice,0#n unpacked|1# packed} type)";
				case 3:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}'' (arrays have incompatible {3,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
				case 4:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}'' (class types are not assignment compatible)";
				default:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from value ''{1}'' of type ''{2}''";
				}
			case DEFAULT:
			default:
				switch (infoKind.ordinal()) {
				case 1:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}'' (cannot assign a{2,choice,0# packed|1#n unpacked} type to a{2,choice,0#n unpacked|1# packed} type)";
				case 3:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}'' (arrays have incompatible {2,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
				case 4:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}'' (class types are not assignment compatible)";
				default:
					return "ILLEGAL_ASSIGNMENT: Illegal assignment to type ''{0}'' from type ''{1}''";
				}
			}
		}

		/**
		 * Checks one element of an assignment pattern or unpacked concatenation. For a list-typed
		 * target, the key is checked against the index type and the value against the element
		 * type. Then it checks undeclared names, ordered patterns on associative arrays,
		 * concatenation members and struct members.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo info, boolean report, OperatorInfo operatorInfo, List<ISDataAbstract> operands,
				SContext context) {
			HidOperator hidOperator = operatorInfo.getOperator();
			IHidObject hid = hidOperator.getLHValue();
			IRfNamedElement type = context.getElement();
			// Literal scalar type keys such as int: are not keys to check.
			boolean isImplicitIntegerType = hid instanceof RfHidImplicit && ((RfHidImplicit) hid).isLiteralPredefinedScalar();

			// The key and the value are each checked as an assignment with unused tracking on, so
			// no width messages appear. setAssignmentPatternElementCheckKind makes messages name
			// the key or the value, and the kind is reset to DEFAULT afterwards.
			if (type instanceof RfListType && context.peekOperation() != UNPACKED_CONCATENATION && !(operands.get(0) instanceof SDataType)
					&& !isImplicitIntegerType) {
				IRfNamedElement baseElemType = ((RfListType) type).getIndexType();
				IRfNamedElement baseType = ((IRfListType) type).getResolvedType(true);

				boolean isVirtualAssociativeArrayPatternAssignment = false;
				boolean saveUnusedTracking = info.isUnusedTracking();

				info.setUnusedTracking(true);

				IRfNamedElement element = hid instanceof RfHid ? ((RfHid) hid).getElement() : null;
				// Error implicit fields and implicit association keys skip the key check.
				if (element instanceof RfErrorImplicitField
						|| (element instanceof RfPredefinedField && ((RfPredefinedField) element).isImplicitKeyInAssociation())) {
					isVirtualAssociativeArrayPatternAssignment = true;
				}

				if (!isVirtualAssociativeArrayPatternAssignment) {
					ISDataAbstract baseElemDataType = SDataAbstracts.get(baseElemType,
							RfTypesResolver.forConfig(operatorInfo.getScope(), info, 0), null, LanguageKind.VLOG, false, true,
							false, false, info.isEnabled(), false);
					List<ISDataAbstract> assignmentOperands = new ArrayList<ISDataAbstract>();
					assignmentOperands.add(baseElemDataType);
					assignmentOperands.add(operands.get(0));
					operatorInfo.setAssignmentPatternElementCheckKind(OperatorInfo.AssignmentPatternElementCheckKind.KEY);
					super.evaluateType(info, report, operatorInfo, assignmentOperands, context);

					{
						OperatorInfo operatorInfo2 = operatorInfo;
						List<IHid> keyHids = new ArrayList<IHid>();
						// Keys must be constant. Referenced elements that are not constant
						// expressions are reported, and unresolved hids that are not numbers are
						// reported as undeclared, after which UNDEFINED is returned.
						HidUtils.flattenToObjects(obj -> {
							IHid objHid = HidUtils.getHidFrom(obj);
							if (objHid instanceof RfHid) {
								boolean isInCoverGroupExpression = ((RfHid) objHid).hasQualifier(HidQualifierCache.IS_IN_COVERGROUP_EXPRESSION);
								boolean isConstantExpression = ((RfHid) objHid).isConstantExpression(isInCoverGroupExpression);
								boolean hidHasERfField = objHid.getElement() != null;

								boolean nonConstantExpression = hidHasERfField & !isConstantExpression;

								if (nonConstantExpression) {
									int startOffset = objHid.getOffset();
									addMessage(info, report, operatorInfo2, "ILLEGAL_NONCONSTANT_EXPRESSION: Expecting constant expression, but found ''{0}''",
											null, startOffset, startOffset + objHid.getName().length(),
											new Object[] { HidUtils.toNiceString(objHid) });
								}

								if (!hidHasERfField && !objHid.hasOccurrence(HidQualifierCache.NUMBER)) {
									keyHids.add(objHid);
								}
							}

							return true;
						}, hid, HidFlatteningOption.IMPLICITS_EXCLUDED);

						if (!keyHids.isEmpty()) {
							for (IHid h : keyHids) {
								int startOffset = h.getOffset();
								addMessage(info, report, operatorInfo2, "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared", null, startOffset,
										startOffset + h.getName().length(), new Object[] { HidUtils.toNiceString(h) });
							}

							return SDataAbstracts.UNDEFINED;
						}
					}
				}

				// The value is checked against the list's resolved element type.
				ISDataAbstract baseDataType = SDataAbstracts.get(baseType,
						RfTypesResolver.forConfig(operatorInfo.getScope(), info, 0), null, LanguageKind.VLOG, false, true, false,
						false, info.isEnabled(), false);
				List<ISDataAbstract> assignmentOperands = new ArrayList<ISDataAbstract>();
				assignmentOperands.add(baseDataType);
				assignmentOperands.add(operands.get(1));
				operatorInfo.setAssignmentPatternElementCheckKind(OperatorInfo.AssignmentPatternElementCheckKind.VALUE);
				super.evaluateType(info, report, operatorInfo, assignmentOperands, context);
				info.setUnusedTracking(saveUnusedTracking);
			}
			operatorInfo.setAssignmentPatternElementCheckKind(OperatorInfo.AssignmentPatternElementCheckKind.DEFAULT);

			IRfNamedElement element = hid instanceof Hid ? ((Hid) hid).getElement() : null;
			// A named association whose key hid resolves to nothing, and is not a number, is
			// undeclared.
			if (context != null && !AssociationUtils.isOrdered(operatorInfo.getOperator(), HidQualifierCache.IS_ASSOCIATION_QUALIFIER)
					&& hid instanceof Hid && !(((Hid) hid).hasQualifier(HidQualifierCache.NUMBER)) && element == null) {
				addLhsMessage(info, operatorInfo, "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared");

				return SDataAbstracts.UNDEFINED;
			}

			// Ordered patterns cannot fill an associative array, either through a pattern or
			// through a concatenation.
			if (context != null && AssociationUtils.isOrdered(operatorInfo.getOperator(), HidQualifierCache.IS_ASSOCIATION_QUALIFIER)
					&& element instanceof RfErrorImplicitField) {
				if (context.peekOperation() == assignmentPattern) {
					addError(info, report, operatorInfo,
							"ILLEGAL_ASSIGNMENT: Illegal use of ordered assignment pattern to associative array", null);
					return SDataAbstracts.ILLEGAL;
				} else if (context.peekOperation() == UNPACKED_CONCATENATION) {
					addError(info, report, operatorInfo,
							"ILLEGAL_ASSIGNMENT: Illegal use of concatenation to associative array", null);
					return SDataAbstracts.ILLEGAL;
				}
			}

			// Inside an unpacked concatenation, a member may be one element or a whole array of
			// elements. When the member has one more dimension than the target element, the base
			// element types are compared instead. For example, with target int arr[] = {a, b}, an
			// int[2] b is compared as int against int.
			if (context != null && context.peekOperation() == UNPACKED_CONCATENATION && operands.size() == 2) {
				ISDataType assignmentType = resolveEqualityType(info, false, true, operatorInfo, operands, context);

				ISDataAbstract operand0 = operands.get(0);
				ISDataAbstract operand1 = operands.get(1);

				ISDataType operand0DataType = SDataUtils.getDataType(operand0);
				ISDataType operand1DataType = SDataUtils.getDataType(operand1);

				IRfNamedElement variableElement = !operatorInfo.hasOutputDirection() ? SDataUtils.getVariableElement(operand0) : SDataUtils
						.getVariableElement(operand1);

				boolean arrayElementIsRef = isDeclarationArgument(operatorInfo, variableElement) && variableElement instanceof RfField
						&& ((RfField) variableElement).isRef();

				if (assignmentType != null) {
					if (!(operand0 instanceof SDataVariable) || !(operand1 instanceof SDataVariable)) {
						return SDataAbstracts.UNDEFINED;
					}

					if (operand0DataType.getNofUnpackedDimensions() == operand1DataType.getNofUnpackedDimensions() - 1) {
						// compare the base element types
						List<ISDataAbstract> operands2 = new ArrayList<ISDataAbstract>();
						operands2.add(operand0DataType.hasDimensions() ? SDataVariable.of(operand0DataType.getCachedListBaseElementType(),
								false) : (SDataVariable) operand0);
						operands2.add(SDataVariable.of(operand1DataType.getCachedListBaseElementType(), false));

						// With width checking, a substitute operator placed at the member's
						// position carries the outer operator's right values, so width messages
						// point at the member.
						if (context != null && context.hasWidthCheckContext()) {
							// stand-in operator for the width check context
							HidOperatorOccurrence occurrence = hidOperator.getOccurrence();
							RfHidOperator outerOperator = STransformer.makeStandInOperator(STransformer.makeStandInHid(
									"unresolved", null, new HidOccurrence(occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), 0L, null), 0L),
									OptimizedUtils.listContainerToList(hidOperator.getRHValues(), false),
									IHidOperatorConstants.OperatorType.NO_TYPE.id, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, hidOperator.getOperatorText(), hidOperator.getOccurrence(), hidOperator.getQualifiers());
							OperatorInfo outerOperatorInfo = new OperatorInfo(outerOperator, context.operatorInfo.getParserPath(), context.operatorInfo.getScope(), context.operatorInfo.hasOutputDirection());
							operatorInfo = outerOperatorInfo;
						}

						assignmentType = resolveEqualityType(info, false, true, operatorInfo, operands2, context);
					}

					HidOperator childHidOperator = operatorInfo.getOperator();

					String rightHandOperandText = SDataUtils.getVariableName(operand1, childHidOperator != null ? childHidOperator
							.getFirstRHValue() : null);

					SDataTypeCategory operand0Category = SDataAbstracts.getOperandCategory(operand0);
					SDataTypeCategory operand1Category = SDataAbstracts.getOperandCategory(operand1);

					// integral members concatenated into a string are non-standard
					if (assignmentType == SDataAbstracts.NON_STANDARD
							&& (operand1Category == SDataTypeCategory.NUMERIC || operand1Category == SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED || operand1Category == SDataTypeCategory.ENUM)
							&& operand0Category == SDataTypeCategory.STRING) {
						// Integral members concatenated into a string array are non-standard. Any
						// non-null result, non-standard included, then also reports the member as
						// illegal; accepted scalar members get width checks.
						String text = context != null ? context.getWidthCheckText() : "";
						addSeverityMessage(info, report, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_STRING_OPERATION, createElementPathMap(text),
								new StringBuilder("concatenation member '").append(rightHandOperandText).append("'").toString(),
								operand1DataType.getName());
					}

					if (assignmentType != null) {
						addError(info, report, operatorInfo,
								"ILLEGAL_ASSIGNMENT: Illegal assignment of concatenation member ''{0}'' of type ''{1}'' to array element of type ''{2}''",
								null, rightHandOperandText, operand1DataType, SDataUtils.getDataType(operands.get(0)));
					} else {
						if (!info.isUnusedTracking() && operand0DataType.getNofUnpackedDimensions() == 0 && operand1DataType.getNofUnpackedDimensions() == 0) {
							checkWidthMismatch(info, report, operatorInfo, arrayElementIsRef, operand0, operand1, operand0DataType,
									operand1DataType, context);
						}
					}
				} else {
					if (!info.isUnusedTracking() && operand0DataType.getNofUnpackedDimensions() == 0 && operand1DataType.getNofUnpackedDimensions() == 0) {
						checkWidthMismatch(info, report, operatorInfo, arrayElementIsRef, operand0, operand1, operand0DataType,
								operand1DataType, context);
					}
				}
			} else {
				// Outside concatenations, a member of a non-enum struct gets the full assignment
				// check.
				if (context != null && operands.size() == 2 && operands.get(0) instanceof SDataVariable) {
					SDataVariable sDataOperand1 = (SDataVariable) operands.get(0);
					IRfNamedElement assignmentMember = sDataOperand1.getVariable();
					if (assignmentMember instanceof RfField && assignmentMember.getEnclosingScope() instanceof RfStruct
							&& !((RfStruct) assignmentMember.getEnclosingScope()).isEnum()) {
						return resolveEqualityType(info, report, true, operatorInfo, operands, context);
					}
				}
			}

			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo info, boolean report, OperatorInfo operatorInfo, List<ISDataAbstract> operands,
				SContext context) {
			// An accepted element yields UNDEFINED.
			ISDataType evaluatedType = evaluateType(info, report, operatorInfo, operands, context);

			return evaluatedType != null ? evaluatedType : SDataAbstracts.UNDEFINED;
		}

		@Override
		protected String getPaddingMessage(HidOperator operator) {
			return "WIDTH_MISMATCH_PADDING: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type";
		}

		@Override
		protected String getRoundingMessage(HidOperator operator) {
			return "WIDTH_MISMATCH_ROUNDING: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type";
		}

		@Override
		protected String getTruncationMessage(HidOperator operator) {
			return "WIDTH_MISMATCH_TRUNCATION: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type";
		}
	

	  /**
	   * The key case names the element from the left value, the value case from the first right
	   * value, and the default case names neither.
	   */
	  @Override
	  protected void reportUndefinedOperator(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, ISDataAbstract lhValue, ISDataType lhDataType, ISDataAbstract rhValue, ISDataType rhDataType, boolean directionOrDerefencing, String message)  {
		  ISDataType firstType = directionOrDerefencing ? rhDataType : lhDataType;
		  ISDataType secondType = directionOrDerefencing ? lhDataType : rhDataType;
		  ISDataAbstract firstValue = directionOrDerefencing ? rhValue : lhValue;
		  ISDataAbstract secondValue = directionOrDerefencing ? lhValue : rhValue;
		  String messageTemplate = getIllegalAssignmentMessage(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO, operatorInfo.getAssignmentPatternElementCheckKind());
		  Map<String, Object> errorPathMap = createElementPathMap(message);
		  
		  switch (operatorInfo.getAssignmentPatternElementCheckKind()) {
		  case KEY:
			addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.isWidthCheckActive()),
						SDataUtils.getVariableName(firstValue, operatorInfo.getOperator().getLHValue()),
						secondType.getName(config.isWidthCheckActive())
					);
			break;
				
		  case VALUE:
				addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.isWidthCheckActive()),
						SDataUtils.getVariableName(secondValue, operatorInfo.getOperator().getFirstRHValue()),
						secondType.getName(config.isWidthCheckActive())
					);
				break;
	
		  default:
				addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.isWidthCheckActive()),
						secondType.getName(config.isWidthCheckActive())
					);
		  }
	  }
	  
	  @Override
	  protected void reportUndefinedOperatorKind(ConfigInfo config, boolean strictStandard, UndefinedOperatorMessageInfoKind messageInfoKind, OperatorInfo operatorInfo, ISDataAbstract lhValue, ISDataType lhDataType, ISDataAbstract rhValue, ISDataType rhDataType,
		  boolean directionOrDerefencing, String message, int lhPackedDimensions, int rhPackedDimensions)
	  {
		  ISDataType firstType = directionOrDerefencing ? rhDataType : lhDataType;
		  ISDataType secondType = directionOrDerefencing ? lhDataType : rhDataType;
		  ISDataAbstract firstValue = directionOrDerefencing ? rhValue : lhValue;
		  ISDataAbstract secondValue = directionOrDerefencing ? lhValue : rhValue;
		  String messageTemplate = getIllegalAssignmentMessage(messageInfoKind, operatorInfo.getAssignmentPatternElementCheckKind());
		  // The index follows the same direction rule as the types.
		  int packedDimensions = directionOrDerefencing ? lhPackedDimensions : rhPackedDimensions;
		  Map<String, Object> errorPathMap = createElementPathMap(message);
		  
		  switch (operatorInfo.getAssignmentPatternElementCheckKind()) {
		  case KEY:
				addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.isWidthCheckActive()),
						SDataUtils.getVariableName(firstValue, operatorInfo.getOperator().getLHValue()),
						secondType.getName(config.isWidthCheckActive()),
						packedDimensions
					);
			break;
				
		  case VALUE:
				addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.isWidthCheckActive()),
						SDataUtils.getVariableName(secondValue, operatorInfo.getOperator().getFirstRHValue()),
						secondType.getName(config.isWidthCheckActive()),
						packedDimensions
					);
				break;
	
		  default:
				addMessage(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
						firstType.getName(config.isWidthCheckActive()),
						secondType.getName(config.isWidthCheckActive()),
						packedDimensions
					);
		  }
	  
	  }
	  
	  /**
	   * Plain undefined-operator reports use the assignment wording from getMessageTemplate rather
	   * than the key/value wording.
	   */
	  @Override
	  protected void reportUndefinedOperatorArgs(ConfigInfo config, boolean strictStandard,
		      OperatorInfo operatorInfo, ISDataAbstract lhValue, ISDataType lhDataType,
		      ISDataAbstract rhValue, ISDataType rhDataType, boolean directionOrDerefencing, String message) 
	  {
		  ISDataType firstType = directionOrDerefencing ? rhDataType : lhDataType;
		  ISDataType secondType = directionOrDerefencing ? lhDataType : rhDataType;
		  String messageTemplate = getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO);
		  Map<String, Object> errorPathMap = createElementPathMap(message);
		  addError(config, strictStandard, operatorInfo, messageTemplate, errorPathMap,
				  new Object[] {
					firstType.getName(config.isWidthCheckActive()),
					secondType.getName(config.isWidthCheckActive())
				  });
	  }
}

	
	/**
	 * checks assignment in return statement
	 */
	private static class Return extends SOperation.Assignment {
		
		/**
		 * Checks return statements. The first operand is the function's return type and the second
		 * the returned value.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			if (args.size() != 2)
				return SDataAbstracts.ILLEGAL;
			// Outside a function there is nothing to check.
			RfFunction function = operatorInfo.getScope(RfFunction.class);
			if (function == null)
				return null;
			ISDataType funcType = SDataUtils.getDataType(args.get(0));
			
			ISDataAbstract rhValue = args.get(1);
			// An empty return is fine in void functions, constructors and randsequence
			// productions. In any other function it is reported with the expected type.
			if (rhValue instanceof SDataVariable && STransformer.VOID_IMPLICIT.equals(((SDataVariable) rhValue).getVariable())) {
				if (function.isConstructor() || function.isProduction() || funcType == STransformer.VOID_DATA_TYPE)
					return null;
				addMessage(config, strictStandard, operatorInfo,
						"ILLEGAL_EMPTY_RETURN: Empty return not allowed in non-void function, expecting ''{0}''",
						null,
						funcType.getName(config.isWidthCheckActive()));
				return SDataAbstracts.ILLEGAL;
			}

            // A value return is rejected in tasks, constructors, productions and void functions,
            // in that order.
            if (function.isTask()) {
				addMessage(config, strictStandard, operatorInfo,
						"ILLEGAL_VALUE_RETURN: Value return not allowed in task", null);
				return SDataAbstracts.ILLEGAL;
			}

            if (function.isConstructor()) {
				addMessage(config, strictStandard, operatorInfo,
						"ILLEGAL_VALUE_RETURN: Value return not allowed in constructor", null);
				return SDataAbstracts.ILLEGAL;
			}
            if(function.isProduction()) {
				addMessage(config, strictStandard, operatorInfo,
				        "ILLEGAL_VALUE_RETURN: Value return not allowed in randsequence production", null);
				return SDataAbstracts.ILLEGAL;
            }

			if (funcType == STransformer.VOID_DATA_TYPE) {
				addMessage(config, strictStandard, operatorInfo,
						"ILLEGAL_VALUE_RETURN: Value return not allowed in void function", null);
				return SDataAbstracts.ILLEGAL;
			}

			// For width checks, the operator is rebuilt with a hid naming the function as its left
			// value. Messages then read 'for function of ... return type' at the function's
			// position.
			if (context != null && context.hasWidthCheckContext()) {
				// replace the operator with a stand-in operator whose left-hand value is the function
				
				HidOperator rfOperator = operatorInfo.getOperator();
				HidOperatorOccurrence rfOperatorOccurrence = rfOperator.getOccurrence();
				HidOccurrence standInHidOcurrence = new HidOccurrence(
						rfOperatorOccurrence.getOffset(),
						rfOperatorOccurrence.getVirtualOffset(),
						rfOperatorOccurrence.getLine(),
						0L,
						null
						);
				var standInHid = STransformer.makeStandInHid(function.getName(), function, standInHidOcurrence, 0L);
				
				RfHidOperator standInOperator = STransformer.makeStandInOperator(
						standInHid,
						OptimizedUtils.listContainerToList(rfOperator.getRHValues(), false),
						IHidOperatorConstants.OperatorType.NO_TYPE.id,
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
						rfOperator.getOperatorText(),
						rfOperator.getOccurrence(),
						rfOperator.getQualifiers());
				
				operatorInfo = new OperatorInfo(
						standInOperator,
						context.operatorInfo.getParserPath(),
						context.operatorInfo.getScope(),
						context.operatorInfo.hasOutputDirection());
			}			

			// Otherwise the value is checked as an assignment to the function.
			return resolveEqualityType(config, strictStandard, false, operatorInfo, args, context);
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			ISDataType result = evaluateType(config, strictStandard, operatorInfo, args, context);
			if (result != null)
				return result;
			// An accepted return yields the return type.
			return args.get(0);
		}

		/**
		 * Return wording: {0} function type, {1} value type, {3} value name.
		 */
		@Override
		protected String getPaddingMessage(HidOperator operator) {
			return "WIDTH_MISMATCH_PADDING: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type";
		}

		@Override
		protected String getTruncationMessage(HidOperator operator) {
			return "WIDTH_MISMATCH_TRUNCATION: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type";
		}

		@Override
		protected String getRoundingMessage(HidOperator operator) {
			return "WIDTH_MISMATCH_ROUNDING: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type";
		}

		/**
		 * The return-type templates read {1} for the value type and {0} for the function type.
		 */
		@Override	
		protected String getMessageTemplate(UndefinedOperatorMessageInfoKind messageInfoKind) {
			switch (messageInfoKind) {
			case PACKED_UNPACKED:
				return "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}'' (cannot assign a{2,choice,0# packed|1#n unpacked} type to a{2,choice,0#n unpacked|1# packed} type)";
			case ARRAYS:
				return "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}'' (arrays have incompatible {2,choice,0#dimensions|1#packed dimensions|2#unpacked dimensions|3#element types|4#element type signing|5#2-state/4-state element types})";
			case CLASSES:
				return "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}'' (class types are not assignment compatible)";
			default:
				return "ILLEGAL_RETURN_VALUE_TYPE: Illegal return value of type ''{1}'' for function of type ''{0}''";
			}
		}
	}

	/**
	 * checks continue statement in loop production and randsequence
	 */
	private static class Continue extends SOperation {
		/**
		 * Walks the enclosing scopes for a loop or a randsequence production. A loop only counts
		 * if no fork-join block was passed on the way, so continue inside a fork...join inside a
		 * for loop is reported.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			IRfScopeElement scope = operatorInfo.getScope();
			if (scope == null)
				return null;
			boolean foundLoop = false;
			boolean foundProduction = false;
			boolean foundForkJoin = false;
			IRfScopeElement currentScope = scope;
			do {
                if(currentScope instanceof RfFunction) {
                    RfFunction foundScopeFunction = (RfFunction) currentScope;
                    if(foundScopeFunction.isProduction()) {
                        foundProduction = true;
                        break;
                    } 
                }
                if(currentScope instanceof RfActionBlock) {
				    RfActionBlock block = (RfActionBlock) currentScope;
				    // Once a fork-join block has been seen, it stays recorded for the rest of the
				    // walk.
				    foundForkJoin |= (block.isForkJoin() || block.isForkJoinAny() || block.isForkJoinNone());
					if (block.isLoop()) {
						foundLoop = !foundForkJoin;  // ignore loops inside a fork-join block
						break;
					}
				}
				currentScope = currentScope.getEnclosingScope();
			} while (currentScope instanceof IRfNamedElement);
			if (!foundLoop && !foundProduction) {
				addMessage(config, strictStandard, operatorInfo, getOutsideLoopMessage(), null);
				return SDataAbstracts.ILLEGAL;
			}
			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			ISDataType result = evaluateType(config, strictStandard, operatorInfo, args, context);
			if (result != null)
				return result;
			return STransformer.CONTINUE_OR_BREAK_DATA_TYPE;
		}

		protected String getOutsideLoopMessage() {
			return "ILLEGAL_CONTINUE_OUTSIDE_LOOP: Continue statement not allowed outside loop";
		}
	}

	/**
	 * checks for disable statement
	 */
	private static class Disable extends SOperation {
		/**
		 * disable needs one operand naming a named block, a task or an assertion. Unresolved names
		 * are left to their own error; other elements, such as a variable or a function, get
		 * ILLEGAL_DISABLE_ARGUMENT.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			IRfScopeElement scope = operatorInfo.getScope();
			if (scope == null)
				return null;
			
			HidOperator operator = operatorInfo.getOperator();
			if (operator == null)
				return null;
			if (operator != null && args.size() == 1) {
				IHidObject lhHid = operator.getLHValue();
				Hid hid = lhHid instanceof Hid ? (Hid) lhHid : null;
				if (hid == null)
					return null;
				IRfNamedElement refElement = hid.getElement();
				if (refElement == null)
					return null;
				if (refElement instanceof RfNamedActionBlock)
					return null;
				if ((refElement instanceof RfFunction) && ((RfFunction) refElement).isTask())
					return null;
				if (refElement instanceof RfAssertExpect)
					return null;
					
				// The range runs from the start of the outermost hid to just before the operator's
				// close boundary.
				addRangeError(config, strictStandard, operatorInfo, "ILLEGAL_DISABLE_ARGUMENT: Disable argument ''{0}'' is not a task or a block", null, hid.getAncestorHid().getOccurrence().getOffset(), operator.getCloseBoundary() - 1, HidUtils.toNiceString(lhHid));
				return SDataAbstracts.ILLEGAL;
			} else {				
				return SDataAbstracts.ILLEGAL;
			}
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			ISDataType result = evaluateType(config, strictStandard,  operatorInfo, args, context);
			if (result != null)
				return result;
			return STransformer.CONTINUE_OR_BREAK_DATA_TYPE;
		}
	}

	/**
	 * checks for void cast statement
	 */
	private static class VoidCast extends SOperation {
		/**
		 * void'(f()) should wrap a call with a void type. A non-void operand returns
		 * VOID_DATA_TYPE, which is the normal case, and a void value that is not a function
		 * returns UNDEFINED.
		 */
		@Override
		protected ISDataType evaluateType(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			ISDataAbstract arg = args.get(0);
			if (SDataUtils.getDataType(arg) != STransformer.VOID_DATA_TYPE)
				return STransformer.VOID_DATA_TYPE;
			IRfNamedElement element = SDataUtils.getVariableElement(arg);
			if (!(element instanceof RfFunction))
				return SDataAbstracts.UNDEFINED;

            // predefined functions that are also tasks are not reported
            if(element instanceof RfPredefinedFunction &&
                    RfPredefinedFunction.PREDEFINED_BOTH_TASK_AND_FUNCTION.contains(element.
                            getName())) {
                return SDataAbstracts.UNDEFINED;
            }
            // A task is an error at severity 1, and a void function is non-standard. Predefined
            // routines that are both a task and a function pass.
            boolean isTask = ((RfFunction)element).isTask();
			String message = isTask ? "ILLEGAL_VOID_CAST: Void cast of task ''{0}'' not allowed" : RfSemanticError.NON_STANDARD_VOID_CAST_OF_VOID_FUNCTION;
			addSeverityMessage(config, strictStandard,
					isTask ? 1 : RfSemanticError.getNonStandardSeverity(),
					operatorInfo, message, null, element.getName());
			return isTask ? SDataAbstracts.ILLEGAL : SDataAbstracts.NON_STANDARD;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo config, boolean strictStandard, OperatorInfo operatorInfo, List<ISDataAbstract> args, SContext context) {
			ISDataType result = evaluateType(config, strictStandard, operatorInfo, args, context);
			if (result != null)
				return result;
			return SDataAbstracts.UNDEFINED;
		}
	}


    /**
     * Checks cond ? a : b against the target being assigned. Each branch that is not itself a
     * ternary is checked by the enclosing operation, ctx.peekOperation(), as if assigned directly,
     * through a substitute operator whose right value is that branch.
     */
    private static class TernaryIF extends SOperation {
        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo oi, List<ISDataAbstract> operands, SContext ctx) {
            // Three operands are required.
            if (operands.size() != 3)
                return SDataAbstracts.ILLEGAL;

            ISDataType res = null;
            // Without a target in the context there is nothing to compare the branches with.
            if (ctx != null && ctx.operation != null && ctx.operatorInfo != null && ctx.getData() != null) {
                ISDataAbstract leftVar = ctx.getData();
                if (ctx.isUndefined())
                    return SDataUtils.getDataType(leftVar);

                // unpacked aggregates and class handles are rejected
                SDataTypeCategory cat = SDataAbstracts.getOperandCategory(operands.get(0));
                // An unpacked struct, union, fixed-size array or new in the first operand returns
                // ILLEGAL without a message.
                if (cat == SDataTypeCategory.STRUCT_UNPACKED) {
                    return SDataAbstracts.ILLEGAL;
                } else if (cat == SDataTypeCategory.UNION_UNPACKED) {
                    return SDataAbstracts.ILLEGAL;
                } else if (cat == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED) {
                    return SDataAbstracts.ILLEGAL;
                } else if (cat == SDataTypeCategory.NEW)
                    return SDataAbstracts.ILLEGAL;

                // a branch that is itself a conditional ternary is not checked again
                ListContainer<IHidObject> rhValues = oi.getOperator().getRHValues();
                // Right value 1 is checked with operand 1, and right value 0 with operand 2.
                IHidObject rhs = rhValues.get(1);
                boolean rhsUndefined = !HidUtils.isOperator(rhs) || !((HidOperator) rhs).isConditionalTernary();

                IHidObject lhs = rhValues.get(0);
                boolean lhsUndefined = !HidUtils.isOperator(lhs) || !((HidOperator) lhs).isConditionalTernary();

                ISDataAbstract rhSUsedForError = operands.get(1), lhsUsedForError = operands.get(2);

                HidOperator operator = ctx.operatorInfo.getOperator();
                ISDataType rhsEvalResult = null, lhsEvalResult = null;
                // Operators handled by ParticularOperations skip the branch checks.
                boolean redefinedInUVM = forOperator(operator, null) instanceof ParticularOperations;

                if (rhsUndefined && ctx.peekOperation() != null && !redefinedInUVM) {
                    List<ISDataAbstract> opParams = new ArrayList<>(2);
                    // The target is left out when the context's alternate data is the generic
                    // concatenation variable, so only the branch is passed.
                    if (ctx.getAltData() != STransformer.CONCATENATION_GENERIC_VARIABLE)
                        opParams.add(leftVar);
                    opParams.add(rhSUsedForError);

                    RfHidOperator standInRH = STransformer.makeStandInOperator(operator.getLHValue(), Arrays.asList(rhs), IHidOperatorConstants.OperatorType.NO_TYPE.id,
                            IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, operator.getOperatorText(), operator.getOccurrence(), operator.getQualifiers());
                    OperatorInfo oiStandIn = new OperatorInfo(standInRH, ctx.operatorInfo.getParserPath(), ctx.operatorInfo.getScope(), ctx.operatorInfo.hasOutputDirection());
                    oiStandIn.setReplicatedConcatenationCondition(oi.isReplicatedConcatenationCondition());

                    // Only undefined results are kept; ordinary problems were already reported by
                    // the nested check.
                    rhsEvalResult = ctx.peekOperation().evaluateType(inf, reportErr, oiStandIn, opParams, ctx);

                    // only an undefined result is passed on
                    if (SDataUtils.getUndefinedDataType(rhsEvalResult) == null)
                        rhsEvalResult = null;
                }

                if (lhsUndefined && ctx.peekOperation() != null && !redefinedInUVM) {
                    List<ISDataAbstract> opParams = new ArrayList<>(2);
                    if (ctx.getAltData() != STransformer.CONCATENATION_GENERIC_VARIABLE)
                        opParams.add(leftVar);
                    opParams.add(lhsUsedForError);

                    RfHidOperator standInRH = STransformer.makeStandInOperator(operator.getLHValue(), Arrays.asList(lhs), IHidOperatorConstants.OperatorType.NO_TYPE.id,
                            IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, operator.getOperatorText(), operator.getOccurrence(), operator.getQualifiers());
                    OperatorInfo oiStandIn = new OperatorInfo(standInRH, ctx.operatorInfo.getParserPath(), ctx.operatorInfo.getScope(), ctx.operatorInfo.hasOutputDirection());
                    oiStandIn.setReplicatedConcatenationCondition(oi.isReplicatedConcatenationCondition());

                    lhsEvalResult = ctx.peekOperation().evaluateType(inf, reportErr, oiStandIn, opParams, ctx);

                    // only an undefined result is passed on
                    if (SDataUtils.getUndefinedDataType(lhsEvalResult) == null)
                        lhsEvalResult = null;
                }

                // The first undefined branch result becomes the result, the right-hand branch
                // first. With none, the ternary is accepted.
                if (rhsEvalResult == null && lhsEvalResult == null) {
                    return (rhsEvalResult != null ? rhsEvalResult : lhsEvalResult);
                } else
                    res = rhsEvalResult != null ? rhsEvalResult : lhsEvalResult;
            }
            return res;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo oi, List<ISDataAbstract> operands, SContext ctx) {
            ISDataType res = evaluateType(inf, reportErr, oi, operands, ctx);
            if (res != null) return res;

            // An accepted ternary yields the assignment target when there is one, and otherwise
            // operand 1.
            if (ctx != null && ctx.getData() instanceof SDataVariable && ctx.operation instanceof SOperation.Assignment)
                return ctx.getData();

            // by default the first branch is taken
            return operands.get(1);
        }
    }

    /**
     * Checks a packed, or bit, concatenation. Every operand must be integral, packed or a string,
     * with no unpacked dimensions. The result is a string, 2-state or 4-state concatenation type,
     * and unsized literals are errors in concatenations that are not strings.
     */
    private static class Concatenation extends SOperation {
        public final static EnumSet<SDataTypeCategory> operandCategories = EnumSet.of(
                SDataTypeCategory.NUMERIC,
                SDataTypeCategory.LITERAL_STRING, SDataTypeCategory.STRING,
                //types that have well defined bit vector values
                SDataTypeCategory.FIXED_SIZE_ARRAY_PACKED,
                SDataTypeCategory.STRUCT_PACKED,
                SDataTypeCategory.UNION_PACKED,
                SDataTypeCategory.ENUM);

        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            // check for unpacked array
            ISDataType result = checkTypeReference(inf, reportErr, opInfo, operands, context);
            // Type references and undefined operands end the check.
            if (result != null) return result;

            // check for undefined
            if (context != null && context.isUndefined()) {
                // An undefined target yields its own type.
                ISDataAbstract data = context.getData();
                return SDataUtils.getDataType(data);
            }

            // replication of a single operand: the result is a vector of the replicated size
            if (operands.size() == 2 && opInfo.getOperator().getRHValues().size() == 3) {
                // A replication with a literal count. When the count evaluates to a bit vector and
                // the replicated operand is a bit-vector scalar or computed list type, the result
                // is a vector of count times size; a count of 4 and a 2-bit operand give 8.
                IHidObject oIr = opInfo.getOperator().getRHValues().get(2);
                int multiplier = 0;
                int bitSize = 0;
                if (oIr instanceof HidImplicit) {
                    IELParamValue pv = XUtils.getScopeValue(ELUtils.evaluateHidObject(oIr,
                            context != null && context.getWidthCheckContext() != null ?
                                    context.getWidthCheckContext().getEvaluator(opInfo.getScope())
                                    : new IHidEvaluator.NullHidEvaluator(),
                            BitVectorContext.forElement(opInfo.getScope(), false), IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN));
                    pv = XUtils.getSelectProxy(pv);
                    if (!ELUtils.isEmptyParamValue(pv) && pv.getNumber() instanceof VlogBitVector) {
                        multiplier = ((VlogBitVector) pv.getNumber()).intValue2();
                    }
                }
                IRfNamedElement elType = SDataUtils.getDataType(operands.get(1)).getType();
                if (elType instanceof RfBitVectorScalarType || elType instanceof RfComputedListType)
                    bitSize = ((IRfTypeElement) elType).getBitSize();
                int v = multiplier * bitSize;
                if (v > 0) {
                    return SDataType.of(RfComputedListType.of(((RfBitVectorScalarType) elType), v, 2));
                }
                // Otherwise the count is dropped and the replicated operand is checked as usual.
                operands = operands.subList(1, operands.size());
            }

            boolean isFourState = false;
            boolean isString = false;
            ISDataType opType = null;

            // operands come in reverse order of the right hand values
            ListContainer<IHidObject> rhs = opInfo.getOperator().getRHValues();
            // Operands arrive in reverse order of the right values, so currentPos counts down from
            // the end to pair each operand with its hid.
            BitSet isUnsizedConstant = new BitSet(rhs.size());
            int currentPos = rhs.size();
            for (ISDataAbstract arg : operands) {
                ISDataType type = SDataUtils.getDataType(arg);

                SDataTypeCategory opCat = SDataAbstracts.getOperandCategory(arg);
                currentPos--;
                IHidObject rh = rhs.get(currentPos);
                String rhsLogDesc = SDataUtils.getVariableName(arg, rhs != null && !rhs.isEmpty() ? rh : null);
                // only strings and types with a bit vector value can be concatenated
                if (!operandCategories.contains(opCat) || type.getNofUnpackedDimensions() != 0) {
                    // Every unsupported operand is reported. Once the result is ILLEGAL, type
                    // accumulation stops for the remaining operands.
                    String message = "UNDEFINED_OPERATOR: Concatenation operator is undefined for argument ''{0}'' of type ''{1}''";
                    addError(inf, reportErr, opInfo, message, null, rhsLogDesc, type.getName(inf.isWidthCheckActive()));
                    opType = SDataAbstracts.ILLEGAL;
                }
                if (opType == SDataAbstracts.ILLEGAL)
                    continue;

                // Mixing strings and integral operands makes the result ILLEGAL without a message,
                // e.g. {str, 8'h0}.
                if (opCat == SDataTypeCategory.STRING || opCat == SDataTypeCategory.LITERAL_STRING) {
                    isString = true;
                    opType = (opType == null || opType == STransformer.STRING_CONCATENATION_VARIABLE.type) ?
                            STransformer.STRING_CONCATENATION_VARIABLE.type : SDataAbstracts.ILLEGAL;
                } else {
                    // Enums count by their element type.
                    if (opCat == SDataTypeCategory.ENUM && type.getEnumElementType() != SDataAbstracts.UNDEFINED) {
                        type = type.getEnumElementType();
                    }

                    // Marks plain numeric literals so they can be reported as unsized below;
                    // based (sized) literals such as 8'hff are not marked.
                    isUnsizedConstant.set(currentPos, rh instanceof RfHidImplicit && !Assignment.isBasedLiteral((RfHidImplicit) rh));

                    ISDataType baseT = type.hasDimensions() ? type.getCachedListBaseElementType() : type;
                    // A four-state base anywhere makes the whole result four-state, so a
                    // concatenation of a bit and a logic is 4-state.
                    isFourState |= RfBitVectorScalarType.isFourState(baseT != null ? baseT.getType() : null);
                    opType = (opType == null || opType == STransformer.NUMERIC_4_STATE_CONCATENATION_VARIABLE.type || opType == STransformer.NUMERIC_2_STATE_CONCATENATION_VARIABLE.type) ?
                            (isFourState ? STransformer.NUMERIC_4_STATE_CONCATENATION_VARIABLE.type : STransformer.NUMERIC_2_STATE_CONCATENATION_VARIABLE.type) : SDataAbstracts.ILLEGAL;
                }
            }

            // A string target also makes this a string context, which turns off the constant rules
            // below.
            if (!isString && context != null && context.getData() != null) {
                IRfNamedElement ctxType = context.getType();
                isString = (ctxType != null && "string".equals(ctxType.getName()));
            }

            if (!isString &&
                    !opInfo.isReplicatedConcatenationCondition()) {
                IRfNamedElement scope = opInfo.getScope();
                ParserPath parserPath = opInfo.getParserPath();
                RfProject prj = (RfProject) inf.getRfProject("ro.evvono.vlogdt.VlogNature");
                HidOperator concOprt = opInfo.getOperator();
                // the replicated operands of a replication must be constant primaries
                if (HidUtils.isOperator(concOprt) && concOprt.isVLOGConcatenation(true)) {
                    // In a replication, every referenced hid in the replicated operand is checked
                    // as a constant primary.
                    ListContainer<IHidObject> rhLst = concOprt.getRHValues();
                    if (rhLst.size() == 3) {
                        IHidObject multOprt = rhLst.get(1);
                        if (HidUtils.isHidImplicit(multOprt) && ((IHidImplicit) multOprt).isConcatenationReplication()) {
                            IHidObject conc = rhLst.get(2);
                            Iterable<IHid> flattened = HidUtils.flattenToHids(conc, HidFlatteningOption.IMPLICITS_SELECTS_AND_ARGS_EXCLUDED);
                            for (IHid f : flattened) {
                                if (f instanceof RfHid) {
                                    ((RfHid) f).checkConstantPrimary(reportErr, scope, parserPath, isString, true, prj, inf);
                                }
                            }
                        }
                    }
                }

                // report unsized constants
                for (int i = 0; i < rhs.size(); i++) {
                    // Each unsized literal is reported at severity 2 over the operator's range and
                    // clears the result to ILLEGAL, e.g. {a, 1}; a sized 1'b1 is fine.
                    IHidObject rh = rhs.get(i);
                    boolean isNum = isUnsizedConstant.get(i);

                    if (isNum) {
                        HidOperatorOccurrence hoo = opInfo.getOperator().getOccurrence();
                        int line = HidUtils.getLine(hoo);
                        String niceRH = HidUtils.toNiceString(rh);
                        final int offsetL = HidUtils.getStartOffset(hoo);
                        final int offsetH = HidUtils.getEndOffset(opInfo.getOperator(), offsetL, hoo);
                        if (reportErr)
                            prj.addSemanticError(2, "ILLEGAL_UNSIZED_NUMBER_IN_BIT_CONCATENATION : " +
                                            "Expecting a sized constant number, found ''{0}''",
                                    opInfo.getScope().getLibPkgScope(), offsetL, offsetH, null,
                                    line, opInfo.getParserPath(), niceRH);
                        opType = null;
                    }
                }
            }
            return opType != null ? opType : SDataAbstracts.ILLEGAL;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            // Markers from typing pass through. The three concatenation types map back to their
            // shared variables, and anything else, such as a replication vector, becomes a fresh
            // variable.
            ISDataType res = evaluateType(inf, reportErr, opInfo, operands, context);

            //wrong operands types reported at typing
            if (SDataUtils.getUndefinedDataType(res) != null)
                return res;

            if (res == STransformer.STRING_CONCATENATION_VARIABLE.type)
                return STransformer.STRING_CONCATENATION_VARIABLE;
            else if (res == STransformer.NUMERIC_2_STATE_CONCATENATION_VARIABLE.type)
                return STransformer.NUMERIC_2_STATE_CONCATENATION_VARIABLE;
            else if (res == STransformer.NUMERIC_4_STATE_CONCATENATION_VARIABLE.type)
                return STransformer.NUMERIC_4_STATE_CONCATENATION_VARIABLE;

            return SDataVariable.of(res, false);
        }
    }

    private static class EventTrigger extends SOperation {
        /**
         * -> needs exactly one operand, and it must be an event. The accepted result is a variable
         * of that event's type.
         */
        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            if (operands.size() != 1)
                return SDataAbstracts.ILLEGAL;

            //check for unpacked array
            ISDataType result = checkTypeReference(inf, reportErr, opInfo, operands, context);
            if (result != null) return result;

            ISDataAbstract operand = operands.get(0);
            ISDataType type = SDataUtils.getDataType(operand);
            SDataTypeCategory tc = SDataAbstracts.getOperandCategory(operand);
            if (tc != SDataTypeCategory.EVENT) {
                addError(inf, reportErr, opInfo, "UNDEFINED_OPERATOR: " +
                        "Operator ''{0}'' is undefined for argument type ''{1}''", null, opInfo.getOperator().getOperatorText(), type.getName(inf.isWidthCheckActive()));
                return SDataAbstracts.ILLEGAL;
            }
            return null;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            ISDataType res = evaluateType(inf, reportErr, opInfo, operands, context);
            if (res != null) return res;

            return SDataVariable.of(SDataUtils.getDataType(operands.get(0)), false);
        }
    }

    private static class ClockOperationsOR extends SOperation {
        /**
         * Checks event or lists such as @(a or b). Unpacked array operands other than reals are
         * non-standard and are listed by name.
         */
        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {

            ISDataType result = checkTypeReference(inf, reportErr, opInfo, operands, context);

            if (result != null)
                return result;

            if (opInfo.getOperator() == null) {
                return null;
            }
            List<IHidObject> lstRHS = OptimizedUtils.listContainerToList(opInfo.getOperator().getRHValues(), false);
            return reportUnpackedEvents(inf, reportErr, opInfo, operands, lstRHS);
        }

        /**
         * Works only when there is exactly one right value per operand. The right values are in
         * reverse order, so operand i pairs with index size - 1 - i. For example, @(a or b) with
         * an unpacked array b lists ' b'.
         */
        private ISDataType reportUnpackedEvents(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, List<IHidObject> lstRHS) {
            final StringBuilder consecutiveString = new StringBuilder();
            int size = operands.size();
            if (lstRHS != null && size == lstRHS.size()) {
                for (int i = 0; i < size; i++) {
                    ISDataAbstract operand = operands.get(i);
                    if (SDataAbstracts.getOperandCategory(operand) != SDataTypeCategory.REAL) {
                        ISDataType type = SDataUtils.getDataType(operand);

                        // Scalars and operands without a type are not listed.
                        if (type == null || type.getNofUnpackedDimensions() == 0)
                            continue;

                        IHidObject rh = lstRHS.get(size - 1 - i);//arguments are shown in opposite order
                        String niceName = HidUtils.toNiceString(rh);
                        consecutiveString.append(consecutiveString.length() == 0 ? " " : ", ").append(niceName);
                    }
                }

                if (consecutiveString.length() != 0) {
                    addSeverityMessage(inf, reportErr, RfSemanticError.getNonStandardSeverity(), opInfo, RfSemanticError.NON_STANDARD_EVENT_CONTROL, null, consecutiveString);
                    return SDataAbstracts.NON_STANDARD;
                }
            }

            return null;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            ISDataType res = evaluateType(inf, reportErr, opInfo, operands, context);
            if (res != null) return res;

            return STransformer.LOGIC_VARIABLE;
        }
    }

    private static class Inside extends SOperation {
        @Override
        protected ISDataType evaluateType(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            ISDataType result = determineOperandType(operands);
            if (result != null) return result;

            if (operands.size() != 2)
                return SDataAbstracts.ILLEGAL;

            // the left operand must be a variable
            ISDataAbstract operand1 = operands.get(0);
            if (!(operand1 instanceof SDataVariable)) {
                String message = "ILLEGAL_TYPE_REFERENCE: ''{0}'' cannot be resolved to a variable";
                addError(inf, reportErr, opInfo, message, null, SDataUtils.getDataType(operand1));
                return SDataAbstracts.ILLEGAL;
            }

            ISDataAbstract set = operands.get(1);
            if (set == STransformer.SET_VARIABLE) {
                return null;
            }
            return SDataAbstracts.ILLEGAL;
        }

        @Override
        public ISDataAbstract evaluate(ConfigInfo inf, boolean reportErr, OperatorInfo opInfo, List<ISDataAbstract> operands, SContext context) {
            ISDataType res = evaluateType(inf, reportErr, opInfo, operands, context);
            if (res != null) return res;

            return STransformer.LOGIC_VARIABLE;
        }
    }


	private static class InsideSet extends SOperation {
		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo, boolean fastEval,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = checkTypeReference(configInfo, fastEval, operatorInfo, operands,
					context);
			if (type != null) {
				return type;
			}

			if (context == null) {
				return SDataAbstracts.UNDEFINED;
			}

			// check operand types
			ISDataType type1 = checkOperandsEvaluable(configInfo, fastEval, operatorInfo,
					Collections.singletonList(context.getData()));
			if (type1 != null) {
				return type1;
			}

			ISDataType targetType = SDataUtils.getDataType(context.getData());
			SDataVariable targetVar = SDataVariable.of(targetType, false);

			for (ISDataAbstract otherOp : operands) {
				// check set member types against target
				List<ISDataAbstract> eqOperands = new ArrayList<>(2);
				eqOperands.add(targetVar);
				ISDataType op2Type = SDataUtils.getDataType(otherOp);
				if (op2Type.getNofUnpackedDimensions() != 0) {
					op2Type = op2Type.getCachedListBaseElementType();
				}
				eqOperands.add(SDataVariable.of(op2Type, false));
				ISDataType resType = EQUALITY.resolveEqualityType(configInfo, false, false,
						operatorInfo, eqOperands, null);
				if (SDataUtils.isIllegalDataType(resType)) {
					IHidObject op = null;
					ListContainer<IHidObject> rhValues = operatorInfo.getOperator().getRHValues();
					if (rhValues != null) {
						if (!rhValues.isEmpty()) {
							op = rhValues.get(0);
						}
					}
					String setMemberName = SDataUtils.getVariableName(otherOp, op);
					if (setMemberName.equals("unknown")) {
						addError(configInfo, fastEval, operatorInfo,
								"UNDEFINED_OPERATOR: Set member of type ''{0}'' is "
										+ "incompatible with left-hand side expression type ''{1}''",
								null, op2Type.getName(configInfo.isWidthCheckActive()),
								targetType.getName(configInfo.isWidthCheckActive()));
					}
					else {
						addError(configInfo, fastEval, operatorInfo,
								"UNDEFINED_OPERATOR: Set member ''{0}'' of type ''{1}'' is "
										+ "incompatible with left-hand side expression type ''{2}''",
								null, setMemberName, op2Type.getName(configInfo.isWidthCheckActive()),
								targetType.getName(configInfo.isWidthCheckActive()));
					}
				}
			}

			return null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo configInfo, boolean fastEval,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = evaluateType(configInfo, fastEval, operatorInfo, operands, context);
			if (type != null) {
				return type;
			}
			else {
				return STransformer.SET_VARIABLE;
			}
		}
	}

	private static class Constraint extends SOperation {
		protected static void reportConstraintError(RfProject rfProject, OperatorInfo operatorInfo,
				Hid problemHid, int severity, String description,
				Map<String, Object> resolutionInfoMap, Object... riParams) {
			if (rfProject == null || problemHid == null) {
				return;
			}
			IRfNamedElement rfElement = problemHid.getElement();
			if (rfElement == null) {
				return;
			}
			IRfScopeElement scopeElement = rfElement.getEnclosingScope();
			if (scopeElement == null) {
				return;
			}
			HidOccurrence occurrence = problemHid.getOccurrence();
			if (occurrence == null) {
				return;
			}
			int lineNumber = occurrence.getLine();
			int startOffset = occurrence.getOffsetOutsideMacro();
			int endOffset = startOffset + rfElement.getName().length();
			rfProject.addSemanticError(severity, description,
					scopeElement instanceof IRfNamedElement
							? ((IRfNamedElement) scopeElement).getLibPkgScope()
							: null,
					startOffset, endOffset, resolutionInfoMap, lineNumber,
					operatorInfo.getParserPath(), riParams);
		}

		protected List<IHid> collectHids(IHidObject hidObject) {
			if (hidObject == null) {
				return Collections.emptyList();
			}
			List<IHid> resultList = new ArrayList<>();
			HidUtils.flattenToObjects(flattenedObject -> {
				IHid hidImpl = HidUtils.getHidFrom(flattenedObject);
				if (hidImpl != null) {
					resultList.add(hidImpl);
				}
				return true;
			}, hidObject, HidFlatteningOption.IMPLICITS_EXCLUDED);
			return resultList;
		}

		protected IHidObject selectOperand(HidOperator hidOperator) {
			return hidOperator;
		}

		protected static final int CONSTRAINT_KIND_EXPRESSION = 0;

		protected static final int CONSTRAINT_KIND_SOLVEBEFORE = 1;

		protected static final int CONSTRAINT_KIND_UNIQUE = 2;

		protected static final int CONSTRAINT_KIND_DIST = 3;

		protected int getConstraintKind() {
			return CONSTRAINT_KIND_EXPRESSION;
		}

		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = checkTypeReference(configInfo, genOutput, operatorInfo, operands,
					context);
			if (type != null) {
				return type;
			}

			RfProject rfProject = null;
			boolean errorReported = false;

			// check operands for illegal rand/randc variables
			HidOperator hidOperator = operatorInfo.getOperator();
			IHidObject operandObj = selectOperand(hidOperator);
			List<IHid> hids = collectHids(operandObj);
			Deque<Hid> hidStack = new ArrayDeque<>();
			for (IHid hidI : hids) {
				if (!(hidI instanceof Hid)) {
					continue;
				}
				Hid hid = (Hid) hidI;
				// traversing Hid hierarchy upwards
				while (hid != null) {
					hidStack.push(hid);
					hid = hid.getParentHid();
				}
				boolean parentAccessDetected = false;
				boolean nonRandDetected = true;
				boolean randcDetected = false;
				while (!hidStack.isEmpty()) {
					Hid topHid = hidStack.pop();
					IRfNamedElement topRfElement = topHid.getElement();
					if (topRfElement instanceof RfField) {
						RfField rfField = (RfField) topRfElement;
						if (rfField.isImplicit()) {
							continue;
						}
						if (!parentAccessDetected) {
							parentAccessDetected = topHid.getParentAccess() != null
									&& topHid.getParentAccess().getAccessKind() == 3;
							nonRandDetected &= !rfField.isRand();
							randcDetected = rfField.isRandc();
							if (nonRandDetected || randcDetected) {
								if (rfProject == null) {
									rfProject = (RfProject) configInfo
											.getRfProject("ro.evvono.vlogdt.VlogNature");
								}
								String description = randcDetected
										? "ILLEGAL_RANDC_IN_CONSTRAINT: Cannot use randc variable ''{0}'' in "
												+ "{1,choice,0#|1#solve-before|2#unique|3#distribution} constraint"
										: "ILLEGAL_NON_RAND_IN_CONSTRAINT: Cannot use non-rand variable ''{0}'' in "
												+ "{1,choice,0#|1#solve-before|2#unique|3#distribution} constraint";
								reportConstraintError(rfProject, operatorInfo, topHid, 2,
										description, null, topRfElement.getName(),
										getConstraintKind());
								errorReported = true;
							}
						}
					}
				}
			}

			return errorReported ? SDataAbstracts.ILLEGAL : null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = evaluateType(configInfo, genOutput, operatorInfo, operands, context);
			if (type != null) {
				return type;
			}
			else {
				return STransformer.BIT_VARIABLE;
			}
		}
	}

	private static class WithCoverpointBinsExpression extends SOperation {
		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			if (operands.size() != 2) {
				return SDataAbstracts.ILLEGAL;
			}
			ISDataType type = checkTypeReference(configInfo, genOutput, operatorInfo, operands,
					context);
			if (type != null) {
				return type;
			}

			ListContainer<IHidObject> rhValues = operatorInfo.getOperator().getRHValues();
			List<IHidObject> hids = OptimizedUtils.listContainerToList(rhValues, false);
			boolean itemFound = false;
			for (IHid hid : HidUtils.flattenToHids(hids, HidFlatteningOption.IMPLICITS_EXCLUDED)) {
				if ("item".equals(hid.getName())) {
					itemFound = true;
					break;
				}
			}
			if (!itemFound) {
				addMessage(configInfo, genOutput, operatorInfo,
						"WITH_COVERPOINT_BINS_EXPRESSION: Coverpoint bins "
								+ "''with'' expression should explicitly contain ''item''",
						null);
			}
			SDataTypeCategory category = SDataAbstracts.getOperandCategory(operands.get(1));
			switch (category) {
				case NUMERIC:
				case LITERAL_STRING:
				case FIXED_SIZE_ARRAY_PACKED:
				case ENUM:
				case UNION_PACKED:
				case STRUCT_PACKED:
					return null;
				case REAL:
					addSeverityMessage(configInfo, genOutput, RfSemanticError.getNonStandardSeverity(),
							operatorInfo,
							RfSemanticError.NON_STANDARD_COVERPOINT_EXPRESSION_TYPE, null);
					return SDataAbstracts.ILLEGAL;
				default:
					addError(configInfo, genOutput, operatorInfo,
							"ILLEGAL_COVERPOINT_EXPRESSION: Coverpoint expression "
									+ "must be of an integral data type",
							null);
					return SDataAbstracts.ILLEGAL;
			}
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = evaluateType(configInfo, genOutput, operatorInfo, operands, context);
			if (type != null) {
				return type;
			}
			else {
				return STransformer.BIT_VARIABLE;
			}
		}
	}

	private static class CaseItemCondition extends SOperation {
		@Override
		protected ISDataType evaluateType(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			IRfNamedElement scope = operatorInfo.getScope();
			if (scope instanceof RfGenerateBlock) {
				return null;
			}

			ISDataType caseExprType = SDataUtils.getDataType(operands.get(0));
			ISDataType caseItemType = SDataUtils.getDataType(operands.get(1));
			if ((SDataUtils.getUndefinedDataType(caseExprType) != null)
					|| (SDataUtils.getUndefinedDataType(caseItemType) != null)) {
				return null;
			}
			if (isUndefinedType(caseExprType) || isUndefinedType(caseItemType)) {
				return null;
			}

			ELWidthCheckContext wrapperContext = context.getWidthCheckContext();
			if (wrapperContext == null) {
				return null;
			}
			IHidEvaluator hidEvaluator = wrapperContext.getEvaluator(scope);
			IHidEvaluationGuardian hidEvaluationGuardian = ELUtils.createHidEvaluationGuardian(
					ELConstants.EvalExceptionZone.TYPE_MATCHING, scope, null, true,
					wrapperContext.getManager());

			IHidObject firstCaseExpr = operatorInfo.getOperator().getLHValue();
			IHidObject firstCaseItem = operatorInfo.getOperator().getFirstRHValue();
			IELParamValue caseExprValue = XUtils.getSelectProxy(ELUtils
					.evaluateHidObjectForSize(firstCaseExpr, hidEvaluator, scope, hidEvaluationGuardian));
			if (ELUtils.isEmptyParamValue(caseExprValue)) {
				return null;
			}
			DVTNumber caseExprVal = caseExprValue.getNumber();
			int caseWidth = caseExprVal.width();
			if (DVTNumber.isNegative(caseWidth)) {
				return null;
			}
			List<IHidObject> caseItems = new ArrayList<>(2);
			if (HidUtils.isOperator(firstCaseItem)
					&& ((RfHidOperator) firstCaseItem).isComma()) {
				// multiple case items exist
				ListContainer<IHidObject> itemList = ((HidOperator) firstCaseItem).getRHValues();
				if (itemList == null) {
					return null;
				}
				for (IHidObject caseItem : itemList) {
					caseItems.add(caseItem);
				}
			}
			else {
				caseItems.add(firstCaseItem);
			}

			if (configInfo.isUnusedTracking()) {
				return null;
			}
			boolean errorsFound = false;
			for (IHidObject caseItem : caseItems) {
				IELParamValue caseItemValue = XUtils.getSelectProxy(ELUtils.evaluateHidObjectForSize(
						caseItem, hidEvaluator, scope, hidEvaluationGuardian));
				if (ELUtils.isEmptyParamValue(caseItemValue)) {
					return null;
				}
				DVTNumber caseItemVal = caseItemValue.getNumber();
				int itemWidth = caseItemVal.width();
				if (DVTNumber.isNegative(itemWidth)) {
					return null;
				}

				// necessary condition: the case expression must be same/higher width and have the same signing
				if (caseWidth < itemWidth) {
					String caseExprName = SDataUtils.getVariableName(caseExprType, firstCaseExpr);
					String caseItemName = SDataUtils.getVariableName(caseItemType, caseItem);
					addMessage(configInfo, genOutput, operatorInfo,
							"CASE_ITEM_WIDTH_MISMATCH: Comparison between case expression ''{0}''"
									+ " of ''{1}'' type and item expression ''{2}''"
									+ " of ''{3}'' type",
							createElementPathMap(wrapperContext.describePaths()),
							caseExprName, caseWidth + "-bit",
							caseItemName, itemWidth + "-bit");
					errorsFound = true;
				}
				else if (caseExprVal.isNormalized() ^ caseItemVal.isNormalized()) {
					String caseExprName = SDataUtils.getVariableName(caseExprType, firstCaseExpr);
					String caseItemName = SDataUtils.getVariableName(caseItemType, caseItem);
					addMessage(configInfo, genOutput, operatorInfo,
							"CASE_ITEM_SIGNING_MISMATCH: Comparison between case expression ''{0}''"
									+ " of {1} type and item expression ''{2}''"
									+ " of {3} type",
							createElementPathMap(wrapperContext.describePaths()),
							caseExprName, (caseExprVal.isNormalized() ? "" : "un") + "signed",
							caseItemName, (caseItemVal.isNormalized() ? "" : "un") + "signed");
					errorsFound = true;
				}
			}
			return errorsFound ? SDataAbstracts.ILLEGAL : null;
		}

		@Override
		public ISDataAbstract evaluate(ConfigInfo configInfo, boolean genOutput,
				OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context) {
			ISDataType type = evaluateType(configInfo, genOutput, operatorInfo, operands, context);
			if (type != null) {
				return type;
			}
			else {
				return STransformer.LOGIC_VARIABLE;
			}
		}
	}

	public static final Set<Integer> CONDITION_OPERATOR_IDS = new HashSet<>();

	protected abstract ISDataType evaluateType(ConfigInfo configInfo, boolean genOutput,
			OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context);

	public abstract ISDataAbstract evaluate(ConfigInfo configInfo, boolean genOutput,
			OperatorInfo operatorInfo, List<ISDataAbstract> operands, SContext context);

	public Map<String, Object> createElementPathMap(String elementPath) {
		if ((elementPath == null) || (elementPath.isEmpty())) {
			return null; // no path to add
		}
		Map<String, Object> map = new HashMap<>(4);
		map.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", elementPath);
		return map;
	}


    /** Bitwise operations. */
    public static final BitWise BITWISE = new BitWise();

    /** Binary assignment operators. */
    public static final BinAssignment BIN_ASSIGNMENT = new BinAssignment();

    /** Void cast operator. */
    public static final VoidCast VOID_CAST = new VoidCast();

    /** operator '?:': the instance SEvaluator tells ternaries by (ternaryIf). */
    public static final TernaryIF TERNARY_IF = ternaryIf;

    /** operator '{xx}'. */
    public static final Concatenation CONCATENATION = new Concatenation();

    /** Event control 'or' operation. */
    public static final ClockOperationsOR CLOCK_OPERATIONS_OR = new ClockOperationsOR();

    /** Event control operation. */
    public static final EventControl EVENT_CONTROL = new EventControl();

    /** equivalent to operator OPERATOR_INSIDE. */
    public static final Inside INSIDE = new Inside();

    /** equivalent to operator for comma, covergroup range list and dist set. */
    public static final SetOrList SET_OR_LIST = new SetOrList();

    /** Operator types handled by ParticularOperations. */
    public static final Set<Integer> PARTICULAR_OPERATOR_TYPES = new HashSet<>();

    /** Default result, arithmetical operations. */
    public ISDataAbstract defaultResult(final OperatorInfo opIn, final List<ISDataAbstract> ops) {
        ISDataType dtLevtOp = SDataUtils.getDataType(ops.get(0));
        SDataTypeCategory leftOpCat = SDataAbstracts.getOperandCategory(dtLevtOp);
        if (ops.size() == 1) {
            ISDataType dt = dtLevtOp.getEnumElementType() != SDataAbstracts.UNDEFINED ? dtLevtOp.getEnumElementType() : dtLevtOp;
            if (dt != null) {
                ISDataType t = dt.copy(true);
                t.setSign(dt.getSign());
                return SDataVariable.of(t, false);
            }
            return SDataVariable.of(dtLevtOp, false);
        }
        ISDataType dtRightOp = SDataUtils.getDataType(ops.get(1));
        IRfNamedElement rfTypLeftOp = dtLevtOp.getType();
        IRfNamedElement rfTypRightOp = dtRightOp.getType();
        if ((rfTypLeftOp instanceof RfBitVectorScalarType || rfTypLeftOp instanceof RfComputedListType)
                && (rfTypRightOp instanceof RfBitVectorScalarType || rfTypRightOp instanceof RfComputedListType)) {
            long wLeftOp = ((IRfTypeElement) rfTypLeftOp).getBitSize();
            long wRightOp = ((IRfTypeElement) rfTypRightOp).getBitSize();
            if (wLeftOp > wRightOp) {
                return SDataVariable.of(dtLevtOp, false);
            } else if (wLeftOp < wRightOp) {
                return SDataVariable.of(dtRightOp, false);
            } else if (wLeftOp == wRightOp) {
                if (dtLevtOp.isSigned() && !dtRightOp.isSigned()) {
                    return SDataVariable.of(dtLevtOp, false);
                } else if (dtRightOp.isSigned() && !dtLevtOp.isSigned()) {
                    return SDataVariable.of(dtRightOp, false);
                }
                return SDataVariable.of(dtLevtOp, false);
            }
        }

        SDataTypeCategory rightOpCat = SDataAbstracts.getOperandCategory(dtRightOp);
        if (leftOpCat == SDataTypeCategory.REAL) {
            return SDataVariable.of(dtLevtOp, false);
        } else if (rightOpCat == SDataTypeCategory.REAL) {
            return SDataVariable.of(dtRightOp, false);
        } else if (leftOpCat == SDataTypeCategory.SHORTREAL) {
            return SDataVariable.of(dtLevtOp, false);
        } else if (rightOpCat == SDataTypeCategory.SHORTREAL) {
            return SDataVariable.of(dtRightOp, false);
        } else if (leftOpCat == SDataTypeCategory.ENUM) {
            if (rightOpCat == SDataTypeCategory.ENUM) {
                ISDataType dtLeftNext = dtLevtOp.getEnumElementType() != SDataAbstracts.UNDEFINED ? dtLevtOp.getEnumElementType() : dtLevtOp;
                ISDataType dtRightNext = dtRightOp.getEnumElementType() != SDataAbstracts.UNDEFINED ? dtRightOp.getEnumElementType() : dtRightOp;
                if (dtLevtOp != dtLeftNext || dtRightOp != dtRightNext) {
                    List<ISDataAbstract> opsAbs = new ArrayList<ISDataAbstract>(2);
                    opsAbs.add(dtLeftNext);
                    opsAbs.add(dtRightNext);
                    return defaultResult(opIn, opsAbs);
                }
                return SDataAbstracts.UNDEFINED;
            }
            return SDataVariable.of(dtRightOp, false);
        } else {
            return SDataVariable.of(dtLevtOp, false);
        }
    }

    /**
     * Checks if a operand can be evaluated, operand is not a typeref/modport/constraint or not a - SData is illegal.
     * Examples if the operand is a enum type reference.
     */
    private static final ISDataType checkOperandsEvaluable(final ConfigInfo cfg, final boolean isP, final OperatorInfo o,
            final List<ISDataAbstract> ops) {
        for (int index = 0; index < ops.size(); ++index) {
            final ISDataAbstract opAbs = ops.get(index);
            final ISDataType ops_dtAbsType = SDataUtils.getDataType(opAbs);
            if (ops_dtAbsType == SDataAbstracts.ILLEGAL) {
                return SDataAbstracts.UNDEFINED;
            }
            if (ops_dtAbsType == SDataAbstracts.NON_STANDARD) {
                return SDataAbstracts.UNDEFINED;
            }
            if (ops_dtAbsType == SDataAbstracts.TYPE_UNDEFINED) {
                return SDataAbstracts.TYPE_UNDEFINED;
            }
            if (ops_dtAbsType == SDataAbstracts.PARAMETER_UNTYPED) {
                return SDataAbstracts.PARAMETER_UNTYPED;
            }
            if (ops_dtAbsType == STransformer.VOID_DATA_TYPE) {
                // tasks and void functions cannot be used as operands
                final SDataVariable od = SDataUtils.getVariable(opAbs);
                IRfNamedElement fpRef = od != null ? od.getVariable() : null;
                if (fpRef instanceof RfFunction && (!(fpRef instanceof RfPredefinedFunction)|| !RfPredefinedFunction.PREDEFINED_BOTH_TASK_AND_FUNCTION.contains(fpRef.getName()))) {
                    addError(cfg, isP, o, ((RfFunction) fpRef).isTask()
                            ? "ILLEGAL_EXPRESSION: Task ''{0}'' cannot be used as an expression"
                            : "ILLEGAL_EXPRESSION: Void function ''{0}'' cannot be used as an expression", null,
                        SDataUtils.getVariableName(od, null));
                }

                return STransformer.VOID_DATA_TYPE;
            }

            SDataTypeCategory opCat = SDataAbstracts.getOperandCategory(opAbs);

            if (opCat == SDataTypeCategory.UNKNOWN) {
                return SDataAbstracts.UNDEFINED;
            }
            if (!(opAbs instanceof SDataVariable) && opCat != SDataTypeCategory.MODPORT
                   && opCat != SDataTypeCategory.CONSTRAINT) {
                return ops_dtAbsType;
            }
        }
        return null;
    }

    /** Is typeref expression. */
    protected ISDataType checkTypeReference(final ConfigInfo cfg, final boolean isP, final OperatorInfo o,
            final List<ISDataAbstract> ops, final SContext ctx) {
        ISDataType dt = checkOperandsEvaluable(cfg, isP, o, ops);
        if (dt == null) {
            return null;
        }
        if (dt == SDataAbstracts.UNDEFINED) {
            return SDataAbstracts.UNDEFINED;
        }
        if (dt == SDataAbstracts.TYPE_UNDEFINED) {
            return SDataAbstracts.TYPE_UNDEFINED;
        }
        if (dt == SDataAbstracts.PARAMETER_UNTYPED) {
            return SDataAbstracts.PARAMETER_UNTYPED;
        }
        if (dt == STransformer.VOID_DATA_TYPE) {
            return SDataAbstracts.ILLEGAL;
        }
        SDataType sdt = (SDataType) dt;
        if (sdt.getType() instanceof RfInterface) {
            if (ctx != null && ctx.operation instanceof Assignment && ops.size() == 2 && dt == ops.get(1)) {
                // an interface referencing itself from inside an interface is reported as non-standard
                IRfNamedElement enclosingEle = o.getScope();
                if (enclosingEle != null && enclosingEle.getEnclosingScope(RfInterface.class) != null) {
                    addMessage(cfg, isP, RfSemanticError.getNonStandardSeverity(), o,
                            RfSemanticError.NON_STANDARD_INTERFACE_NAME_SELF_REFERENCE, null,
                            sdt.getName(cfg.isWidthCheckActive()));
                    return SDataAbstracts.NON_STANDARD;
                }
            }
        }
        addError(cfg, isP, o, "ILLEGAL_TYPE_REFERENCE: ''{0}'' cannot be resolved to a variable", null,
            sdt.getName(cfg.isWidthCheckActive()));
        return SDataAbstracts.ILLEGAL;
    }

    /** Adds a warning message for the operator. */
    protected static void addWarning(final ConfigInfo cfgInfo, final boolean isP,
            final OperatorInfo o,
            final String messages,
            final Map<String, Object> messagesType,
            final Object... messagesParameter) {
        addMessage(cfgInfo, isP, 2, o, messages, messagesType, messagesParameter);
    }

    /** Adds an error message for the operator. */
    protected static void addError(final ConfigInfo cfgInfo, final boolean isP,
            final OperatorInfo o,
            final String messages,
            final Map<String, Object> messagesType,
            final Object... messagesParameter) {
        addMessage(cfgInfo, isP, 1, o, messages, messagesType, messagesParameter);
    }

    /** Adds an error message for the given character range. */
    protected static void addRangeError(final ConfigInfo cfgInfo, final boolean isP,
            final OperatorInfo o,
            final String messages,
            final Map<String, Object> messagesType,
            final int charStart, final int charEnd,
            final Object... messagesParameter) {
        if (isP) {
            addMessageAt(cfgInfo, 1, o, messages, messagesType, charStart, charEnd, messagesParameter);
        }
    }

    /** Adds a illegal message to the parse tree, with severity 1 as addMessageAt's callers use. */
    protected static void addMessage(final ConfigInfo cfgInfo, final boolean isP, final OperatorInfo o,
            final String messages, final Map<String, Object> messagesType, final Object... messagesParameter) {
        addMessage(cfgInfo, isP, 1, o, messages, messagesType, messagesParameter);
    }

    protected static void addSeverityMessage(final ConfigInfo cfgInfo, final boolean isP, final int severity,
            final OperatorInfo o, final String messages, final Map<String, Object> messagesType,
            final Object... messagesParameter) {
        addMessage(cfgInfo, isP, severity, o, messages, messagesType, messagesParameter);
    }

    /** Adds a illegal message to the parse tree. */
    protected static void addMessage(final ConfigInfo cfgInfo, final boolean isP, final int severity,
            final OperatorInfo o,
            final String messages,
            final Map<String, Object> messagesType,
            final Object... messagesParameter) {
        if (!isP) {
            return;
        }
        IRfNamedElement src = o.getScope();
        if (src == null) {
            return;
        }
        HidOperatorOccurrence occOp = o.getOperator().getOccurrence();
        if (occOp == null) {
            return;
        }
        int messageLine = occOp.getLine();
        int start = occOp.getOpenBoundaryOutsideMacro();
        int end = occOp.getCloseBoundaryOutsideMacro();
        ((RfProject) cfgInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError(severity, messages, src.getLibPkgScope(), start, end,
                messagesType, messageLine, o.getParserPath(), messagesParameter);
    }

    /** Adds a illegal message for the parsing-tree. */
    protected static void addMessageAt(final ConfigInfo cfgInfo,
            final int severity,
            final OperatorInfo o,
            final String messages,
            final Map<String, Object> messagesType,
            final int startChar,
            final int endChar,
            final Object... messagesParameter) {
        IRfNamedElement src = o.getScope();
        if (src == null) {
            return;
        }
        HidOperatorOccurrence occOp = o.getOperator().getOccurrence();
        if (occOp == null) {
            return;
        }
        int messageLine = occOp.getLine();
        ((RfProject) cfgInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError(severity, messages, src.getLibPkgScope(), startChar, endChar,
                messagesType, messageLine, o.getParserPath(), messagesParameter);
    }

    /** Adds a illegal message to applied on the left/LH part of the expression. */
    protected static void addLhsMessage(final ConfigInfo cfgInfo,
            final OperatorInfo o,
            final String message) {
        IHid hid = o.getOperator().getLHValue() instanceof IHid ? (IHid) o.getOperator().getLHValue() : null;
        if (hid == null) {
            return;
        }
        IRfNamedElement src = o.getScope();
        if (src == null) {
            return;
        }
        HidOccurrence occ = hid.getOccurrence();
        if (occ == null) {
            return;
        }
        int messageLine = occ.getLine();
        int startChar = occ.getOffsetOutsideMacro();
        int endChar = startChar == -1 ? -1 : startChar + hid.getName().length();
        ((RfProject) cfgInfo.getRfProject("ro.evvono.vlogdt.VlogNature")).addSemanticError(1, message,
                src.getLibPkgScope(), startChar, endChar, null,
                messageLine, o.getParserPath(), hid.getName());
    }

    /**
     * Search for in a list of operands (sub expressions) for the actual data type undefined, the problem is
     * reported at lower levels (e.g. hid/identifier/function not found).
     */
    public ISDataType determineOperandType(final List<ISDataAbstract> ops) {
        for (ISDataAbstract op : ops) {
            if (SDataUtils.getDataType(op) == SDataAbstracts.ILLEGAL) {
                return SDataAbstracts.UNDEFINED;
            } else if (SDataUtils.getDataType(op) == SDataAbstracts.NON_STANDARD) {
                return SDataAbstracts.UNDEFINED;
            } else if (SDataUtils.getDataType(op) == SDataAbstracts.TYPE_UNDEFINED) {
                return SDataAbstracts.TYPE_UNDEFINED;
            }
            if (SDataAbstracts.getOperandCategory(op) == SDataTypeCategory.UNKNOWN) {
                return SDataAbstracts.UNDEFINED;
            }
        }
        return null;
    }

    /**
     * True for a type that could not be determined: no type, or a marker that
     * determineOperandType also treats as undefined (ILLEGAL, NON_STANDARD, UNDEFINED,
     * TYPE_UNDEFINED) or a type of unknown category. Such operands are reported where they are
     * resolved, so the checks that compare types skip them.
     */
    protected static boolean isUndefinedType(final ISDataType type) {
        return type == null || type == SDataAbstracts.ILLEGAL || type == SDataAbstracts.NON_STANDARD
                || type == SDataAbstracts.UNDEFINED || type == SDataAbstracts.TYPE_UNDEFINED
                || SDataAbstracts.getOperandCategory(type) == SDataTypeCategory.UNKNOWN;
    }

    /** Finds the corresponding class for a Operator. */
    public static SOperation forOperator(final HidOperator o, SContext ctx) {
        final RfHidOperator op = (RfHidOperator) o;
        if (op.isArithmetic() || op.isIncrementOrDecrement() || op.isArithmeticShift()) {
            return ARITHMETIC;
        } else if (op.isModulo()) {
            return MODULO;
        } else if (op.isRelational()) {
            return RELATIONAL;
        } else if (op.isEqualityOrInequality() || op.isConstraintOperator()) {
            return EQUALITY;
        } else if (op.isLogical()) {
            return LOGICAL;
        } else if (op.isReduction()) {
            return REDUCTION;
        } else if (op.isBinaryBitwise() || op.isBitwiseNegation() || op.isLogicalShift()) {
            return BITWISE;
        } else if (op.hasOccurrence(HidOperatorQualifier.IS_PATTERN_VALUE)) {
            // pattern values are only valid inside an assignment pattern or an unpacked concatenation
            if (ctx != null && (ASSIGNMENT_PATTERN == ctx.operation || UNPACKED_CONCATENATION == ctx.operation)) {
                return ASSIGNMENT_PATTERN_ELEMENT;
            }
            return UNDEFINED;
        } else if (op.isBinAssignment()) {
            return BIN_ASSIGNMENT;
        } else if (op.isAssignment()) {
            return ASSIGNMENT;
        } else if (op.isTickCast()) {
            return CAST;
        } else if (op.isVoidCast()) {
            return VOID_CAST;
        } else if (op.isConditionalTernary()) {
            return TERNARY_IF;
        } else if (op.isAssignmentPattern()) {
            return ASSIGNMENT_PATTERN;
        } else if (op.isNonStandardAssignmentPattern()) {
            if (ctx != null && INSIDE_SET == ctx.operation) {
                /*
                    For example, following code is legal:
                        {a, b, c} inside {{1, 2, 3}, {4, 5, 6}}
                */
                return CONCATENATION;
            }

            return ASSIGNMENT_PATTERN;
        } else if (op.isVLOGConcatenation(false)) {
            return isUnpackedArrayAssignment(ctx) ? UNPACKED_CONCATENATION : CONCATENATION;
        } else if (op.isEventTrigger()) {
            return EVENT_TRIGGER;
        } else if (op.isEventControlOR()) {
            return CLOCK_OPERATIONS_OR;
        } else if (op.isVlogEventControl() || op.isAnyEdgeEvent()) {
            return EVENT_CONTROL;
        } else if (op.isInside()) {
            return INSIDE;
        } else if (op.isInsideSet()) {
            return INSIDE_SET;
        } else if (op.isComma() || op.isCovergroupRangeList() || op.isDistSet()) {
            return SET_OR_LIST;
        } else if (op.isDistribution()) {
            return DISTRIBUTION;
        } else if (op.isWithClause() || op.isWithClauseConstraint()) {
            return WITH_CLAUSE;
        } else if (op.isReturnStatement()) {
            return RETURN;
        } else if (op.isContinueStatement()) {
            return CONTINUE;
        } else if (op.isBreakStatement()) {
            return BREAK;
        } else if (op.isDisableStatement() && !op.isVlogDisableForkStatement()) {
            return DISABLE;
        } else if (op.isCaseItemCondition()) {
            return CASE_ITEM_CONDITION;
        } else if (op.isWithCoverpointBinsExpression()) {
            return WITH_COVERPOINT_BINS_EXPRESSION;
        } else if (PARTICULAR_OPERATOR_TYPES.contains(op.getOperatorType()) || op.isPound() || op.isParticularOperation()) {
            return new ParticularOperations(op);
        } else if (op.isDisableSoftConstraint()) {
            return DISABLE_CONSTRAINT;
        } else if (op.isGenerateOrBlock()) {
            return SOLVE_BEFORE_CONSTRAINT;
        } else if (op.isInitialOperator()) {
            return UNIQUE_CONSTRAINT;
        }
        // operators without a dedicated operation
        return UNDEFINED;
    }

    /**
     * Checks to see if it is an assignment expression where the assigned side is an unpacked array or queue.
     */
    private static boolean isUnpackedArrayAssignment(SContext execContext) {
        if (execContext == null) {
            return false;
        }

        ISDataType rightSide = SDataUtils.getDataType(execContext.getData());
        SDataTypeCategory rightSideOpCat = SDataAbstracts.getOperandCategory(rightSide);

        /* example:
                         bit [3:0] b1[6:7]={6,5}, b2[7:8]={7,6}, b3[7:8]={7,8};

            int unpacked_array[1:6] ;

          unpacked_array = {b1,b2,b3};*/
        if (execContext.operation instanceof Assignment && (SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED == rightSideOpCat
                                                        || SDataTypeCategory.ASSOCIATIVE_ARRAY == rightSideOpCat
                                                        || SDataTypeCategory.DYNAMIC_ARRAY == rightSideOpCat
                                                        || SDataTypeCategory.QUEUE == rightSideOpCat)
        ) {
            return true;
        }

        return false;
    }

    /** Checks if the data type is a string or a list of strings. */
    private static boolean isStringType(final ISDataType sOp) {
        if (sOp == null) {
            return false;
        }
        if (sOp == STransformer.LITERAL_STRING_DATA_TYPE) {
            return true;
        }
        if (sOp.getType() instanceof RfStringType && SDataAbstracts.getDataTypeCategory(sOp) == SDataTypeCategory.STRING) {
            return true;
        }
        if (sOp.getType() instanceof IRfListType) {
            ISDataType dtBase = sOp.getCachedListBaseElementType();
            if (dtBase == STransformer.LITERAL_STRING_DATA_TYPE) {
                return true;
            }
            if (dtBase.getType() instanceof RfStringType && SDataAbstracts.getDataTypeCategory(dtBase) == SDataTypeCategory.STRING) {
                return true;
            }
        }
        return false;
    }

    /** Walks up from struct member fields to the first HID that is not a struct member field. */
    private static Hid resolveStructFieldHid(final IHidObject assignableHid) {
        IHidObject hidObj = assignableHid;
        if (HidUtils.isHidAccess(hidObj)) {
            hidObj = ((HidAccess) hidObj).getParentHid();
        }
        if (!HidUtils.isHid(hidObj)) {
            return null;
        }
        Hid hid = (Hid) hidObj;
        while (hid != null) {
            IRfNamedElement ele = hid.getElement();
            if (ele instanceof RfField && ele.getEnclosingScope() instanceof RfStruct && !(((RfField) ele).isEnumElement())) {
                hid = hid.getParentHid();
            } else {
                break;
            }
        }
        return hid;
    }

    /** Checks if the field referenced by the HID cannot be assigned from the given scope. */
    private static boolean isConstWithoutInitializer(final Hid hid, final IRfNamedElement scope) {
        if (hid == null || !(hid.getElement() instanceof RfField)) {
            return false;
        }
        RfField sField = (RfField) hid.getElement();
        if (sField.isConstRef() || sField.isEnumElement() || sField.isParameter()) {
            return true;
        }
        if (!sField.isConst()) {
            return false;
        }
        if (scope == null || sField.getInitialValue(false) != null) {
            return true;
        }
        // A const field without an initial value can only be assigned in the constructor of its owner
        RfFunction ctor = scope.getEnclosingScope(RfFunction.class);

        return ctor == null || !ctor.isConstructor() || sField.getEnclosingScope() != ctor.getEnclosingScope();

    }
}
