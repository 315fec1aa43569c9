package ro.evvono.vlogdt.model.reflection.semantic.extension;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.SkippedHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.XArrayAssignmentPatternBitVectorContext;
import ro.evvono.dvt.utils.XStructAssignmentPatternBitVectorContext;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class RfHidOperator extends HidOperator implements IRfHidOperatorLayer {

	// ------------------------
	//     Public   Methods
	// ------------------------

	/**
	 * @see HidOperator
	 */
	@Override
	public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
		// The skip check comes before any bookkeeping, so a skipped object is neither counted as a
		// step nor marked as evaluated.
		if (guardian.shouldSkip(this)) {
			throw new SkippedHidObjectEvaluationException(this);
		}
		guardian.checkBuildCanceled();
		guardian.incrementStepCount();
		guardian.markEvaluated(this);

		IRfNamedElement originElement = context != null ? context.getElement() : null;

		// The first group of branches returns or throws. A return statement is the exception:
		// evaluateReturn always throws, so control never reaches the second group through it.
		if (operatorKind == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
			return evaluateVariadicOperator(evaluator, context, originElement, guardian);
		} else if (isTypeReference()) {
			RfTypesResolver typesResolver = RfTypesResolver.fromEvaluator(evaluator, guardian.getOriginElement(), guardian.getHierarchyPath(), 0, true);
			typesResolver.setPortContext(true);
			return ELUtils.evaluate(getLHValue(), typesResolver, context, guardian);
		} else if (isRangeConcatenation()) {
			return ELParamValueScope.create(evaluateRangeConcatenation(evaluator, false, context, guardian));
		} else if (isDeassign()) {
			return evaluateWithOverrideRemoved(evaluator, context, guardian, originElement);
		} else if (isRelease()) {
			return evaluateWithOverride(evaluator, context, originElement, guardian);
		} else if (isVoidCast()) {
			ELUtils.evaluate(lhValue, evaluator, obtainBitVectorContext(context, originElement, false), guardian);
			
			return ELParamValueScope.EMPTY;
		} else if (isTickCast()) {
			return ELParamValueScope.create(evaluateCast(evaluator, context, guardian));
		} else if (isConditionalTernary()) {
			return ELParamValueScope.create(evaluateConditionalTernary(evaluator, context, guardian));
		} else if (isSingleOperand()) {
			ELParamValueScope scope = evaluateOperand(lhValue, evaluator, obtainBitVectorContext(context, originElement, false), guardian);

			if (ELUtils.isUnknown(scope)) {
				guardian.logError("Fail to evaluate operand '" + lhValue + "'");
				return ELParamValueScope.UNKNOWN;
			}
			
			// The value is copied so the returned scope does not share a holder with the operand,
			// while the target is kept so callers can still assign through the result.
			return ELParamValueScope.createWithTarget(XUtils.getValue(scope).copy(), XUtils.getTarget(scope));
		} else if (operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR && (operatorType == 535 || operatorType == 534)) {
			return evaluateImply(evaluator, context, originElement, guardian);
		} else if (operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR && (operatorType == 480 || operatorType == 479)) {
			return evaluateLogicalAndOr(evaluator, context, originElement, guardian);
		} else if (isBreakStatement()) {
			throw new HidEvalJumpStatementException.HidEvalBreakException();
		} else if (isContinueStatement()) {
			throw new HidEvalJumpStatementException.HidEvalContinueException();
		} else if (isReturnStatement()) {
			evaluateReturn(evaluator, originElement, guardian);
		}

		// The let body's result is delivered by throwing a return-result exception, not by a
		// normal return.
		if (isLetBody()) {
			IHidObject letBody = getLHValue();
			ELParamValueScope result = ELUtils.evaluate(
					letBody, evaluator, BitVectorContext.forElement(context != null ? context.getElement() : null, false), guardian);
			throw new HidEvalJumpStatementException.HidEvalReturnResultException(letBody, result);
		} else if (isWaitStatement()) {
			return waitFork(evaluator, guardian);
		} else if (isVlogDelayControlStatement()) {
			return yieldThread(evaluator, guardian);
		} else if (isVlogDisableForkStatement()) {
			return disableFork(guardian);
		} else if (isDisableStatement()) {
			return disable(evaluator, guardian);
		} else if (isVlogEventControl()) {
			return waitEventControl(evaluator, originElement, guardian);
		} else if (operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR && isVlogEventTrigger()) {
			return evaluateEventTrigger(evaluator, context, originElement, guardian);
		} else {
			boolean isPortConnection = hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
			boolean isPortExpression = hasQualifier(HidQualifierCache.IS_PORT_EXPRESSION_QUALIFIER);

			// ports are evaluated as continuous drivers when interpreting
			if ((isPortConnection || isPortExpression) && evaluator.isInterpreter() && HidUtils.isHid(lhValue)) {
				boolean isLHSInOutDriver = hasQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
				IHidObject firstRHValue = getFirstRHValue();
				boolean isSourcePort = isPortConnection && XUtils.isSourcePortConnection((IHid) lhValue, firstRHValue)
						|| isPortExpression && XUtils.isSourcePortExpression((IHid) lhValue, firstRHValue)
						|| isLHSInOutDriver && XUtils.isSourceInOutDriver((IHid) lhValue, firstRHValue);
				
				return evaluateContinuousOperand(evaluator, isSourcePort, originElement, context, guardian);
			} else if (isInside()) {
				return evaluateInside(evaluator, context, originElement, guardian);
			} else {
				BitVectorContext operatorContext = null;
				// The operand chosen by the manager's min/typ/max selection is evaluated in place
				// of the whole expression.
				if (isMinTypMax()) {
					operatorContext = copyBitVectorContext(context);
					return evaluateOperand(XUtils.selectMinTypMax(this, guardian.getManager().getMinTypMaxSelection()), evaluator, operatorContext, guardian);
				}

				if (isReduction()) {
					return evaluateReduction(evaluator, context, originElement, guardian);
				} if (isArithmeticShift() || isLogicalShift()) {
					return evaluateShift(evaluator, context, originElement, guardian);
				} else if (isPowerOperator()) {
					return evaluatePower(evaluator, context, originElement, guardian);
				}


				boolean isDeclaration = hasQualifier(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER);
				if (isAssignment()) {
					return evaluateAssignment(evaluator, isDeclaration, context, originElement, guardian);
				}

				ELParamValueScope typesScope2;
				
				ELParamValueScope typesScope1;
				
				// The size comes from the left operand alone, and the context passed in by the
				// caller is replaced. If needsFreshContext is true, the operands start from a
				// zero-size context rather than one derived from the caller's.
				if (isSelfDetermined() || isTruthOperator() ||
						isSignOperator()) {
					ELParamValueScope typesScopeForLHS = evaluateOperandForSize(lhValue, evaluator, guardian, originElement);
					
					if (ELUtils.isUnknown(typesScopeForLHS)) {
						context = BitVectorContext.forElement(originElement, false);
					} else {
						context = BitVectorContext.fromBitVector(typesScopeForLHS.getBitVector(), originElement);
					}
					
					if (context.needsFreshContext(this)) {
						operatorContext = BitVectorContext.ofSize(0, false, context.getElement());
					} else {
						operatorContext = context.derive(false);
					}
					
					// The right side is evaluated before the left side is marked as an assignment
					// target, so the right operand never sees the left-hand-side flag.
					operatorContext.adjustSize(typesScopeForLHS);
					
					typesScope2 = evaluateRHValue(evaluator, operatorContext, guardian);
					
					if (hasRHValues() && ELUtils.isUnknown(typesScope2)) {
						guardian.logError("Fail to evaluate assignment operand '" + rhValues.get(0) + "'");	
						return ELParamValueScope.UNKNOWN;
					}
					
					operatorContext.setLeftHandSide(true);
					typesScope1 = evaluateAsLHValue(lhValue, evaluator, operatorContext, guardian);
					
					if (ELUtils.isUnknown(typesScope1)) {
						guardian.logError("Fail to evaluate assignment operand '" + typesScope1 + "'");	
						return ELParamValueScope.UNKNOWN;
					}
				} else {
					operatorContext = copyBitVectorContext(context);

					// A sized caller context fixes the width, except for relational and equality
					// operators, whose width comes from the left operand instead.
					if (context != null && context.isSized() && (!isRelational() && !isEqualityOrInequality())) {
						operatorContext.adjustSize(context.getSize());
					} else {
						ELParamValueScope instanceScope = evaluateOperandForSize(lhValue, evaluator, guardian, originElement);
						operatorContext.setSigned(context != null && context.isSigned());
						operatorContext.adjustSize(instanceScope);
					}
					
					// A port connection evaluates its right side on a copy of the guardian, so
					// that state recorded there does not leak into the guardian used for the left
					// side.
					typesScope2 = evaluateRHValue(evaluator, operatorContext, isPortConnection ? guardian.copy() : guardian);

					if (hasRHValues() && ELUtils.isUnknown(typesScope2)) {
						guardian.logError("Fail to evaluate RHS operand '" + rhValues.get(0) + "'");
						return ELParamValueScope.UNKNOWN;
					}

					// The right side is evaluated first. A false right side yields LOGIC_ZERO
					// without evaluating the left side at all.
					if (isIffExpression() && ELUtils.isFalse(XUtils.getValue(typesScope2))) {
						return ELParamValueScope.create(
								ELParamValues.ParamValueNumber.of(VlogBitVector.LOGIC_ZERO));
					}
					
					operatorContext.setLeftHandSide(true);
					
					// In a declaration the left value is not read; ZERO stands in for the target.
					if (isDeclaration) {
						typesScope1 = ELParamValueScope.create(ELParamValues.ParamValueNumber.of(VlogBitVector.ZERO));
					} else {
						typesScope1 = evaluateOperand(lhValue, evaluator, operatorContext, guardian);

						if (ELUtils.isUnknown(typesScope1)) {
							guardian.logError("Fail to evaluate LHS operand '" + lhValue + "'");
							return ELParamValueScope.UNKNOWN;
						}
					}

					if (isIffExpression()) {
						return ELParamValueScope.create(ELParamValues.ParamValueNumber.of(
								ELUtils.isFalse(XUtils.getValue(typesScope1)) ? VlogBitVector.LOGIC_ZERO : VlogBitVector.LOGIC_ONE));
					}
				}

				// A value of 0 means the computed result is only returned. A value of 1 means it
				// is written back to the left operand, and 2 marks an assignment made in a
				// declaration. Type 497 takes 2 only with the declaration qualifier.
				int assignContext = 0;
				switch (operatorType) {
				case 465:
				case 467:
				case 508:
				case 509:
				case 510:
				case 511:
				case 512:
				case 513:
				case 514:
				case 515:
				case 516:
				case 517:
				case 518:
				case 519:
					assignContext = 1; 
					break;
				case 497: 
					assignContext = isDeclaration ? 2 : 1;
					break;
				}

				// For these operators, a left operand that evaluates to a holder and has no right
				// operand yields UNKNOWN if it has unknown bits. Otherwise it yields ONE if the
				// holder is null and ZERO if it is not.
				if (isWholeValueOperator() && XUtils.getValue(typesScope1) instanceof XValueHolder && !hasRHValues()) {
					return ELParamValueScope.create(ELParamValues.ParamValueNumber.of(
							typesScope1.hasUnknownBits() ? VlogBitVector.UNKNOWN
									: typesScope1.isNull() ? VlogBitVector.ONE
											: VlogBitVector.ZERO));
				}

				if (this.operatorType == 497) {
					return typesScope1.assign(this, XUtils.getValue(typesScope2), assignContext, evaluator, lhValue, guardian);
				} else if (this.operatorType == 481){
					return ELParamValueScope.create(XUtils.getValue(typesScope1).equalsValue(XUtils.getValue(typesScope2), context));
				} else if (this.operatorType == 482){
					return ELParamValueScope.create(XUtils.getValue(typesScope1).notEqualsValue(XUtils.getValue(typesScope2), context));
				} else if (this.operatorType == 483 && typesScope2 != null) {
					// Unknown bits take precedence over nullness. Two nulls compare equal, one
					// null compares unequal, and otherwise the numbers are compared.
					if (typesScope1.hasUnknownBits() || typesScope2.hasUnknownBits()) {
						return ELParamValueScope.create(IELParamValue.createUnknownValue(context, true));
					} else if (typesScope1.isNull() && typesScope2.isNull()) {
						return ELParamValueScope.create(IELParamValue.createOneValue(context));
					} else if (typesScope1.isNull() || typesScope2.isNull()) {
						return ELParamValueScope.create(IELParamValue.createZeroValue(context));
					} else {
						return ELParamValueScope.create(
								XUtils.getValue(typesScope1).getNumber().equals(XUtils.getValue(typesScope2).getNumber())
								? IELParamValue.createOneValue(context)
										: IELParamValue.createZeroValue(context));	
					}
				} else if (this.operatorType == 484 && typesScope2 != null) {
					// This is the mirror of the branch above: every outcome for type 483 is
					// inverted here.
					if (typesScope1.hasUnknownBits() || typesScope2.hasUnknownBits()) {
						return ELParamValueScope.create(IELParamValue.createUnknownValue(context, true));
					} else if (typesScope1.isNull() && typesScope2.isNull()) {
						return ELParamValueScope.create(IELParamValue.createZeroValue(context));
					} else if (typesScope1.isNull() || typesScope2.isNull()) {
						return ELParamValueScope.create(IELParamValue.createOneValue(context));
					} else {
						return ELParamValueScope.create(
								XUtils.getValue(typesScope1).getNumber().equals(XUtils.getValue(typesScope2).getNumber())
								? IELParamValue.createZeroValue(context)
										: IELParamValue.createOneValue(context));	
					}
				}

				// The error is only logged and does not stop evaluation. computeNumber still runs
				// and may return UNKNOWN.
				if (XUtils.getValue(typesScope1) instanceof XValueHolder ||
						XUtils.getValue(typesScope2) instanceof XValueHolder) {
					guardian.logError("Fail to evaluate operator '" + this + "' (id: 0036)");
				}

				DVTNumber dvtNumber = computeNumber(context, operatorContext, XUtils.getValue(typesScope1), XUtils.getValue(typesScope2), guardian);

				if (dvtNumber == DVTNumber.UNKNOWN) {
					return ELParamValueScope.UNKNOWN;
				}

				IELParamValue result = ELParamValues.ParamValueNumber.of(dvtNumber);

				// For operator types 465 and 467 with the deferred-update qualifier, the computed
				// value is stored into the operand but the value from before the update is
				// returned. For example, an operand holding 5 whose computed result is 6 gets 6
				// stored and yields 5.
				if (hasQualifier(HidQualifierCache.IS_DEFERRED_UPDATE_QUALIFIER) && (operatorType == 465 || operatorType == 467)) {
					// postfix increment/decrement: store the new value, yield the previous one
					IELParamValue postResult = ELParamValues.ParamValueNumber.copyOf(XUtils.getValue(typesScope1));

					ELParamValueScope assignmentResult = typesScope1.assign(this, result, 1, evaluator, lhValue, guardian);
					if (ELUtils.isUnknown(assignmentResult)) {
						guardian.logError("Fail to evaluate increment/decrement operand '" + lhValue + "'");
						return ELParamValueScope.UNKNOWN;
					}

					return ELParamValueScope.createWithTarget(postResult, XUtils.getTarget(typesScope1));
				}

				if (assignContext != 0) {
					return typesScope1.assign(this, result, assignContext, evaluator, lhValue, guardian);
				}

				return ELParamValueScope.create(result);
			}
		}
	}

	private ELParamValueScope evaluateVariadicOperator(IHidEvaluator evaluator, BitVectorContext context,
			IRfNamedElement originElement, IHidEvaluationGuardian guardian) {
		// A struct pattern context with a pattern list fills a deep copy of its target, so the
		// original target value is never changed. If the pattern list is null, evaluation falls
		// through to the checks below.
		if (context instanceof XStructAssignmentPatternBitVectorContext) {
			IELParamValue paramValue = ((XStructAssignmentPatternBitVectorContext) context).target;
			ListContainer values = ((XStructAssignmentPatternBitVectorContext) context).pattern;

			if (values != null) {
				paramValue = ((XValueHolder) paramValue).deepCopy();
				assignStructAggregate((XValueHolder) paramValue, values, originElement, evaluator, guardian);
				return ELParamValueScope.create(paramValue);
			}
		}

		if (isStreamConcatenation()) {
			return ELParamValueScope.create(evaluateStreamConcatenation(evaluator, context, guardian, originElement, rhValues));
		} else if (context instanceof XArrayAssignmentPatternBitVectorContext) {
			IELParamValue paramValue = ((XArrayAssignmentPatternBitVectorContext) context).target;
			ListContainer values = ((XArrayAssignmentPatternBitVectorContext) context).pattern;

			if (values != null) {
				paramValue = ((XValueHolder) paramValue).deepCopy();
				assignArrayAggregate((XArrayValueHolder) paramValue, values, originElement, evaluator, guardian);
				return ELParamValueScope.create(paramValue);
			}
		}

		if (isVLOGConcatenation(true)) {
			// Replication is detected only when there are exactly three right values and the
			// second one is an implicit replication marker.
			if (rhValues.size() == 3) {
				IHidObject firstElement = rhValues.get(1);
				if (HidUtils.isHidImplicit(firstElement) && ((IHidImplicit) firstElement).isConcatenationReplication()) {
					return ELParamValueScope.create(
							replicateConcatenation(evaluator, context, BitVectorContext.forElement(originElement, false), rhValues, guardian));
				}
			}

			if (context != null && context.isArray()) {
				return ELParamValueScope.create(evaluateAggregate(context, rhValues, evaluator, guardian));
			} else {
				return ELParamValueScope.create(evaluateConcatenation(evaluator, context, guardian, rhValues));
			}
		} else if (!isAssignmentPattern()) {
			throw new UnknownHidObjectEvaluationException(this);
		} else {
			// An assignment pattern cannot be shaped without a context, so a null context makes
			// the evaluation unknown.
			if (context == null) {
				throw new UnknownHidObjectEvaluationException(this);
			}

			if (context.isArray()) {
				return ELParamValueScope.create(evaluateAggregate(context, rhValues, evaluator, guardian));
			} else if (context.isBitVector()) {
				return ELParamValueScope.create(evaluateAggregateToBitVector(context, rhValues, evaluator, guardian));
			} else if (context.isStruct()) {
				return ELParamValueScope.create(evaluateStructLiteral(context, rhValues, evaluator, guardian));
			} else {
				return ELParamValueScope.create(buildBitVectorValue(context, rhValues, evaluator, guardian));
			}
		}
	}
	
	private ELParamValueScope evaluateImply(IHidEvaluator evaluator, BitVectorContext context, IRfNamedElement originElement, IHidEvaluationGuardian guardian) {
		BitVectorContext operatorContext = obtainBitVectorContext(context, originElement, false);
		
		ELParamValueScope lhvScope = evaluateOperand(lhValue, evaluator, operatorContext, guardian);
		ELParamValueScope rhvScope = evaluateRHValue(evaluator, operatorContext, guardian);
		
		if (ELUtils.isUnknown(lhvScope) || ELUtils.isUnknown(rhvScope)) {
			guardian.logError("Fail to evaluate imply operand '" + lhValue + "'");
			return ELParamValueScope.UNKNOWN;
		} else if (lhvScope.hasUnknownBits() || rhvScope.hasUnknownBits()) {
			return ELParamValueScope.create(IELParamValue.createUnknownValue(context, true));
		} else if (lhvScope.isNull() && rhvScope.isNull()) {
			return ELParamValueScope.create(IELParamValue.createOneValue(context));
		} else if (lhvScope.isNull() || rhvScope.isNull()) {
			return ELParamValueScope.create(IELParamValue.createZeroValue(context));
		} else if (lhvScope.getBitVector().hasAnyMask(new MaskType[]{MaskType.X, MaskType.Z})
				|| rhvScope.getBitVector().hasAnyMask(new MaskType[]{MaskType.X, MaskType.Z})){
			return ELParamValueScope.create(IELParamValue.createUnknownValue(context, false));
		} else {
			// Operands are reduced to truth values through doubleValue, so any nonzero value
			// counts as true.
			boolean lhv = lhvScope.getBitVector().doubleValue() != 0.0;
			boolean rhv = rhvScope.getBitVector().doubleValue() != 0.0;
			boolean result;
			
			// For type 535 the result is true only when both sides have the same truth value, so 1
			// and 3 give 1 while 0 and 2 give 0. For the other type the result is false only when
			// the left side is true and the right side is false.
			if (operatorType == 535) {
				result = !(lhv && !rhv || !lhv && rhv);
			} else {
				result = !lhv || rhv;
			}
			
			return ELParamValueScope.create(result ? IELParamValue.createOneValue(context) : IELParamValue.createZeroValue(context));
		}
	}
	
	private void evaluateReturn(IHidEvaluator evaluator, IRfNamedElement originElement, IHidEvaluationGuardian guardian) {
		// Only a single right value counts as a return value. Anything else is treated as null and
		// rejected below.
		IHidObject returnValue = rhValues != null && rhValues.size() == 1 ? rhValues.get(0) : null;
		// A return with no expression leaves through the plain return exception and carries no
		// value.
		if (returnValue instanceof IHidImplicit && ((IHidImplicit) returnValue).isEmptyJump()) {
			throw new HidEvalJumpStatementException.HidEvalReturnException();
		} else if (returnValue == null) {
			throw new UnknownHidObjectEvaluationException(this);
		} else {
			BitVectorContext returnContext = null;
			if (originElement != null) {
				// The origin is replaced by its enclosing function, so the return context and the
				// value update below refer to that function.
				originElement = originElement.getEnclosingScope(RfFunction.class);
			}
			
			ELManager manager = evaluator.getManager();
			if (originElement instanceof IRfMethodElement) {
				if (evaluator instanceof XValueHolder) {
					// In the interpreter, the return context is built from the local field that
					// has the same name as the function, together with its current value.
					RfField returnField = ((RfFunction) originElement).getLocalMember(RfField.class, originElement.getName(), false);
					if (returnField != null) {
						returnContext = XValueHolderFactory.createBitVectorContext(((XValueHolder) evaluator).getFieldValue(returnField), returnValue, originElement, guardian.getFactory());
					}
				} else {
					returnContext = ((IRfMethodElement) originElement).getDataTypeBitVectorContext(evaluator, false, null, manager); 
				}
			}
			
			// answer the UVM verbosity query with the configured simulator verbosity
			if (XUtils.overrideUvmVerbosity && guardian.isInterpreter() && evaluator instanceof XValueHolder && ((XValueHolder) evaluator).getCurrentMethod() != null &&
					"work.uvm_pkg::uvm_report_handler.get_verbosity_level".equals(((XValueHolder) evaluator).getCurrentMethod().getQualifiedName(true))) {
				String verbosityString = guardian.getFactory().getUvmVerbosity();
				int v = 0;
				if ("UVM_NONE".equals(verbosityString)) {
					v = 0;
				} else if ("UVM_LOW".equals(verbosityString)) {
					v = 100;
				} else if ("UVM_MEDIUM".equals(verbosityString)) {
					v = 200;
				} else if ("UVM_HIGH".equals(verbosityString)) {
					v = 300;
				} else if ("UVM_FULL".equals(verbosityString)) {
					v = 400;
				} else if ("UVM_DEBUG".equals(verbosityString)) {
					v = 500;
				}
				VlogBitVector vbv = VlogBitVector.fromInt(v);
				throw new HidEvalJumpStatementException.HidEvalReturnResultException(returnValue, ELParamValueScope.create(ELParamValues.ParamValueNumber.of(vbv)));
			}
			
			ELParamValueScope result = ELUtils.evaluate(returnValue, evaluator, returnContext, guardian);
			
			// update value of return value hid (in case of interpreter)
			if (evaluator.isInterpreter() && originElement instanceof IRfMethodElement) {
				evaluator.updateValue(originElement.getName(), null, XUtils.getValue(result), false);
			}
			throw new HidEvalJumpStatementException.HidEvalReturnResultException(returnValue, result);
		}
	}
	
	private ELParamValueScope evaluateEventTrigger(IHidEvaluator evaluator, BitVectorContext context, IRfNamedElement originElement,
			IHidEvaluationGuardian guardian) {
		ELParamValueScope result = evaluateOperand(lhValue, evaluator, obtainBitVectorContext(context, originElement, false), guardian);
		if (ELUtils.isUnknown(result)) {
			return ELParamValueScope.UNKNOWN;
		} else {
			((XValueHolder.XEventValueHolder) result.value).trigger();
			Hid hid = XUtils.toHid(lhValue);
			int entityType = -1;
			XValueHolderFactory factory = guardian.getFactory();
			int variables;
			// When the left value is a Hid, the variable id is resolved from the evaluated value.
			// Otherwise the Hid form is evaluated again without a context and its variable is
			// resolved from that.
			if (HidUtils.isHid(lhValue)) {
				variables = factory.getVariableId(XUtils.resolveVariable(result.value, true), false);
			} else {
				variables = factory.getVariableId(XUtils.resolveVariable(ELUtils.evaluate((IHidObject) hid, evaluator, (BitVectorContext) null, guardian).value, true), false);
			}
			// A trigger is reported as a change from ZERO to ONE, and the variable is then
			// scheduled in the Active region.
			guardian.callbackValueChanged(variables, this, evaluator, hid, null, ELParamValues.ParamValueNumber.of(VlogBitVector.ZERO), ELParamValues.ParamValueNumber.of(VlogBitVector.ONE));
			factory.schedule(variables, XSimRegion.XRegionKind.Active);
			return ELParamValueScope.EMPTY;
		}
	}
}
