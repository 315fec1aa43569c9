package ro.evvono.dvt.model.reflection.semantic.extension;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.interpreter.sim.XSimUpdateEvent;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Singleton that groups the interpreter-specific statement operators and their factory method.
 */
public enum HidEvalCenter {
	INSTANCE;

	/**
	 * Parser path passed with the statement threads started for event-controlled statements.
	 */
	public static final ParserPath EC_ASSIGN_PARSER_PATH;
	private static final BitVectorContext BIT_VECTOR_CONTEXT;

	/**
	 * Statement declaring a field.
	 *
	 */
	public static class DeclarationStatement extends HidOperator implements IDeclarationStatement {

		private static final long serialVersionUID = 2L;
		private IRfFieldElement field;
		private int virtualOffset;

		private DeclarationStatement(IRfFieldElement field) {
			super(IHidOperatorConstants.OperatorType.DECLARATION_STATEMENT.id,//
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, //
					"declaration", //
					field.getDeclaration().getStartOffset(), //
					-1, -1, -1, //
					0L);
			this.field = field;
			addLHValue(HidUtils.makeStandInHid(field.getName(), field, HidOccurrence.DUMMY_OCCURRENCE, 0L), false);
			IRfDefElement declaration = field.getDeclaration();
			// -1 marks a field without a declaration.
			virtualOffset = declaration != null ? declaration.getStartVirtualOffset() : -1;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext emptyContext,
				IHidEvaluationGuardian interceptor) {
			interceptor.checkBuildCanceled();
			String fieldName = field.getName();
			// In interpreter mode nothing is declared here. Parent holders are walked, and if one
			// of their elements declares this name, a value the current holder holds directly
			// under that name is removed. Every path returns ILLEGAL.
			if (interceptor.isInterpreter()) {
				if (!(field.getEnclosingScope() instanceof IRfActionBlockElement)) {
					return ELParamValueScope.ILLEGAL;
				}
				XValueHolderFactory factory = interceptor.getFactory();
				IHidEvaluator current = hidEvaluator;
				while (current instanceof XValueHolder) {
					if (factory.isDeclaredIn(current.getNamedElement(), fieldName)) {
						// go outside the action block where this field is declared --> remove existing field
						if (null != hidEvaluator.getValueDirectly(fieldName)) {
							((XValueHolder) hidEvaluator).getValues().getMap().remove(fieldName);
						}
						return ELParamValueScope.ILLEGAL;
					}
					current = ((XValueHolder) current).getParentValue();
				}
				return ELParamValueScope.ILLEGAL;
			}
			if (!(hidEvaluator instanceof ELParamValuesHidEvaluator)) {
				return ELParamValueScope.ILLEGAL;
			}
			ELParamValues container = hidEvaluator.getLastValueContainer();
			// A name already in the last container is kept as is, so a repeated declaration does
			// not reset its value.
			if (container.containsKey(fieldName)) {
				return ELParamValueScope.ILLEGAL;
			}
			BitVectorContext bvc = field.getDataTypeBitVectorContext(hidEvaluator, false, null, hidEvaluator.getManager());
			IELParamValue value = ELParamValues.ParamValueNumber.DEFAULT_VALUE;
			// With a data type context the stored value is its number read as unsigned. An
			// undefined number stores nothing. Without a context, the default number value is
			// stored.
			if (bvc != null) {
				DVTNumber number = bvc.getNumber();
				if (DVTNumber.isNullOrUndefined(number)) {
					return ELParamValueScope.ILLEGAL;
				}
				value = ELParamValues.ParamValueNumber.ofNumber(number.asSigned(false));
			}
			container.put2(fieldName, value);
			return ELParamValueScope.ILLEGAL;
		}

		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}

		@Override
		public IRfFieldElement getField() {
			return field;
		}

		@Override
		public String getFieldName() {
			return field.getName();
		}

		@Override
		public int getVirtualOffset() {
			return virtualOffset;
		}

		@Override
		public int getUsageIndex() {
			return field.getDeclarationIndex();
		}

	}

	public static class EventControlledAssignment extends HidOperator {

		private static final long serialVersionUID = 2L;
		private HidOperatorOccurrence occurrence;
		private final boolean isCaseSensitive;
		private IHidObject cachedEventControl;

		/**
		 *
		 * @param lhValue
		 *            event selector with possible repeat
		 */
		private EventControlledAssignment(HidOperator lhValue, HidOperatorOccurrence occurence, boolean isCaseSensitive) {
			super(//
					IHidOperatorConstants.OperatorType.EVENT_CONTROLLED_ASSIGNMENT_STATEMENT.id, //
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, //
					"event_cntrl_assign", //
					occurence.getOffset(), //
					occurence.getLine(), //
					occurence.getOpenBoundary(),//
					occurence.getCloseBoundary(), //
					occurence.getQualifiers());
			addLHValue(lhValue, false);
			this.isCaseSensitive = isCaseSensitive;
			this.occurrence = occurence;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian interceptor) {
			interceptor.checkBuildCanceled();
			HidOperator assignExpr = (HidOperator) getLHValue();
			// The cached control, once set by an always-sensitive event, takes precedence over the
			// expression's own left value.
			IHidObject eventControl = cachedEventControl == null ? assignExpr.getLHValue() : cachedEventControl;
			if (eventControl == null) {
				throw new UnknownHidObjectEvaluationException(assignExpr);
			}
			ListContainer<IHidObject> rightValues = assignExpr.getRHValues();
			// Exactly two right values (target, value) are accepted. Any other shape, including
			// null, falls through to the exception at the end.
			if (rightValues != null && rightValues.size() == 2) {
				ArrayListContainer<IHidObject> assignStmts = new ArrayListContainer<IHidObject>(2);// collect the list of statements
				// Slot 0 is reserved now and filled with the event (or repeat) statement further
				// down. The sequential block therefore waits on the event first and assigns
				// second; adding the event later would reverse that order.
				assignStmts.add(null);// reserve a slot for the event statement
				IHidObject lhs = rightValues.get(0);
				IHidObject rhs = rightValues.get(1);
				IRfNamedElement context0 = context == null ? null : context.getElement();
				context = context == null ? BitVectorContext.create(context0, false) : context;
				// ---evaluate the structure field to reuse later for setting the value of the field
				boolean lhs_isOldValue = interceptor.setLHS(true);
				ELParamValueScope lhs_structField;
				try {
					lhs_structField = evaluateAsLHValue(lhs, evaluator, context, interceptor);
					if (ELUtils.isEmptyScope(lhs_structField)) {
						return ELParamValueScope.EMPTY;
					}
				} finally {
					interceptor.setLHS(lhs_isOldValue);
				}
				// --------------------------------------------------------
				XValueHolderFactory factory = interceptor.getFactory();
				// The right-hand side is evaluated here, before the event statement is built, so
				// its value is the one seen when the statement is reached, not when the event
				// fires. The assign operator below only applies this captured value.
				IELParamValue rhs_value = XUtils.getScopeValue(evaluateOperand(rhs, evaluator,
						XValueHolderFactory.createLhsContext(//
								XUtils.getScopeValue(lhs_structField), //
								rhs, //
								context0, factory), //
						interceptor));
				if (ELUtils.isEmptyParamValue(rhs_value)) {
					return ELParamValueScope.EMPTY;
				}
				// dummy operator that performs the actual assign
				HidOperator assignStmt = XUtils.createOperator(//
						IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, //
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, //
						"[assign]", //
						occurrence, 0L, //
						new XUtils.IXEvaluateBody() {

							@Override
							public IHidObject getLHValue2() {
								return lhs;
							}

							@Override
							public ListContainer<IHidObject> getRHValues2() {
								return (ListContainer<IHidObject>) rhs;
							}

							@Override
							public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator2, BitVectorContext context2,
									IHidEvaluationGuardian interceptor2) {
								lhs_structField.apply(operator, rhs_value, 1, evaluator2, lhs, interceptor2);
								return ELParamValueScope.ILLEGAL;
							}

							@Override
							public int getVirtualOffset2() {
								return assignExpr.getUsageIndex();
							}
						});
				assignStmt.addQualifier(HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER);
				assignStmts.add(assignStmt);
				// --------------------------------------------------------
				// check if event is always
				if (XUtils.isAlwaysSensitive(eventControl)) {
					cachedEventControl = factory.createCachedControl(assignExpr, assignStmt, evaluator, interceptor).getLHValue();
					eventControl = cachedEventControl;
				}
				// --------------------------------------------------------
				// find possible repeat
				IHidObject repeatExpr = null;
				// A repeat event keeps the count as its left value and the event as its first
				// right value. The event statement is then wrapped in a RepeatLoopStatement, which
				// becomes slot 0.
				if (HidUtils.isOperator(eventControl) && ((HidOperator) eventControl).isRepeat()) {
					repeatExpr = ((HidOperator) eventControl).getLHValue();
					eventControl = ((HidOperator) eventControl).getRHValues().get(0);
				}
				// --------------------------------------------------------
				// build stmt to evaluate and register the event
				final HidOperator eventStmt = assignExpr.shallowCopy();
				final IHidObject eventControlValue = eventControl;
				eventStmt.setLHValue(eventControlValue);
				eventStmt.setRHValues(null);
				// --------------------------------------------------------
				HidOperator rootStmt = eventStmt;
				if (repeatExpr != null) {
					// build new root stmt as a repeat statement
					rootStmt = new RepeatLoopStatement(null, //
							occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), //
							repeatExpr, eventStmt, isCaseSensitive);
				}
				// --------------------------------------------------------
				assignStmts.set(0, rootStmt);
				// A non-blocking form run by the interpreter is handed to a new thread and this
				// call returns at once. The caller never waits for the event or the assignment.
				// Every other case runs the block in the active thread and returns its result.
				if (evaluator.isInterpreter() && isNBAssignment()) {
					// run the statements in a new thread
					interceptor.callbackNewThread(//
							XUtils.createOperator(//
									IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, //
									IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, //
									"[statements]", //
									occurrence, 0L, //
									new XUtils.IXEvaluateBody() {

										@Override
										public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator2, BitVectorContext context2,
												IHidEvaluationGuardian interceptor2) {
											XEvalScope nbHotSwapScope = new XSeqBlockEvalScope(operator, evaluator2, context2, interceptor2, assignStmts);
											interceptor2.startEvalScope(nbHotSwapScope);
											// evaluate the seq block
											return nbHotSwapScope.evaluate(interceptor2.getActiveThread());
										}

										@Override
										public int getVirtualOffset2() {
											return assignExpr.getUsageIndex();
										}
									}), evaluator, HidEvalCenter.EC_ASSIGN_PARSER_PATH);
					return ELParamValueScope.ILLEGAL;
				}
				// --------------------------------------------------------
				// return the evaluation scope
				XEvalScope scope = new XSeqBlockEvalScope(this, evaluator, null, interceptor, assignStmts);
				interceptor.startEvalScope(scope);
				// evaluate the seq block
				return scope.evaluate(interceptor.getActiveThread());
			}
			throw new UnknownHidObjectEvaluationException(assignExpr);
		}

		/**
		 *
		 * @return true if the event is non blocking assignment.
		 */
		@Override
		public boolean isNBAssignment() {
			// The non-blocking flag is a qualifier on the wrapped expression, not on this
			// operator.
			HidOperator expr = (HidOperator) getLHValue();
			return expr.hasQualifier(HidQualifierCache.IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER);
		}

		@Override
		public IHidObject xGetAssignmentLHS() {
			HidOperator expr = (HidOperator) getLHValue();
			ListContainer<IHidObject> rightValues = expr.getRHValues();
			if (rightValues != null && rightValues.size() == 2) {
				return rightValues.get(0);
			}
			return null;
		}

		@Override
		public int getVirtualOffset() {
			return occurrence.getVirtualOffset();
		}

		@Override
		public int getUsageIndex() {
			HidOperator assignExpr = (HidOperator) getLHValue();
			return assignExpr.getUsageIndex();
		}

		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}

	}

	public static class EventControlledTriggerEvent extends HidOperator {

		private static final long serialVersionUID = 2L;
		private HidOperatorOccurrence occurrence;

		private EventControlledTriggerEvent(HidOperator lhValue, HidOperatorOccurrence occurence, boolean isCaseSensitive) {
			super(//
					IHidOperatorConstants.OperatorType.EVENT_CONTROLLED_TRIGGER_EVENT.id, //
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, //
					"event_cntrl_trigger_event", //
					occurence.getOffset(), //
					occurence.getLine(), //
					occurence.getOpenBoundary(),//
					occurence.getCloseBoundary(), //
					occurence.getQualifiers());
			addLHValue(lhValue, false);
			this.occurrence = occurence;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian interceptor) {
			interceptor.checkBuildCanceled();
			HidOperator assignExpr = (HidOperator) getLHValue();
			IHidObject eventControl = assignExpr.getLHValue();
			if (eventControl == null) {
				throw new UnknownHidObjectEvaluationException(assignExpr);
			}
			ListContainer<IHidObject> rightValues = assignExpr.getRHValues();
			// Only a single right value (the triggered event) is accepted; anything else throws
			// below.
			if (rightValues != null && rightValues.size() == 1) {
				IHidObject rhs = rightValues.get(0);
				ELParamValueScope rhs_value = evaluateOperand(rhs, evaluator, null, interceptor);
				if (ELUtils.isEmptyScope(rhs_value)) {
					return ELParamValueScope.EMPTY;
				}
				ArrayListContainer<IHidObject> assignStmts = new ArrayListContainer<IHidObject>(2);// collect the list of statements
				final HidOperator eventStmt = assignExpr.shallowCopy();
				eventStmt.lhValue = eventControl;
				eventStmt.rhValues = null;
				final ELParamValueScope rhsScope = rhs_value;
				assignStmts.add(eventStmt);
				// register the value of the rhs, report its change and schedule it in the active region
				HidOperator valueChangeStmt = XUtils.createOperator(//
						IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, //
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, //
						"[statements]", //
						occurrence, 0L, //
						new XUtils.IXEvaluateBody() {

							@Override
							public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluatorOnTrigger, BitVectorContext contextOnTrigger,
									IHidEvaluationGuardian interceptorOnTrigger) {
								((XValueHolder.XEventValueHolder) rhsScope.value).findStructHolder();
								Hid rhsHid = XUtils.asHid(rhs);
								XValueHolderFactory factory = interceptorOnTrigger.getFactory();
								int valueId = -1;
								// A plain hid reuses the value captured when the statement was
								// reached. Any other expression is evaluated again at trigger time
								// with the trigger's evaluator.
								if (HidUtils.isHid(rhs)) {
									valueId = factory.registerValue(XUtils.unwrapValue(rhsScope.value, true), //
											false);
								} else {
									valueId = factory.registerValue(XUtils.unwrapValue(ELUtils.evaluateHidObject((IHidObject) rhsHid, evaluatorOnTrigger, //
											(BitVectorContext) null, interceptorOnTrigger).value, true), //
											false);
								}
								// The change is reported as a 32-bit 0 to 1 transition. The value
								// is then scheduled in the Active region so waiting processes are
								// woken there.
								interceptorOnTrigger.callbackValueChanged(valueId, EventControlledTriggerEvent.this, XUtils.pickEvaluator(rhsHid, evaluatorOnTrigger),
										ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32), //
										ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32));
								factory.scheduleRegion(//
										valueId, //
										XSimRegion.XRegionKind.Active);
								return ELParamValueScope.ILLEGAL;
							}

							@Override
							public int getVirtualOffset2() {
								return assignExpr.getUsageIndex();
							}
						});
				assignStmts.add(valueChangeStmt);
				HidOperator postEventStmt = XUtils.createOperator(//
						IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, //
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, //
						"[statements]", //
						occurrence, 0L, //
						new XUtils.IXEvaluateBody() {

							@Override
							public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator2, BitVectorContext context2,
									IHidEvaluationGuardian interceptor2) {
								XEvalScope scope = new XSeqBlockEvalScope(operator, evaluator2, context2, interceptor2, assignStmts);
								interceptor2.startEvalScope(scope);
								return scope.evaluate(interceptor2.getActiveThread());
							}

							@Override
							public int getVirtualOffset2() {
								return assignExpr.getUsageIndex();
							}
						});
				// The event wait and the trigger both run in a new thread, so this evaluation
				// returns at once, before the event occurs.
				interceptor.callbackNewThread(postEventStmt, evaluator, HidEvalCenter.EC_ASSIGN_PARSER_PATH);
				return ELParamValueScope.ILLEGAL;
			}
			throw new UnknownHidObjectEvaluationException(assignExpr);
		}

		@Override
		public int getVirtualOffset() {
			return occurrence.getVirtualOffset();
		}

		@Override
		public int getUsageIndex() {
			HidOperator assignExpr = (HidOperator) getLHValue();
			return assignExpr.getUsageIndex();
		}

		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}

	}

	/**
	 * Wraps a non blocking assignment to schedule it in a special region.
	 *
	 */
	public static class RegionNonBlockingAssign extends HidOperator {

		private static final long serialVersionUID = 1L;
		private XSimRegion.XRegionKind regionKind;

		protected RegionNonBlockingAssign(XSimRegion.XRegionKind regionKind, HidOperator assignOperator) {
			super(assignOperator.getOperatorType(), //
					assignOperator.getOperatorKind(), //
					assignOperator.getOperatorText(), //
					assignOperator.getOffset(), //
					assignOperator.getLine(), //
					-1, //
					-1, //
					assignOperator.getQualifiers());
			this.regionKind = regionKind;
			addLHValue(assignOperator, false);
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext context,
				IHidEvaluationGuardian interceptor) {
			// When interpreting, the assignment is not performed now. It is wrapped with the
			// owning holder and parser path and queued as an update event in the chosen region.
			// The evaluator must then be an XValueHolder. Outside the interpreter the wrapped
			// assignment is evaluated directly.
			if (hidEvaluator.isInterpreter()) {
				XValueHolderFactory factory = interceptor.getFactory();
				ParserPath parserPath = factory.getParserPath();
				IHidOperator assignOperator = getAssignOperator();
				XValueHolder ownerHolder = (XValueHolder) hidEvaluator;
				XInstValueHolder.XEvalOverrideHidOperator overrideNBHid = new XInstValueHolder.XEvalOverrideHidOperator(ownerHolder, (HidOperator) assignOperator, parserPath);
				XSimUpdateEvent updateEvent = new XSimUpdateEvent(overrideNBHid, interceptor);
				// schedule event for the right region
				factory.scheduleEvent(regionKind, updateEvent);
				return ELParamValueScope.ILLEGAL;
			}
			return getLHValue().evaluate(hidEvaluator, context, interceptor);
		}

		/**
		 * 
		 * @return the actual assign statement from the operator
		 */
		public HidOperator getAssignOperator() {
			IHidObject assignOperator = getLHValue();
			return (HidOperator) assignOperator;
		}

		@Override
		public int getUsageIndex() {
			HidOperator assignOperator = getAssignOperator();
			// Falls back to this operator's own index when nothing is wrapped.
			return assignOperator != null ? assignOperator.getUsageIndex() : super.getUsageIndex();
		}

		@Override
		public IHidObject xGetAssignmentLHS() {
			HidOperator assignOperator = getAssignOperator();
			return assignOperator != null ? assignOperator.getLHValue() : null;
		}

		@Override
		public LanguageKind getLanguageKind() {
			return getAssignOperator().getLanguageKind();
		}

		@Override
		public String toString() {
			return DVTStringUtil.concat(new Object[] { "#", regionKind.name(), " ", getAssignOperator().toString() });
		}

	}

	/**
	 * Wraps the given assignment so the interpreter queues it in the given region instead of
	 * running it in place.
	 */
	public HidOperator createRegionNonBlockingAssign(final XSimRegion.XRegionKind regionKind, final HidOperator assignOperator) {
		return new RegionNonBlockingAssign(regionKind, assignOperator);
	}

	/**
	 * Interface to allow certain types of hid operators to be hot swapped.
	 * <br/>
	 * A hot swap replaces the body only.
	 *
	 */
	public interface IHotSwapElement {

		/**
		 * Hot swap the body of the given hid operator with the statements converted from the given element.
		 * 
		 * @param rfElement
		 *            the element to convert into the new body
		 * @param currentHidOperator
		 *            the operator whose body is replaced
		 * @param interceptor
		 *            the interceptor copied for the conversion
		 * @param currentEvaluator
		 *            the evaluator used for the conversion
		 * @param currentScope
		 *            the current evaluation scope
		 * @return the new body statements, or <code>null</code> if there are none
		 */
		default ListContainer<IHidObject> hotSwapHids(IRfNamedElement rfElement, HidOperator currentHidOperator, IHidEvaluationGuardian interceptor,
				IHidEvaluator currentEvaluator, XEvalScope currentScope) {
			// Conversion runs with a copy of the interceptor. A null conversion result or an empty
			// statement list returns null and leaves the current operator unchanged.
			IHidOperator newHid = HidEvalConverter.INSTANCE.convertElement(rfElement, interceptor.copy(), currentEvaluator, null);
			if (newHid == null) {
				return null;
			}
			// A converted sequential block is unpacked into its statements; any other result
			// counts as one statement.
			List<IHidObject> swapElements = newHid instanceof SeqBlockStatement//
					? OptimizedUtils.listContainerToList(newHid.getRHValues(), false)//
					: Collections.singletonList(newHid);
			if (swapElements == null || swapElements.isEmpty()) {
				return null;
			}
			ListContainer<IHidObject> result = new ArrayListContainer<>(swapElements.size());
			for (int bvi = 0; bvi < swapElements.size(); bvi++) {
				IHidObject bvo = swapElements.get(bvi);
				// skip null
				if (bvo == null) {
					continue;
				}
				// skip declarations of static members when interpreting
				if (bvo instanceof IInitialValueDeclarationStatement //
						&& currentEvaluator.isInterpreter() //
						&& ((IInitialValueDeclarationStatement) bvo).getField().xIsStaticMember()) {
					continue;
				}
				((ArrayListContainer<IHidObject>) result).add(bvo);
			}
			// in a frame block scope or an always block the new statements go into an implicit seq block
			if (currentScope instanceof XFrameBlockEvalScope //
					|| (rfElement instanceof IRfActionBlockElement //
							&& ((IRfActionBlockElement) rfElement).isAlways())//
			) {
				currentHidOperator.lhValue = HidOperator.SEQ_BLOCK_IMPLICIT;
				currentHidOperator.rhValues = null;
				currentHidOperator.rhValues = result;
				return result;
			}
			if (rfElement instanceof IRfActionBlockElement) {
				IRfScopeElement scopeElement = rfElement.getEnclosingScope();
				// Directly inside a foreach block only the right values are replaced; the left
				// value is kept.
				if (scopeElement instanceof IRfActionBlockElement && ((IRfActionBlockElement) scopeElement).isForEach()) {
					// inside a foreach block the new statements replace the body directly
					currentHidOperator.rhValues = null;
					currentHidOperator.rhValues = result;
					return result;
				}
			}
			// Otherwise each operator statement overwrites the current operator's left and right
			// values in turn. With several statements the last operator wins, and non-operator
			// entries are skipped.
			for (IHidObject bvo : result) {
				if (!(bvo instanceof HidOperator)) {
					continue;
				}
				HidOperator newOperator = (HidOperator) bvo;
				IHidObject newLhs = null;
				ListContainer<IHidObject> newOperands = newOperator.rhValues;
				IHidObject newLVal = newOperator.lhValue;
				newLhs = newLVal;
				currentHidOperator.rhValues = null;
				if (newOperands != null) {
					for (IHidObject oo : newOperands) {
						currentHidOperator.addRHValue(oo, false);
					}
				}
				currentHidOperator.lhValue = null;
				if (newLhs != null) {
					currentHidOperator.addLHValue(newLhs, false);
				}
				// For loops also take over the new step and condition, which are held outside the
				// left and right values.
				if (bvo instanceof ForLoopStatement && currentHidOperator instanceof ForLoopStatement) {
					((ForLoopStatement) currentHidOperator).stepHidObject = ((ForLoopStatement) bvo).stepHidObject;
					((ForLoopStatement) currentHidOperator).condition = ((ForLoopStatement) bvo).condition;
				}
			}
			return result;
		}

		/**
		 * 
		 * @param interceptor
		 *            The interceptor to forward to the hid operator when evaluating
		 * @param currentEvaluator
		 *            evaluator to pass to the hid operator to evaluate with
		 * @param currentScope
		 *            the current evaluation scope
		 * @param context
		 *            the bitvector context
		 */
		public void hotSwap(IHidEvaluationGuardian interceptor, IHidEvaluator currentEvaluator, XEvalScope currentScope, BitVectorContext context);

		/**
		 * @return the parser path of the declaration of the named element, or <code>null</code> if there is none
		 */
		default ParserPath getParserPath() {
			IRfNamedElement rfElement = getNamedElement();
			// Null when there is no named element or it has no declaration.
			return rfElement != null && rfElement.getDeclaration() != null ? rfElement.getDeclaration().getParserPath() : null;
		}

		/**
		 *
		 * @return the rf element this operator was created from
		 */
		public IRfNamedElement getNamedElement();

	}

	public interface IDeclarationStatement extends IHidOperator {

		/**
		 *
		 * @return the name of the field declared
		 */
		public String getFieldName();

		/**
		 *
		 * @return the rf field element
		 */
		public IRfFieldElement getField();

	}

	/**
	 * an intermediary interface which allows to create an output copy of any declaration of a variable which can have
	 * an initial value.
	 */
	public interface IInitialValueDeclarationStatement extends IDeclarationStatement {

		/**
		 * @return an output copy of this declaration
		 */
		IInitialValueDeclarationStatement createOutputCopy();

	}

}
