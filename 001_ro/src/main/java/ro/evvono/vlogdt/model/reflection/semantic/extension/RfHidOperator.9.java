package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.XBitVectorContext;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScalarType;

public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {
	
	/**
	 * Cast expression: lhValue is the cast type and the single right-hand value is the operand.
	 */
	private IELParamValue evaluateCast(IHidEvaluator evaluator, BitVectorContext ctx, IHidEvaluationGuardian guardian) {
		// A cast takes exactly one operand; any other count cannot be evaluated.
		if(rhValues.size()!=1) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		
		IRfNamedElement location = (ctx!=null)? ctx.getElement(): null;

		if(lhValue instanceof Hid) {
		
			Hid castHid =  (Hid)lhValue;
			
			// In the interpreter, a cast to a class leaves the operand value unchanged and
			// evaluates it with no context.
			if(evaluator.isInterpreter() && castHid.getElement() instanceof RfClass) { // cast is request in interpreter
				IELParamValue retValue = XUtils.toValue(evaluateRHValue(evaluator, null, guardian));
				return retValue;
			}
			
			// The cast type is taken from the guardian cache first and only resolved when the
			// cache has nothing for it.
			IELParamValue value = XUtils.toValue(guardian.getFromCache(castHid));
			if(value==null) { 
				value = XUtils.toValue(ELUtils.resolveHid(castHid, evaluator, BitVectorContext.of(location, true), guardian));
			} 
            
			
			BitVectorContext castCtx = null;
			// For a type qualifier or a type value, the cast context is a holder built from the
			// type and the operand, unsigned and exact.
			if(castHid.hasQualifier(HidQualifierCache.TYPE_QUALIFIER)) {
				castCtx = XValueHolderFactory.createHolder(value, rhValues.get(0), location, guardian.getFactory());
				castCtx.setSigned(false);
				castCtx.setExact(true);
			} else {
				if (value instanceof ELParamValues.ParamValueType) {
					castCtx = XValueHolderFactory.createHolder(value, rhValues.get(0), location, guardian.getFactory());
					castCtx.setSigned(false);
					castCtx.setExact(true);
				} else {
					boolean bs = false;
					if(ELUtils.isUndefined(value)) {
						guardian.logError("Fail to evaluate cast");
						return IELParamValue.UNDEFINED;
					}

					// Otherwise the cast value only gives the width: size 8 gives a vector [7:0]
					// in cast mode, signed and exact.
					castCtx = BitVectorContext.forNumber(VlogBitVector.create(bs, (value.getNumber().getSize()-1), 
							0, null, true).withMode(VlogBitVector.CAST_MODE), location);
					castCtx.setSigned(true);
					castCtx.setExact(true);
				}
			}
			
			IELParamValue result = XUtils.toValue(evaluateRHValue(evaluator, castCtx, guardian));
			// Undefined operands are logged and give UNDEFINED instead of throwing.
			if(ELUtils.isUndefined(result)) {
				guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
				return IELParamValue.UNDEFINED;
			}
			
			if(castCtx instanceof XBitVectorContext) {
				return ctx!=null ? ctx.fitValue(result) : result;
			}
			
			DVTNumber  castWidth = null;
			boolean isArrayVar = (castCtx instanceof XBitVectorContext) && (((XBitVectorContext)castCtx).getValue() instanceof XArrayValueHolder);
			if(isArrayVar || castCtx.getBitValue() instanceof DVTUnpackedArray || castCtx.getBitValue() instanceof DVTUnpackedStruct) {
				// casting to an array or struct variable
				castWidth = result.getNumber();
			} else if (result instanceof XArrayValueHolder ) {
                // casting a bit-stream to a simple variable
				castWidth = ((XArrayValueHolder) result).getNumber();
				// A bit-stream operand must have exactly the width of the cast target; any other
				// width makes the cast undefined.
				if ( castCtx.getWidth() != castWidth.getWidth() ) {
					castWidth = DVTNumber.UNDEFINED; // undefined !
            		guardian.logError("Fail to evaluate bit-stream casting");					
				}	
			} else if (result instanceof XValueHolder) {
				// value holders are returned as they are
				return result;
			} else {
				castWidth = result.getNumber(); 
			}
			
			if(DVTNumber.isUndefined(castWidth)){
				guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
				return IELParamValue.UNDEFINED;
			}
			
			return ELParamValues.ParamValueNumber.of(ctx!=null ? ctx.fitNumber(castWidth) : castWidth);
		}
		
		
		// signed or unsigned cast
		if (lhValue instanceof IHidImplicit) {
			IHidImplicit implicit = (IHidImplicit)lhValue;
			
			// The signed and unsigned casts ignore case in the name and evaluate the operand in an
			// unsigned context before converting its sign.
			boolean isUnsigned = "unsigned".equalsIgnoreCase(implicit.getName());
			boolean isSigned = "signed".equalsIgnoreCase(implicit.getName());
			
			if (isUnsigned || isSigned) {
				ELParamValueScope param = evaluateRHValue(evaluator, BitVectorContext.of(location, true), guardian);
				if(ELUtils.isScopeError(param)) {
					guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
					return IELParamValue.UNDEFINED;
				}
				DVTNumber castWidth = param.getValue();
				
				if(DVTNumber.isUndefined(castWidth)){
					guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
					return IELParamValue.UNDEFINED;
				}
				DVTNumber result = isSigned ? DVTNumber.toSigned(castWidth) : DVTNumber.toUnsigned(castWidth);

				return ELParamValues.ParamValueNumber.of(ctx!=null ? ctx.fitNumber(result) : result);
			}
			
			// cast to a scalar type
			RfScalarType scaType = RfProject.getScalarType(implicit.getName());
			if(scaType!=null) {
				BitVectorContext scaTypeCtx = scaType.getBitVectorContext(evaluator,
						ELUtils.createGuardian(ELConstants.EvalExceptionZone.RANGE, null, null, false, evaluator.getManager()), 
						location);
				
				if(scaTypeCtx!=null) {
					scaTypeCtx.setExact(true);
					IELParamValue castData= XUtils.toValue(evaluateRHValue(evaluator, scaTypeCtx, guardian));
					if(ELUtils.isUndefined(castData)) {
						guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
						return IELParamValue.UNDEFINED;
					}
					
					DVTNumber castWidth;
					// check array size
					if(castData instanceof XArrayValueHolder ) {
						castWidth = ((XArrayValueHolder) castData).getNumber();
						// An array operand must have the same width as the scalar type, or the
						// cast fails.
						if ( scaTypeCtx.getWidth() != castWidth.getWidth() ) {
							castWidth = DVTNumber.UNDEFINED; // undefined !
		            		guardian.logError("Fail to evaluate cast because operands size differs");					
						}	
					} else {
						castWidth = castData.getNumber(); 
					}
					
					
					if(DVTNumber.isUndefined(castWidth)){
						guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
						return IELParamValue.UNDEFINED;
					}
					
					return ELParamValues.ParamValueNumber.of(ctx!=null ? ctx.fitNumber(castWidth) : castWidth);
				}
				
			}
		}
		

		// Fallback for any other left side: it is resolved like the cast type above, and its size
		// gives a signed [size-1:0] context for the operand.
		ELParamValueScope lhParam = guardian.getFromCache(lhValue);
		if(lhParam==null) {
			lhParam = ELUtils.resolveHid(lhValue, evaluator, BitVectorContext.of(location, false), guardian);
		}
		
		// A left side that cannot be resolved makes the whole cast expression unknown, not just
		// undefined.
		if(ELUtils.isScopeError(lhParam)) {
			throw new UnknownHidObjectEvaluationException(this);
		}
			
		DVTNumber castWidth;
		
		BitVectorContext castCtx = BitVectorContext.forNumber(VlogBitVector.create(false, 
				(lhParam.getValue().getSize()-1), 
				0, null, true), 
				location);
		castCtx.setSigned(true);
		
		
		ELParamValueScope castData = evaluateRHValue(evaluator, castCtx, guardian);
		if(ELUtils.isScopeError(castData)) {
			guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
			return IELParamValue.UNDEFINED;
		}
		castWidth = castData.getValue();
		
		
		if(DVTNumber.isUndefined(castWidth)){
			guardian.logError("Fail to evaluate cast operand '" + rhValues.get(0) + "'");
			return IELParamValue.UNDEFINED;
		}
		
		return ELParamValues.ParamValueNumber.of(ctx!=null ? ctx.fitNumber(castWidth) : castWidth);
		
	}
	
	/**
	 * Concatenation. The last operand in list has the MSBs.
	 * The concatenation value gets the sign if one of the operands is signed.
	 */
	private IELParamValue evaluateConcatenation(IHidEvaluator evaluator, BitVectorContext ctx, 
			IHidEvaluationGuardian guardian, ListContainer<IHidObject> unevaluatedRhValues) {
		 
		int resLen = 0;		
		boolean hasSomeUnknowns = false;
		boolean allOperandsAreSigned = (ctx!=null && ctx.isSigned());
		VlogBitVector tmpValue;		
		DVTNumber opValue;
		VlogBitVector res;
		
		ELParamValueScope vcParam;
		
		
		BitVectorContext opCtx = null;
		// Operands get the signed outer context only when it is signed; otherwise each one is
		// evaluated in a plain unsigned context.
		if((!allOperandsAreSigned) || ctx==null) {
			opCtx = null;
		} else {
			opCtx = BitVectorContext.forNumber(ctx.getBitValue(), ctx.getElement());
		}
		IRfNamedElement location = (ctx!=null)? ctx.getElement(): null;
		
		
		List<VlogBitVector> orderedOps = new ArrayList<VlogBitVector>();
		// Walks the list backwards so that orderedOps starts with the MSB operand, which the
		// placement loop puts at the top bit.
		for(int i=unevaluatedRhValues.size()-1; i>=0; i--) { // the last operand is the MSBs
			vcParam = evaluateOperand(unevaluatedRhValues.get(i), evaluator, 
					(opCtx==null) ? BitVectorContext.of(location, false) : opCtx, guardian);								
			if (ELUtils.isScopeError(vcParam) || DVTNumber.isUndefined(vcParam.getValue()))  {
				guardian.logError("Fail to evaluate concatenation operand '" + unevaluatedRhValues.get(i) + "'");
				return IELParamValue.UNDEFINED;
			}
			
			opValue = vcParam.getValue();
			
			if(! (opValue instanceof VlogBitVector)) { // it is not a time, string, null expression
				throw new UnknownHidObjectEvaluationException(this);
			}
			
			// Empty operands add no bits, do not affect the sign and are skipped.
			if(opValue == VlogBitVector.EMPTY) {
				continue;
			}

			// A special value ends the evaluation and becomes the result of the whole
			// concatenation.
			if (opValue.isSpecialValue()) {
				return ELParamValues.ParamValueNumber.of(opValue);
			}
			
			// The concatenation value is signed even if one operand is signed
			if( !allOperandsAreSigned && DVTNumber.hasSign(opValue) && !HidUtils.isHidImplicit(unevaluatedRhValues.get(i))) {
				allOperandsAreSigned = true;				
			}
			
			// parameter values are left out when the result is signed
			if (((VlogBitVector)opValue).isFromParameter() && ( allOperandsAreSigned || (opCtx!=null && opCtx.isSigned()))) {
				continue;
			}
			
			if(!hasSomeUnknowns && opValue.hasUnknownBits()) {
				hasSomeUnknowns = true;
			}
			
			orderedOps.add((VlogBitVector) opValue);
			resLen+=opValue.getWidth();						
		}
		
		
		// When every operand was skipped (empty or parameter values), a signed result is the empty
		// signed vector; an unsigned one cannot be evaluated.
		if(resLen==0) {
			if(allOperandsAreSigned) {
				return ELParamValues.ParamValueNumber.of(VlogBitVector.EMPTY_SIGNED);
			}
			throw new UnknownHidObjectEvaluationException(this);
		}
		
		
		int[] dims = null;
		// Dimensions are only passed for a signed result; for 7 bits dims is {0, 6}.
		if(allOperandsAreSigned) {
			dims = new int[2];
			dims[1] = resLen-1;
			
		}
		
		tmpValue =  VlogBitVector.createWithFlags(false, resLen-1, 0, dims, hasSomeUnknowns, allOperandsAreSigned);
		int pos = tmpValue.getWidth()-1;
		// place the operands from the MSB down
		for(VlogBitVector op: orderedOps) {
			// Each operand fills bits [pos-width+1, pos]; e.g. widths 4 then 3 give resLen 7, the
			// first at [6:3], the next at [2:0].
			tmpValue = tmpValue.replaceRange(pos-op.getWidth()+1, pos, op, 0, 0, true);
			pos-=op.getWidth();
		}
		res = tmpValue;
		
		return ctx != null? ctx.fitValue(ELParamValues.ParamValueNumber.of(res)) : ELParamValues.ParamValueNumber.of(res);
	}

	/**
	 * Split the <code>value</code> into chunks
	 */
	private DVTNumber splitIntoChunks(DVTNumber value, int chunkSize) {
		
		// The value must be range-selectable; the cast throws ClassCastException for any other
		// number type.
		IDVTRangeSelectable rangeAccessValue = (IDVTRangeSelectable)value;
		
		// Only the shared ZERO instance comes back as it is; a zero built elsewhere is still
		// split.
		if(value == VlogBitVector.ZERO) {
			return VlogBitVector.ZERO;
		}
		
		DVTNumber res = null;
		DVTNumber chunk = null;
		int[] dim = rangeAccessValue.getDimensions();
		
		// Chunks are selected from bit 0 upward and the last one is cut at dim[0]; with dim[0]=9
		// and chunk size 4 they are [3:0], [7:4] and [9:8].
		for(int pos=0; pos<=dim[0]; pos+= chunkSize) {
			int end = (pos+chunkSize-1);
			end = end > dim[0] ? dim[0] : end;
			chunk = rangeAccessValue.select( new XComputedSelect(null, 
					ELParamValues.ParamValueNumber.of(VlogBitVector.fromInt(end)), 
					ELParamValues.ParamValueNumber.of(VlogBitVector.fromInt(pos))), false, LanguageKind.VLOG);			
			
			if(value instanceof VlogBitVector) {
				if(res==null) {
					res = chunk;
				} else {
					// For vectors each new chunk is shifted in below the earlier ones, so the
					// chunk from bit 0 ends up at the top of the result.
					res = DVTNumber.combine(DVTNumber.shiftLeft(res, chunk.getWidth(), res.getWidth()+chunk.getWidth()), 
							chunk);
				}
			} else if (value instanceof DVTUnpackedArray) {
				if(res==null) {
					// For unpacked arrays the first chunk starts the array and each further chunk
					// is appended as an element.
					res =  new DVTUnpackedArray(chunkSize-1, 0, chunk, new DVTNumber[]{chunk});
				} else {
					res = DVTNumber.appendElement(res, chunk, null);
				}
			} else {
				// Any other value type is returned unsplit.
				return value;
			}
		}	
		return res;
	}
	
	/**
	 * Computes the slice size given by the second operand: 1 when there is none, 8 for 'byte'.
	 */
	private int resolveOperandWidth(IHidEvaluator evaluator, 
			IHidEvaluationGuardian guardian, 
			IRfNamedElement ownerunevaluatedOps, 
			ListContainer<IHidObject> unevaluatedOps) {
		
		// With only one operand there is no slice size given, so the width is 1.
		if (unevaluatedOps.size() == 1) {
			return 1;
		}
		
		IHidObject rhExpr = unevaluatedOps.get(1);
		IELParamValue value;
		
		// The byte keyword is checked before evaluation and gives 8 directly.
		if (rhExpr instanceof RfHidImplicit && "byte".equals(((RfHidImplicit) rhExpr).getName())) {
			return 8;
		}
		
		value = XUtils.toValue(evaluateOperand(rhExpr, evaluator, 
				BitVectorContext.of(ownerunevaluatedOps, false), guardian));
		
		// A second operand that evaluates to null cannot give a width and is reported against that
		// operand.
		if(value ==  null ) {
			throw new UnknownHidObjectEvaluationException(rhExpr);
		}
	
		return value.getIntValue();		
	}
	
	
	/**
	 * Based on the current operator do the calculation 
	 */
	private DVTNumber evaluateOperation(BitVectorContext ctx, BitVectorContext lhCtx, IELParamValue lhValue, IELParamValue rhValue,
			IHidEvaluationGuardian guardian) {
	
		if(lhValue==null) {
			guardian.logError("Fail to evaluate expression (left operand is null)");
			return DVTNumber.UNDEFINED;
		}
		DVTNumber lhNum = getNumber(lhValue);
		if(DVTNumber.isUndefined(lhNum)) {
			guardian.logError("Fail to evaluate expression (left operand is UNDEFINED)");
			return DVTNumber.UNDEFINED;
		}
		
		if(hasRHValues() && rhValue==null) {
			guardian.logError("Fail to evaluate expression (right operand is null)");
			return DVTNumber.UNDEFINED;
		}
		
		// With no right-hand values rhNum may be undefined, and that is only an error when a right
		// operand is expected.
		DVTNumber rhNum = getNumber(rhValue);
		if(hasRHValues() && DVTNumber.isUndefined(rhNum)) {
			guardian.logError("Fail to evaluate expression (right operand is UNDEFINED)");
			return DVTNumber.UNDEFINED;
		}
		
		int rhWidth = DVTNumber.isUndefined(rhNum)?0: rhNum.getWidth();
		// The result width is the widest of the left context, the left operand and the right
		// operand; a missing right operand counts as 0 bits.
		int maxNumSize = Math.max(lhCtx.getWidth(), Math.max(lhNum.getWidth(), rhWidth));
		
		DVTNumber result = DVTNumber.UNDEFINED;
		
		
		switch(operatorType) {
		
			case 461:
				result = DVTNumber.multiply(lhNum, rhNum, maxNumSize);
				break;
				
			case 462:
				result = DVTNumber.divide(lhNum, rhNum, maxNumSize);
				break;
				
			case 463:
				result = DVTNumber.modulo(lhNum, rhNum, maxNumSize);
				break;
	
			case 464:
				// In unary form the operand is added to a zero of its own kind, so the result
				// still goes through add with maxNumSize.
				result = operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						DVTNumber.add(lhNum, lhNum.adapt(VlogBitVector.ZERO, false), maxNumSize) : DVTNumber.add(lhNum, rhNum, maxNumSize);
				break;
				
			case 465:
				result = DVTNumber.sum(lhNum, lhNum.adapt(VlogBitVector.ONE, false));
				break;

	    	case 466:
	    	{
	    		IRfNamedElement lhElem = lhValue.getElement();
	    		if(ctx != null) {
	    			if((lhElem instanceof RfField) && ((RfField)lhElem).isParameter()) {
	    				// An unsigned zero parameter on the left of a binary subtraction, with a
	    				// 1-bit unsigned target, makes the target signed so that the result is
	    				// fitted as a signed value.
	    				if(lhNum instanceof VlogBitVector && BigInteger.ZERO.equals(lhNum.toBigInteger()) && !lhNum.isSigned()) {
	    					DVTNumber number = ctx.getBitValue();	    					
	    					if(number instanceof VlogBitVector && number.getWidth()==1 && (!number.isSigned())) {
	    						ctx = BitVectorContext.forNumber(VlogBitVector.withSign((VlogBitVector)number, true), ctx.getElement());
	    					}
	    				}
	    			}
	    		}
	    		
				// Unary form: reals are negated directly, anything else is computed as zero minus
				// the operand.
				result = operatorKind== IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						(lhNum instanceof VlogAbstractRealNumber ? VlogAbstractRealNumber.negate((VlogAbstractRealNumber)lhNum) :
							DVTNumber.subtract(lhNum.adapt(VlogBitVector.ZERO, false), lhNum, maxNumSize)) : DVTNumber.subtract(lhNum, rhNum, maxNumSize);
				break;
	    	}
				
			case 467:
				result = DVTNumber.difference(lhNum, lhNum.adapt(VlogBitVector.ONE, false));
				break;
	
			case 470:
				result = operatorKind== IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						DVTNumber.reductionAnd(lhNum) : DVTNumber.and(lhNum, rhNum, maxNumSize);
				break;
			case 471:
				result = DVTNumber.reductionNand(lhNum);
				break;

			case 472:
				result = operatorKind== IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						DVTNumber.reductionOr(lhNum) : DVTNumber.or(lhNum, rhNum, maxNumSize);
				break;
			case 473:
				result = DVTNumber.reductionNor(lhNum);
				break;

	        case 474:
				result = operatorKind== IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						DVTNumber.reductionXor(lhNum) : DVTNumber.xor(lhNum, rhNum, maxNumSize);
				break;

	        case 475:
				result = operatorKind== IHidOperatorConstants.OperatorKind.UNARY_OPERATOR ? 
						DVTNumber.reductionXnor(lhNum) : DVTNumber.xnor(lhNum, rhNum, maxNumSize);
				break;

	    	case 477:
	    	    result = DVTNumber.bitwiseNot(lhNum);
	    		break;
	    	case 478:
	    	    result = DVTNumber.logicalNot(lhNum); 
	    		
	    		// When logicalNot gives null, the result is 1 only for an operand equal to zero
	    		// and 0 otherwise.
	    		if(result==null) {
	    			result = VlogBitVector.ZERO.equals(lhNum) ? VlogBitVector.ONE :  VlogBitVector.ZERO;
	    		}
	    		break;
				
	    	// compareUnknown returns null when both operands are known; only then is the ordered
	    	// comparison turned into 1 or 0.
	    	case 485:
				result = DVTNumber.compareUnknown(lhNum, rhNum);
				 if (result == null) { result = DVTNumber.isLessThan(lhNum, rhNum)? VlogBitVector.ONE : VlogBitVector.ZERO; }
				break;
	    	case 486:
	    		result = DVTNumber.compareUnknown(lhNum, rhNum);
	    		 if (result == null) { result = DVTNumber.isGreaterThan(lhNum, rhNum)? VlogBitVector.ONE : VlogBitVector.ZERO; }
				break;
	    	case 487:
	    		result = DVTNumber.compareUnknown(lhNum, rhNum);
	    		if (result == null) {  result =  DVTNumber.isLessOrEqual(lhNum, rhNum) ? VlogBitVector.ONE : VlogBitVector.ZERO; }
				break;
	    	case 488:
	    		result = DVTNumber.compareUnknown(lhNum, rhNum);
	    		if (result == null) {  result =  DVTNumber.isGreaterOrEqual(lhNum, rhNum) ? VlogBitVector.ONE : VlogBitVector.ZERO; }
				break;

			case 501:
			case 502:
				result = DVTNumber.equalTo(lhNum, rhNum);
				break;
				
			case 503:
			case 504:
				result = DVTNumber.equalTo(lhNum, rhNum);
				// negate the equality unless it could not be decided
				if (!result.isIndeterminate()) { result = DVTNumber.isEqualValue(result, VlogBitVector.ONE) ? VlogBitVector.ZERO : VlogBitVector.ONE; }
				
				break;
			// These cases size the result to the left operand's width instead of maxNumSize,
			// except the multiply case, which still uses maxNumSize.
			case 508:
				result = DVTNumber.add(lhNum, rhNum, lhNum.getWidth());
				break;
			case 509:
				result = DVTNumber.subtract(lhNum, rhNum, lhNum.getWidth());
				break;
			case 510:
				result = DVTNumber.multiply(lhNum, rhNum, maxNumSize);
				break;
			case 511:
				result = DVTNumber.divide(lhNum, rhNum, lhNum.getWidth());
				break;
			case 512:
				result = DVTNumber.modulo(lhNum, rhNum, lhNum.getWidth());
				break;
			case 513:
				result = DVTNumber.and(lhNum, rhNum, lhNum.getWidth());
				break;
			case 514:
				result = DVTNumber.or(lhNum, rhNum, lhNum.getWidth());
				break;
			case 515:
				result = DVTNumber.xor(lhNum, rhNum, lhNum.getWidth());
				break;
	    	
			default:
				// Condition operators pass the left value through unchanged.
				if (operatorType == IHidOperatorConstants.OperatorType.IF_CONDITION.id
						|| operatorType == IHidOperatorConstants.OperatorType.CASE_CONDITION.id
						|| operatorType == IHidOperatorConstants.OperatorType.WHILE_CONDITION.id
						|| operatorType == IHidOperatorConstants.OperatorType.FOREACH_CONDITION.id) {
					result = lhNum;
					break;
				}
				if (operatorType == IHidOperatorConstants.OperatorType.CASE_ITEM_CONDITION.id) {
					if (operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
						result = lhNum;
					}
					
					if (operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) { 
						// an unknown operand gives an unknown match
						if (lhNum.isUnknown() || rhNum.isUnknown()) {
					    	result = VlogBitVector.UNKNOWN;
						} else {
							result = DVTNumber.isEqualValue(lhNum, rhNum) ? VlogBitVector.ONE : VlogBitVector.ZERO;
						}
						
					}
					break;
				}
				// Any other operator type cannot be evaluated here.
				throw new UnknownHidObjectEvaluationException(this);
    	
    	}
		
		// The result is fitted to the outer context when there is one, so it comes back at the
		// caller's width.
		return ctx != null? ctx.fitNumber(result) : result;
	}
}
