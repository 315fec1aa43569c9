package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.OperatorInfo;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidImplicitLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

public abstract class SOperation {

    public static final Arithmetic arithmetic = new Arithmetic();
    public static final Modulo modulo = new Modulo();
    public static final Relational relational = new Relational();
    public static final Logical logical = new Logical();

    public static final Reduction reduction = new Reduction();
    public static final Assignment assignment = new Assignment();
    public static final PortConnection portConnection = new PortConnection();
    public static final ArgumentValue argumentValue = new ArgumentValue();
    public static final AssignmentPattern assignmentPattern = new AssignmentPattern();
    public static final AssignmentPatternElement ASSIGNMENT_PATTERN_ELEMENT = new AssignmentPatternElement();

    private static class Assignment extends Equality {
        
        /**
         * Width source for an assignment operand. For a port whose declared data type is itself a
         * concatenation, the concatenation expression is sized instead of the port hid, so the
         * single bit select/concat relaxation applies; every path returns the select proxy of the
         * sized value.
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
						IELParamValue leftValue = ELUtils.evaluateHidObjectForSize(dataTypePortExpression, evaluator1, scope1, guardian);
			            leftValue = XUtils.getSelectProxy(leftValue);
			            return leftValue;
					}
				}
        	}
        	IELParamValue leftValue = ELUtils.evaluateHidObjectForSize(val1, evaluator1, scope1, guardian);
            leftValue = XUtils.getSelectProxy(leftValue);
            return leftValue;
        }
        
        /**
         * Returns SDataAbstracts.ILLEGAL when a width or real/bit-vector mismatch is found
         * (reporting it unless a branch says otherwise), and null whenever the check does not
         * apply or cannot be decided. Every unknown, empty, undefined or range-selected operand
         * leads to null, never to an error.
         */
        protected ISDataType checkWidthMismatch(ConfigInfo configInfo, boolean maxErrorsReached, OperatorInfo info, boolean handledOtherWay,
                ISDataAbstract val1, ISDataAbstract val2, ISDataType type1, ISDataType type2, SContext sContext) {

            // width check is off, no need to proceed
            // for inner exprs we also don't check the width
            if (sContext != null && sContext.getDepth() > 0) {
                return null;
            }
            ELWidthCheckContext wcContext = sContext != null ? sContext.getWidthCheckContext() : null;
            if (wcContext == null) {
                return null;
            }

            HidOperator operator = info.getOperator();

            ListContainer rightOps = operator.getRHValues();
            IHidObject lhsHid = operator.getLHValue();

            // Only single-operand right-hand sides are checked; an empty or multi-element RHS list
            // skips the check.
            IHidObject rightHid = rightOps.size() == 1 ? (IHidObject)rightOps.get(0) : null;
            if (rightHid == null) {
            	return null;
            }

            // The force-rebuild flag selects the exact width strategy; several relaxations below
            // apply only under it.
            boolean exactWidthStrategy = configInfo.isForceRebuild();

            // truncations allowed for bit-select variables and concatenations
            if (exactWidthStrategy) {
            	if (isTruncatableOperand(rightHid)) {
            		return null;
            	}
            }

            // Under the exact strategy with libraries skipped, no width check is done at all.
            if (exactWidthStrategy && configInfo.isSkipLibraries()) {
            	return null;
            }
            // assignment patterns and conditional operators are not checked
            IRfHidOperatorLayer hidRhsAsOperator = (rightHid instanceof IRfHidOperatorLayer) ? (IRfHidOperatorLayer) rightHid
                    : null;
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

            if (operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
                if (val1 instanceof SDataVariable) {
                    IRfNamedElement elem = ((SDataVariable) val1).getVariable();

                    RfField field = elem instanceof RfField ? (RfField)elem : null;

                    if (field != null &&  (field.isTypeParameter() || field.isParameterNoDataType())) {
                    	// can't handle type parameters
                    	return null;
                    }
                    // we don't check assignments for output/inout/ref runtime ports
                    if (elem instanceof RfPort && !((RfPort)elem).isInput()) {
                        return null;
                    }
                }
            }

            // some assignments can't be performed
            if (isTypeUnknown(type1) || isTypeUnknown(type2)) {
            	return null;
            }

            // With output direction the value flows from the right operand into the left one, so
            // target and source are swapped below; maxWidth then always means the target width and
            // minWidth the source width.
            boolean moveBackwards = info.hasOutputDirection();

            // checking to see if we are processing a port
            boolean isPort = (this instanceof PortConnection) || (this instanceof ParameterValue) || (this instanceof ArgumentValue);

            IRfNamedElement portDecl = info.getScope();
            IRfNamedElement portScope = portDecl;
            if (isPort) {
                if (portDecl instanceof IRfInstanceElement) {
                    portScope = (IRfNamedElement) portDecl.getEnclosingScope();
                } else {
                    // For a non-instance port scope the declaration scope is taken from the
                    // enclosing scope of the element the lhs hid names, when it has one.
                    if ((lhsHid instanceof Hid) && (((Hid)lhsHid).getElement() != null)) {
                        portDecl = (IRfNamedElement) ((Hid)lhsHid).getElement().getEnclosingScope();
                    }
                }
            }

            ElementPath elSrc = wcContext.getPath(true);
            ElementPath elTrg = wcContext.getPath(false);
            
            IHidEvaluator evaluator1 = wcContext.getEvaluator(portDecl, isPort);

            // hids on the lhs are evaluated with a types evaluator
            if (lhsHid instanceof RfHid || lhsHid instanceof RfHidAccess) {
            	// On an instance, the design element in the width context is used as the runtime
            	// scope for the types evaluator when one is set.
            	boolean isLhRuntime = (portDecl instanceof RfInstance) && (wcContext.getDesignElement() != null);
            	IRfNamedElement lhRuntime = (isLhRuntime) ? wcContext.getDesignElement() : portDecl;
            	evaluator1 = RfTypesResolver.createTypesEvaluator(lhRuntime, evaluator1.getLastValueContainer(), elSrc, wcContext.getManager(), 0, true);
            }
            IHidEvaluator evaluator2 = wcContext.getEvaluator(portScope, false);
            if (rightHid instanceof RfHid || rightHid instanceof RfHidAccess) {
            	evaluator2 = RfTypesResolver.createTypesEvaluator(portScope, evaluator2.getLastValueContainer(), elTrg, wcContext.getManager(), 0, true);
            }
            
            // we evaluate without range selects here, only the type is needed
            IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.TYPE_MATCHING, portDecl, elSrc, true, wcContext.getManager());
            IELParamValue leftValue = evaluateOperandValue(lhsHid, evaluator1, portDecl, guardian);
            if (ELUtils.isEmptyParamValue(leftValue)) {
                return null;
            }
            DVTNumber num1 = leftValue.getNumber();

            // Range-selected numbers are skipped because only the declared type width is compared
            // here.
            if (DVTNumber.isNullOrUndefined(num1) || (num1 instanceof IDVTRangeSelectable && ((IDVTRangeSelectable)num1).hasRangeSelection())) {
                return null;
            }
            
            guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.TYPE_MATCHING, portScope, elTrg, true, wcContext.getManager());
            IELParamValue rightValue = evaluateOperandValue(rightHid, evaluator2, portScope, guardian);
            
            if (ELUtils.isEmptyParamValue(rightValue)) {
                return null;
            }

            DVTNumber num2 = rightValue.getNumber();
            
            if (DVTNumber.isNullOrUndefined(num2) || (num2 instanceof IDVTRangeSelectable && ((IDVTRangeSelectable)num2).hasRangeSelection())) {
                return null;
            }

            IHidObject lhs = moveBackwards ? rightHid : lhsHid;
            IHidObject rhs = moveBackwards ? lhsHid : rightHid;

            int numWidth2 = num2.getWidth();
            int numWidth1 = num1.getWidth();

            // Example: for "a = b" with a 8 bits and b 16 bits and no output direction, maxWidth
            // is 8 and minWidth is 16, giving a truncation; with output direction they swap.
            int maxWidth = moveBackwards ? numWidth2 : numWidth1;
            int minWidth = moveBackwards ? numWidth1 : numWidth2;

            // Negative widths mark widths that could not be determined, so no verdict is given.
            if (DVTNumber.isNegative(maxWidth) || DVTNumber.isNegative(minWidth)) {
                return null;
            }

            // When types must match exactly, any difference in number class is a mismatch, and bit
            // vectors must also have equal widths; the error is reported only when
            // handledOtherWay, but ILLEGAL is returned in both cases.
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
                        reportError(configInfo, maxErrorsReached, info, "ILLEGAL_ASSIGNMENT: Illegal assignment" +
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

		    // An implicit signal on the right only counts when the direction is not reversed.
		    boolean rhsImplicitSignal = moveBackwards ? false : (rightHid instanceof IRfHidImplicitLayer) && ((IRfHidImplicitLayer)rightHid).isImplicitSignal();
		    
			boolean realNum1 = lhsNum instanceof VlogAbstractRealNumber;
			boolean realNum2 = rhsNum instanceof VlogAbstractRealNumber;
		    // Under the exact strategy an implicit RHS whose type is narrower than the target, or
		    // whose actual value fits in the target width, is accepted. Example: target 4 bits,
		    // literal type 32 bits, value 5 needs 3 bits, so no error.
		    if (exactWidthStrategy && rhsImplicitSignal && !realNum1) {
            	if (maxWidth >= minWidth) {
            		return null;
            	}
                IELParamValue rhsParamValue = ELUtils.evaluateHidObject(rightHid, evaluator2, BitVectorContext.forElement(portScope, false), guardian);
                rhsParamValue = XUtils.getSelectProxy(rhsParamValue);
    			if (!ELUtils.isEmptyParamValue(rhsParamValue) && maxWidth >= ELUtils.getBitWidth(rhsParamValue.getIntegerValue())) {
                	return null;
	            }
            }
		    
            // no check for XVM bit vector typedef targets wider than the source
            if (exactWidthStrategy && (maxWidth > minWidth) && RfXvmFactory.isXVMBitVectorTypedef(type1)) {
                return null;
            }

		    boolean errorFlag = false;
                    
            // Real target from a bit vector: an error only when both the source type width and the
            // actual bit length of an implicit value exceed the mantissa width of the real type.
            // Example: a 60-bit source into real (53) errors unless its value fits in 53 bits.
            if (realNum1 && (rhsNum instanceof VlogBitVector)) {
               	String typeName = typeNameOf(type1);
               	int typeWidth = realTypeWidth(typeName);	
            	if (minWidth > typeWidth && widthOfImplicit(rightHid, minWidth, evaluator2, portScope, guardian) > typeWidth) {
            		errorFlag = true;
            	}
            } else if ((lhsNum instanceof VlogBitVector) && realNum2) {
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

		    // Real to real: this branch returns null when neither this test nor an earlier one
		    // flagged an error, so reals never reach the truncation/padding report below.
		    if (realNum1 && realNum2) { 
		    	boolean rangeCheck = rhs instanceof RfHidImplicit;
		    	// verify range
		    	boolean inError = isNarrowerReal((VlogAbstractRealNumber)lhsNum, (VlogAbstractRealNumber)rhsNum, rangeCheck);
		    	errorFlag =  inError || errorFlag;
		    	if (!errorFlag) {
		    		return null;
		    	}
            }
		    
            if (errorFlag) {
            	// Implicit operands are named from the hid itself rather than from the data value.
            	String var1 = SDataUtils.getVariableName(lhs instanceof HidImplicit ? null : val1, lhs);
                String var2 = SDataUtils.getVariableName(rhs instanceof HidImplicit ? null : val2, rhs);
                String type1Str = realNum1 ?  typeNameOf(type1) : String.valueOf(maxWidth) + "-bit";
                String type2Str = realNum2 ? typeNameOf(type2) : String.valueOf(minWidth) + "-bit";

                String message2 = getRoundingMessage(operator);

                reportWidthMismatch(configInfo, maxErrorsReached, info, message2, type1Str, type2Str, var1, var2, wcContext.describePaths());
                return SDataAbstracts.ILLEGAL;
            } else { // no type mismatch
		    	 if (realNum1 && (rhsNum instanceof VlogBitVector)) {
	            	// no need to complain if from real type to bit vector implied conversion takes place 
	            	return null;
            	}
            }
		    
            String message2 = null;
            
            boolean isTruncation =  (maxWidth < minWidth);
            boolean isPadding =     (maxWidth > minWidth);

            if (isTruncation) {
            	message2 = getTruncationMessage(operator);
            } else if (isPadding) {
            	message2 = getPaddingMessage(operator);
            }

            // Equal widths yield no message, hence no error.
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
         * For implicit hids the width is the bit length of the evaluated value, with zero counted
         * as one bit; otherwise, or when evaluation gives nothing, the declared minWidth is kept.
         */
        private int widthOfImplicit(IHidObject hidObject, int minWidth, IHidEvaluator evaluator2, IRfNamedElement portScope, IHidEvaluationGuardian guardian) {
			int width = minWidth; 
        	if (hidObject.getHidKind() == IHidObject.HidKind.IMPLICIT) {  
                IELParamValue paramValue = ELUtils.evaluateHidObject(hidObject, evaluator2, BitVectorContext.forElement(portScope, false), guardian);
                paramValue = XUtils.getSelectProxy(paramValue);
    			if (!ELUtils.isEmptyParamValue(paramValue)) {
    				BigInteger value = paramValue.getIntegerValue();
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
			
			String typeName =  elem.getName();
			return typeName;
		}
		
		/**
		 * Names starting with "real" include realtime; unknown or null names return
		 * Integer.MAX_VALUE so that no bit vector is considered too wide for them.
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
		 * With checkRange, a narrower target is an error only when the source value changes on
		 * conversion; without it, any narrower real target is an error.
		 */
		private boolean isNarrowerReal(VlogAbstractRealNumber realLhs, VlogAbstractRealNumber realRhs, boolean checkRange) {
			if (checkRange) {
				// for implicit operands the narrower width is only an error when the value differs after conversion
				if ((realLhs.getWidth() < realRhs.getWidth()) && (realRhs.getOriginalValue() != realRhs.getConvertedValue())) {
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
		
		protected static boolean isBasedLiteral(HidImplicit hidImplicit) {
    		// A quote after the first character marks a sized based literal such as 8'hff; a
    		// leading quote does not count.
    		if (hidImplicit.getName().indexOf('\'') > 0) {
   				return true;
   			}
   			return false;
    	}

		/**
		 * Concatenations are never truncatable; selects take the answer from the operand being
		 * selected; any other operator result may be truncated. Non-operator hids are not
		 * truncatable.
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
        
        protected String describeElementRole(IRfNamedElement elem) {

            IRfNamedElement elem1 = elem;
            // The second condition is always true once the instanceof test holds.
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
        
        @Override
        protected String getMessageTemplate(UndefinedOperatorMessageInfoKind kind) {
            switch (kind) {
                case PACKED_UNPACKED: return "ILLEGAL_ASSIGNMENT: Illegal assignment" +
                        " to type ''{0}'' from type ''{1}'' (cannot assign a{2,choice,0# packed|1#n unpacked}" +
                        " type to a{2,choice,0#n unpacked|1# packed} type)";
                case INCOMPATIBLE_ARRAYS: return "ILLEGAL_ASSIGNMENT: Illegal assignment" +
                    " to type ''{0}'' from type ''{1}'' (arrays have incompatible {2,choice,0#dimensions" +
                        "|1#packed dimensions|2#unpacked dimensions" +
                        "|3#element types|4#element type signing" +
                        "|5#2-state/4-state element types})";
                case CLASS_TYPES: return "ILLEGAL_ASSIGNMENT: Illegal assignment" +
                		" to type ''{0}'' from type ''{1}'' (class types are not assignment compatible)";
                default: return "ILLEGAL_ASSIGNMENT: Illegal assignment" + " to type ''{0}'' from type ''{1}''";
            }
        }

        protected void reportWidthMismatch(ConfigInfo configInfo, boolean maxErrorsReached, OperatorInfo info, String messageStr, String str1, String str2, String var1, String var2,
        		String pathsDescription) {
			Object[] args = new Object[] { str1, str2, var1, var2 };
        	addMessage(configInfo, maxErrorsReached, info, messageStr, createElementPathMap(pathsDescription), args);
		}

        @Override
        protected void reportUndefinedOperatorKind(ConfigInfo configInfo, boolean maxErrorsReached, UndefinedOperatorMessageInfoKind kind, OperatorInfo info, ISDataAbstract val1,
                ISDataType type1, ISDataAbstract val2, ISDataType type2, boolean reversed, String path, int roleIdx1, int roleIdx2) {
            // When reversed the operand types are swapped so that {0} is always the assignment
            // target, and the role index is taken from the other side too.
            ISDataType type11 = reversed ? type2 : type1;
            ISDataType type22 = reversed ? type1 : type2;
            String messageASS = getMessageTemplate(kind);
            int role = reversed ? roleIdx1 : roleIdx2;
            reportError(configInfo, maxErrorsReached, info, messageASS, createElementPathMap(path),
                    type11.getName(configInfo.isWidthCheckActive()), type22.getName(configInfo.isWidthCheckActive()), role);
        }

        @Override
        protected void reportUndefinedOperator(ConfigInfo configInfo, boolean maxErrorsReached, OperatorInfo info, ISDataAbstract val1, ISDataType type1a,
				ISDataAbstract val2, ISDataType type2a, boolean reversed, String where) {
            ISDataType type11 = reversed ? type2a : type1a;
            ISDataType type22 = reversed ? type1a : type2a;
        	String messageASS = getMessageTemplate(UndefinedOperatorMessageInfoKind.NO_EXTRA_INFO);
        	reportError(configInfo, maxErrorsReached, info, messageASS, createElementPathMap(where), 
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

		@Override
        public ISDataAbstract evaluate(ConfigInfo configInfo, boolean maxErrorsReached, OperatorInfo info,
                                       List<ISDataAbstract> operands, SContext sContext) {
            // A null type means no error was found, and the first operand stands for the anonymous
            // temporary variable; a non-null type is still replaced by the lhs when the lhs alone
            // yields no type and the operator checks the lhs.
            ISDataType type = evaluateType(configInfo, maxErrorsReached, info, operands, sContext);
            if (type == null) {
                // we return the first operand anyway, as the type for the anonymous tmp var
                return operands.get(0);
            } else {
                // check the type of the lhs unless the operator ignores the assignment lhs side
				if (!info.ignoreAssignmentLHSide() && operands.size() == 2
						&& SOperation.typeOfOperands(configInfo, true, info,
							Collections.singletonList(operands.get(0))) == null) {
					return operands.get(0);
				}
                return type;
            }
        }
    }
}
