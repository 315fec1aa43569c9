package ro.evvono.vlogdt.model.reflection.semantic.extension2;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.RfSpecializedVirtualInterface;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.RfVirtualModport;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public abstract class SOperation {

	public  final static Arithmetic  		arithmetic  = new Arithmetic();
	public  final static Relational 		relational 	= new Relational();	
	public  final static Logical	 		logical 	= new Logical();
	public  final static Assignment	  		assignment	= new Assignment();
	public  final static PortConnection 	portConnection = new PortConnection();
	public  final static ArgumentValue 		argumentValue = new ArgumentValue();
	public  final static Return 			returnOperation = new Return();

	private static class Equality extends SOperation {

		protected enum UndefinedOperatorMessageInfoKind{
			NO_EXTRA_INFO,
			PACKED_UNPACKED, //  it must be a packed
			SIGN_STATE,		// the 1st and the 2nd operands differs in sign / state 
			ARRAYS,			// the 1st and the 2nd operands are arrays with different dimensions / size list / element type
			CLASSES,
			INTERFACE,
			GENERIC_INTERFACE
		}
		
		protected ISDataType checkOperandTypes(ConfigInfo configInfo,
				boolean isReporting, OperatorInfo operatorInfo,
				ISDataAbstract op1DataType, SDataTypeCategory op1DataTypeCat,
				IRfNamedElement parent1,
				ISDataAbstract op2DataType, SDataTypeCategory op2DataTypeCat,
				IRfNamedElement parent2, boolean op2AsOp1, SContext context) {
			
			ISDataType op1Type = SDataUtils.getDataType(op1DataType);
			ISDataType op2Type = SDataUtils.getDataType(op2DataType);
			ISDataType childOp1DataType, childOp2DataType;
			
			// both operands are packed
			if (op1Type.isPacked() && op2Type.isPacked()){
				// With an output direction the operands arrive reversed, so the variable of the
				// second operand is the one playing the first role.
				IRfNamedElement op1Variable = !operatorInfo.hasOutputDirection() ? 
						SDataUtils.getVariableElement(op1DataType) : SDataUtils.getVariableElement(op2DataType);
				
				// Packed against packed is only checked for associations, declaration arguments
				// and assignment pattern elements; any other operation returns null here and
				// leaves width and sign to other checks.
				if ( ! ((this instanceof SOperation.Association) || SOperation.Assignment.isDeclarationArgument(operatorInfo, op1Variable) || (this instanceof SOperation.AssignmentPatternElement)) ) {
					return null;
				}
				IRfNamedElement op2Variable = !operatorInfo.hasOutputDirection() ? SDataUtils.getVariableElement(op2DataType) : SDataUtils.getVariableElement(op1DataType);
				
				// The && binds tighter than ||, so the ref-field branch needs op2AsOp1 false,
				// op1Variable a ref RfField and op2Variable an RfField; a matching-types operator
				// enters on its own.
				if (operatorInfo.isMatchingTypes()
						// if inout port connection , if 1'b1 Z Z should be reported
						|| (!op2AsOp1 && (op1Variable instanceof RfField && ((RfField)op1Variable).isRef())) && (op2Variable instanceof RfField)) {
					childOp1DataType = op1Type.getCachedListBaseElementType();
					childOp2DataType = op2Type.getCachedListBaseElementType();
				
					// When the list base element type exists and is defined, its type decides
					// four-state; otherwise the operand type itself is tested.
					boolean op1IsFourState = 
							RfBitVectorScalarType.isFourState(childOp1DataType != null && SDataUtils.getUndefinedDataType(childOp1DataType) == null 
									? childOp1DataType.getType() : op1Type.getType());
					boolean op2IsFourState = 
							RfBitVectorScalarType.isFourState(childOp2DataType != null && SDataUtils.getUndefinedDataType(childOp2DataType) == null 
									? childOp2DataType.getType() : op2Type.getType());
					boolean hasUndefErrors = false;
					
					// Exactly one operand four-state is a mismatch; both or neither pass. The
					// trailing pair tells the message which side is four-state: 3 marks the
					// four-state side, 2 the two-state side.
					if (op1IsFourState ^ op2IsFourState){
						reportUndefinedOperatorKind(
								configInfo, isReporting, UndefinedOperatorMessageInfoKind.SIGN_STATE,
								operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1, 
								context != null ? context.getWidthCheckText() : "",
								op1IsFourState ? 3 : 2, op1IsFourState ? 2 : 3);
						hasUndefErrors = true;
					}
					// Signedness mismatch uses the same message kind; 0 marks the signed side and
					// 1 the unsigned side. Both mismatches are reported before returning ILLEGAL.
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
				// Packed operands that passed, or that are not checked for this operation, yield
				// null, which means no error.
				return null;
			}
			
			boolean op1IsArray =  (op1DataTypeCat == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED || op1DataTypeCat == SDataTypeCategory.DYNAMIC_ARRAY || op1DataTypeCat == SDataTypeCategory.QUEUE);
			boolean op1IsAssocArray = (op1DataTypeCat == SDataTypeCategory.ASSOCIATIVE_ARRAY);
			if (op1IsArray || op1IsAssocArray) {
				
				// Element type of the unpacked array; used for the packed check and, after the
				// recursion, for the enum, sign and four-state comparisons.
				childOp1DataType = op1Type.getCachedListBaseElementType();

				// check packed arrays
				if (op2Type.isPacked()) {
					// A packed op2 against an unpacked array is accepted only if the element is an
					// SDataType whose getPacked() is 2; anything else is PACKED_UNPACKED with op1
					// as the unpacked side (1, 0).
					if (!(childOp1DataType instanceof SDataType) || ((SDataType)childOp1DataType).getPacked() != 2) {
						reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.PACKED_UNPACKED, 
								operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
								context != null ? context.getWidthCheckText() : "", 1, 0);
						return SDataAbstracts.ILLEGAL;
					}
					// The packed op2 branch always returns, so none of the array-to-array checks
					// below run for it.
					return null;
				}
				
				// fix size array against NULL
				if (op1DataTypeCat == SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED && op2DataTypeCat == SDataTypeCategory.NULL) {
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
				// EMPTY_QUEUE is compared by identity, so only that shared instance counts as an
				// empty queue here.
				boolean eitherUsesEmptyQueue = (op1Type == STransformer.EMPTY_QUEUE || op2Type == STransformer.EMPTY_QUEUE);
				// Element-wise checks run only for array to array, or associative to associative,
				// in the direct orientation and with no empty queue on either side.
				if (!eitherUsesEmptyQueue && !op2AsOp1 && (op2IsArray || op1IsAssocArray && op2IsAssocArray)) {
					// check fixed array between fixed size arrays 
					if (op1Type.getNofUnpackedDimensions() != op2Type.getNofUnpackedDimensions()) {
						// it is a fixed size array '='
						reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
								operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
								context != null ? context.getWidthCheckText() : "", 2, 2);
						return SDataAbstracts.ILLEGAL;
					}
					
					childOp2DataType = op2Type.getCachedListBaseElementType();
					SDataTypeCategory childOp1DataTypeCat = SDataAbstracts.getOperandCategory(childOp1DataType);
					SDataTypeCategory childOp2DataTypeCat = SDataAbstracts.getOperandCategory(childOp2DataType);

					// With an UNKNOWN element category nothing is recursed or width checked, and
					// only the later checks in this method apply.
					if (childOp1DataTypeCat != SDataTypeCategory.UNKNOWN && childOp2DataTypeCat != SDataTypeCategory.UNKNOWN) {
						
						// Missing parents are filled from the operands so the recursive calls can
						// still use them in the interface or modport comparison.
						if (parent1 == null) {
							parent1 = SDataUtils.getVariableElement(op1DataType);
						}
						
						if (parent2 == null) {
							parent2 = SDataUtils.getVariableElement(op2DataType);
						}
						
						ISDataType dt;
	
						// Recurse on the element types with reporting off so only this array-level
						// ARRAYS message is shown; the first non-null result is returned
						// unchanged.
						if ((dt = checkOperandTypes(configInfo, false, operatorInfo, childOp1DataType, childOp1DataTypeCat, parent1, childOp2DataType, childOp2DataTypeCat, parent2, false, context)) != null) {
							reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
									operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
									context != null ? context.getWidthCheckText() : "", 3, 3);
							return dt;
						}
						
						// Second pass swaps the element types and sets op2AsOp1, so rules that
						// only fire with op2AsOp1 false are skipped and the one-sided checks run
						// with the operands reversed.
						if ((dt = checkOperandTypes(configInfo, false, operatorInfo, childOp2DataType, childOp2DataTypeCat, parent2, childOp1DataType, childOp1DataTypeCat, parent1, true, context)) != null) {
							reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
									operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
									context != null ? context.getWidthCheckText() : "", 3, 3);
							
							return dt;
						}
						
						IRfNamedElement firstEnum = childOp1DataType != null ? childOp1DataType.getType() : null; 
						IRfNamedElement secondEnum = childOp2DataType != null ? childOp2DataType.getType() : null;
						
						// Only op1's element is tested for enum; an enum element needs the same
						// enum element on the other side, and a non-enum first element skips this
						// check.
						if (firstEnum instanceof RfStruct && ((RfStruct)firstEnum).isEnum()  && !firstEnum.equals(secondEnum)) {
							reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
									operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
									context != null ? context.getWidthCheckText() : "", 3, 3);
							
							return SDataAbstracts.ILLEGAL;
							
						}
						
						IHidObject lhE = operatorInfo.getOperator().getLHValue();
						
						IRfNamedElement scope = operatorInfo.getScope();
						// if it is a port connection, the scope of the second operand is the parent of this instance
						IRfNamedElement secondOperandScope = scope;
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
							
							
							ELWidthCheckContext widthCheckContext = context.getWidthCheckContext();
							
							ElementPath firstPrefix = widthCheckContext.getPath(true);
							ElementPath secondPrefix = widthCheckContext.getPath(false);
							
							IHidEvaluationGuardian lhGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.TYPE_MATCHING, 
									scope, firstPrefix, 
									true, widthCheckContext.getManager());
							IHidEvaluationGuardian rhGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.TYPE_MATCHING, 
									secondOperandScope, secondPrefix, 
									true, widthCheckContext.getManager());
							
							// The flag marks the left side as evaluated from the instantiating
							// scope in a port connection or parameter value.
							IHidEvaluator lhEvaluator = widthCheckContext.getEvaluator(scope, ((this instanceof PortConnection) || (this instanceof ParameterValue)));
							
							IHidEvaluator rhEvaluator = widthCheckContext.getEvaluator(secondOperandScope, false);
							
							// Hierarchical references need their type context resolved so the
							// evaluator sees the referenced element's declared scope. For a design
							// instance scope the design element from the width context is used
							// when present.
							if (lhE instanceof RfHid || lhE instanceof RfHidAccess){
								lhEvaluator = 
									RfTypesResolver.resolveTypeContext(
										(scope instanceof RfInstance && widthCheckContext.getDesignElement() != null)?
												widthCheckContext.getDesignElement(): scope, 
												lhEvaluator.getLastValueContainer(), 
												firstPrefix, widthCheckContext.getManager(),0,false);
							}
							
							if (rhE instanceof RfHid || rhE instanceof RfHidAccess){
								rhEvaluator = 
										RfTypesResolver.resolveTypeContext((secondOperandScope), 
												rhEvaluator.getLastValueContainer(), 
												secondPrefix, widthCheckContext.getManager(),0,false);
							}
							
							boolean checkPacked = true;
							
							// if it is a dynamic array filled nonstandard with a fix size equal array 
							if (op1IsArray && op2IsArray && 
									(op1Type.hasOnlyFixedSizeDimensions() || !HidUtils.isHid(lhE)) && 
									(op2Type.hasOnlyFixedSizeDimensions() || !HidUtils.isHid(rhE))){
								
								checkPacked = false;
								IELParamValue lhERec = XUtils.getSelectProxy(
										ELUtils.evaluateHidObjectForSize(lhE, lhEvaluator, scope, lhGuardian));

								// -2 marks a size that could not be evaluated; any negative width
								// skips the comparison and the packed width check below runs
								// instead.
								int lhWidth = ELUtils.isEmptyParamValue(lhERec) ? -2 : lhERec.getValue().width();
								IELParamValue rhERec = XUtils.getSelectProxy(
										ELUtils.evaluateHidObjectForSize(rhE, rhEvaluator, secondOperandScope, rhGuardian));
								
								int rhWidth = ELUtils.isEmptyParamValue(rhERec) ? -2 : rhERec.getValue().width();

								if (!DVTNumber.isNegative(lhWidth) && !DVTNumber.isNegative(rhWidth)) {
									// Equal unpacked sizes pass, e.g. [4] against [4]; [4] against
									// [3] gives an ARRAYS error with marker 0, 0.
									if (lhWidth != rhWidth) {
										reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
												operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
												context != null ? context.getWidthCheckText() : "", 0, 0);
										return SDataAbstracts.ILLEGAL;
									}

								} else {
									// An unknown size falls back to checking the element bit
									// widths.
									checkPacked = true;
								}
								
							}
							
							if (checkPacked){
								
								// apply the accesses of the hierarchical references to the evaluators
								HidAccess lhParentAccess = lhE instanceof RfHid ? ((RfHid) lhE).getParentAccess() : null;
								if (lhParentAccess instanceof RfHidAccess){
									((RfTypesResolver) lhEvaluator).applyAccess((RfHidAccess) lhParentAccess);
								} else if (lhE instanceof RfHidAccess){
									((RfTypesResolver) lhEvaluator).applyAccess((RfHidAccess) lhE);
								}
								
								HidAccess rhParentAccess = rhE instanceof RfHid ? ((RfHid) rhE).getParentAccess() : null;
								if (rhParentAccess instanceof RfHidAccess){
									((RfTypesResolver) rhEvaluator).applyAccess((RfHidAccess) rhParentAccess);
								} else if (rhE instanceof RfHidAccess){
									((RfTypesResolver) rhEvaluator).applyAccess((RfHidAccess) rhE);
								}
								
								//if there are logical or bit vector types, we need to check for errors
								ISDataType baseOp1DataType = op1Type.getCachedListBaseElementType();
								ISDataType baseOp2DataType = op2Type.getCachedListBaseElementType();
								
								// Bit widths are compared only when both element types are packed
								// or real; a missing element type turns the check off.
								boolean isLogicBitVectorType = baseOp1DataType == null ? false :
									baseOp1DataType.isPacked() || baseOp1DataType.getType() instanceof RfRealScalarType;
								
								isLogicBitVectorType &= baseOp2DataType == null ? false :
									baseOp2DataType.isPacked() || baseOp2DataType.getType() instanceof RfRealScalarType;
								
								if (isLogicBitVectorType){
								
									DataType operand1DataType = (DataType) op1Type.getCachedListNoUnpackedDimensionDataType();
									DataType operand2DataType = (DataType) op2Type.getCachedListNoUnpackedDimensionDataType();
									
									//since lhs may have an assign pattern or concat value, we need this swap
									DataType firstType = operatorInfo.hasOutputDirection() ? operand2DataType : operand1DataType;
									DataType secondType = operatorInfo.hasOutputDirection() ? operand1DataType : operand2DataType;
									BitVectorContext firstResult = firstType.getBitVectorContext(lhEvaluator, lhGuardian, scope);
									int lhWidth = firstResult != null ? firstResult.getWidth(): -2;
										
									BitVectorContext secondResult = secondType.getBitVectorContext(rhEvaluator, rhGuardian, secondOperandScope);
									int rhWidth = secondResult != null ? secondResult.getWidth(): -2;
									
									// Element bit widths must match, e.g. 8 against 8 passes and 8
									// against 16 gives an ARRAYS error with marker 1, 1; a
									// negative or -2 width skips the check.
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
								
						if (childOp1DataType != null && childOp2DataType != null) {
							boolean hasUndefErrors = false;
							
							// Element four-state mismatch is an error only for associations
							// between a ref field and a field, such as inout port connections, and
							// only when both element types are defined. Marker 5, 5 is used.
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
							
							// Element signedness mismatch applies to every operation kind, with
							// marker 4, 4; both errors are gathered before ILLEGAL is returned.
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
						reportUndefinedOperatorKind(configInfo, isReporting, UndefinedOperatorMessageInfoKind.ARRAYS, 
								operatorInfo, op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
								context != null ? context.getWidthCheckText() : "", 0, 0);
						return SDataAbstracts.ILLEGAL;
					}				
				}
				
				// An array against a modport is checked by matching the array element against the
				// modport. The reported message names the whole operands, and null is returned
				// otherwise.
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
			
			// Interfaces and modports are compared by the interface they come from: virtual
			// modports become their origin and specialized virtual interfaces become their generic
			// element.
			if (!op2AsOp1 && 
					(op1DataTypeCat == SDataTypeCategory.MODPORT || op1DataTypeCat == SDataTypeCategory.INTERFACE) &&
					(op2DataTypeCat == SDataTypeCategory.MODPORT || op2DataTypeCat == SDataTypeCategory.INTERFACE)) {
				IRfNamedElement interface1 = op1Type.getType();
				if (op1DataTypeCat == SDataTypeCategory.MODPORT) {
					// Return values are discarded; the calls are kept only for their effect on the
					// element, such as name resolution.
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
				
				// When the categories differ, the modport side is replaced by its enclosing
				// interface so that interface is compared with interface.
				if (op1DataTypeCat != op2DataTypeCat) {
					if (op1DataTypeCat == SDataTypeCategory.MODPORT) {
						interface1 = ((RfModport)interface1).getEnclosingScope();
					} else {
						interface2 = ((RfModport)interface2).getEnclosingScope();
					}
				}
				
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
					
					IRfNamedElement interface1EnclosedScope = interface1 instanceof RfModport ?
							((RfModport)interface1).getEnclosingScope() : interface1;
					IRfNamedElement interface2EnclosedScope = interface2 instanceof RfModport ?
							((RfModport)interface2).getEnclosingScope() : interface2;
				
					identical = interface1EnclosedScope.getName().equals(interface2EnclosedScope.getName()); 
				} else {
					// local modport
					identical = interface1.equals(interface2);
				}
				
				if (!identical) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				return null; // no error
			}
			
			// Same categories pass here, except unpacked structs and unions, whose types must also
			// be equal.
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
			
			if (op1DataTypeCat == SDataTypeCategory.ASSOCIATIVE_ARRAY && op2DataTypeCat != SDataTypeCategory.ASSOCIATIVE_ARRAY) {
				reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
						op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
						context != null ? context.getWidthCheckText() : "");
				return SDataAbstracts.ILLEGAL;
			}
			
			// A dynamic array accepts new, a queue or a fixed-size unpacked array; null is only a
			// non-standard warning, and anything else is illegal.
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
			
			// In the swapped orientation a dynamic array on the second side is accepted, e.g. a
			// new dynamic array from a queue.
			if (op2DataTypeCat == SDataTypeCategory.DYNAMIC_ARRAY && op2AsOp1) {
				return null; //op2AsOp1 ? new dynamic[] = <queue>; is allowed/supported
			}
			
			// for numeric op1 there are several possibilities: let's see
			if (op1DataTypeCat != SDataTypeCategory.NUMERIC && op1DataTypeCat != SDataTypeCategory.REAL && op1DataTypeCat != SDataTypeCategory.SHORTREAL ||
					op2DataTypeCat != SDataTypeCategory.NULL) {
				// unless op1 is numeric or real and op2 is null
				if (op1DataTypeCat == SDataTypeCategory.NUMERIC && op2DataTypeCat == SDataTypeCategory.STRING) {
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
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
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
				
				// Event op1 accepts only null or numeric here. The second event check below is
				// reached only for those, so it never fires.
				if (op1DataTypeCat == SDataTypeCategory.EVENT &&
						op2DataTypeCat != SDataTypeCategory.NULL &&
						op2DataTypeCat != SDataTypeCategory.NUMERIC) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}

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
				
				if (op1DataTypeCat == SDataTypeCategory.CHANDLE &&
						op2DataTypeCat != SDataTypeCategory.NULL
						) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
	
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
					// Identity against returnOperation marks the return of an empty queue from a
					// string function, which is non-standard.
					if (context != null && context.operation == returnOperation) {
						addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_EMPTY_QUEUE_STRING_RETURN, null);
						return SDataAbstracts.NON_STANDARD;
					} else if (this instanceof Assignment) {

						// The name of the left variable goes into the assignment message; the code
						// assumes an assignment always has a variable element.
						IRfNamedElement lv1 = !operatorInfo.hasOutputDirection() ? 
								SDataUtils.getVariableElement(op1DataType) : SDataUtils.getVariableElement(op2DataType);
								
						addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_EMPTY_QUEUE_STRING_ASSIGNMENT, null, lv1.getName());
						return SDataAbstracts.NON_STANDARD;
					}

				}
				
				
				if ( op1DataTypeCat == SDataTypeCategory.STRING &&
						(op2DataTypeCat == SDataTypeCategory.LITERAL_STRING) && operatorInfo.getOperator() != null) {
					// Only one operator type is reported as non-standard for string against
					// literal string; other operators fall through and pass.
					if (operatorInfo.getOperator().getOperatorType() == 484) {
						addSeverityMessage(configInfo, isReporting, RfSemanticError.getNonStandardSeverity(), operatorInfo,
								RfSemanticError.NON_STANDARD_STRING_OPERATION, null, 
								(op2AsOp1?"first":"second") + " operand",
								op2Type, context != null ? context.getWidthCheckText() : "");
						return SDataAbstracts.NON_STANDARD;
					}
				}
				
				// Besides the cases above, a string accepts only literal strings and null.
				if (op1DataTypeCat == SDataTypeCategory.STRING &&
						op2DataTypeCat != SDataTypeCategory.LITERAL_STRING && op2DataTypeCat != SDataTypeCategory.NULL) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				if ( op1DataTypeCat == SDataTypeCategory.STRUCT_UNPACKED &&
						op2DataTypeCat != SDataTypeCategory.STRUCT_UNPACKED) {
					// An unpacked struct or union also accepts the packed category when
					// getPacked() is 2, provided the underlying type is the same.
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
				
				// An interface accepts null, a generic interface or a modport. A generic interface
				// accepts an interface, a modport or null.
				if (op1DataTypeCat == SDataTypeCategory.INTERFACE &&
						op2DataTypeCat != SDataTypeCategory.NULL &&
						op2DataTypeCat != SDataTypeCategory.GENERIC_INTERFACE && 
						op2DataTypeCat != SDataTypeCategory.MODPORT) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
	
				if (op1DataTypeCat == SDataTypeCategory.GENERIC_INTERFACE &&
						op2DataTypeCat != SDataTypeCategory.INTERFACE && 
						op2DataTypeCat != SDataTypeCategory.MODPORT &&
						op2DataTypeCat != SDataTypeCategory.NULL) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
				
				// A queue accepts a queue, a dynamic array or a fixed-size unpacked array.
				if (op1DataTypeCat == SDataTypeCategory.QUEUE &&
						(op2DataTypeCat != SDataTypeCategory.QUEUE 
						&& op2DataTypeCat != SDataTypeCategory.DYNAMIC_ARRAY
						&& op2DataTypeCat != SDataTypeCategory.FIXED_SIZE_ARRAY_UNPACKED)) {
					reportUndefinedOperatorArgs(configInfo, isReporting, operatorInfo, 
							op1DataType, op1Type, op2DataType, op2Type, op2AsOp1,
							context != null ? context.getWidthCheckText() : "");
					return SDataAbstracts.ILLEGAL;
				}
			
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
				return SDataAbstracts.NON_STANDARD;

			}
			// Category pairs not rejected above are accepted.
			return null; // no error
		}
	}
}
