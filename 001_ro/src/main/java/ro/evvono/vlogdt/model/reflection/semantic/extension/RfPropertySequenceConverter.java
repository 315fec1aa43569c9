package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.assertion.AssertStateKind;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.assertion.AssertTMBinaryState;
import ro.evvono.dvt.model.reflection.assertion.AssertTMLHImplicationStateUtils;
import ro.evvono.dvt.model.reflection.assertion.AssertTMNotState;
import ro.evvono.dvt.model.reflection.assertion.AssertTMPropertySequenceCallState;
import ro.evvono.dvt.model.reflection.assertion.AssertTMState;
import ro.evvono.dvt.model.reflection.assertion.AssertTMStateAbbrevDelay;
import ro.evvono.dvt.model.reflection.assertion.AssertTMStateAbbrevRangeDelay;
import ro.evvono.dvt.model.reflection.assertion.AssertTMStateDelay;
import ro.evvono.dvt.model.reflection.assertion.AssertTMStateExecute;
import ro.evvono.dvt.model.reflection.assertion.AssertTMStateQualifier.AssertQualifierCache;
import ro.evvono.dvt.model.reflection.assertion.AssertTMStateRangeDelay;
import ro.evvono.dvt.model.reflection.assertion.AssertTMStateSeqItemMatch;
import ro.evvono.dvt.model.reflection.assertion.AssertTMTransition;
import ro.evvono.dvt.model.reflection.assertion.AssertTMWaitingEventState;
import ro.evvono.dvt.model.reflection.assertion.IAssertTMState;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

/**
 * One converter owns one AssertTM, created in the constructor, and every translate step appends to
 * it.
 */
public class RfPropertySequenceConverter {
	
	/**
	 * Statement whose LH value convert() translates; it also supplies the assert element and the
	 * text used in error messages.
	 */
	private final HidEvalCenter.ConcurrentAssertStatement concurrentAssertStatement;
	private final IRfAssertExpectElement assertElement;
	private final IHidEvaluationGuardian guardian;
	/**
	 * Bottom element is the enclosing evaluator from construction; the top is the evaluator that
	 * new states are created with, and translatePropertySequenceCall pushes and pops around a call
	 * body.
	 */
	private final Deque<IHidEvaluator> evaluatorStack;
	/**
	 * Machine under construction, shared by every translate method; its head, success, failure,
	 * fail stack and transition table are read and written throughout.
	 */
	private final AssertTM assertTM;
	
	/**
	 * Builds a converter whose machine starts from the template; the assert element is read from
	 * the statement's named element.
	 */
	public static RfPropertySequenceConverter create(HidEvalCenter.ConcurrentAssertStatement state, IRfAssertExpectElement element, IHidEvaluator enclosingEvaluator, HidOperator template, IHidEvaluationGuardian guardian) {
		return new RfPropertySequenceConverter(state, enclosingEvaluator, template, guardian);
	}

	private RfPropertySequenceConverter(HidEvalCenter.ConcurrentAssertStatement state, IHidEvaluator enclosingEvaluator, HidOperator template, IHidEvaluationGuardian guardian) {
		this.concurrentAssertStatement = state;
		// Assumes the statement's named element is an IRfAssertExpectElement; any other element
		// fails this cast.
		this.assertElement = (IRfAssertExpectElement)state.getNamedElement();
		this.guardian = guardian;
		this.evaluatorStack = new ArrayDeque<>();
		// Pushed first so it stays at the bottom, where buildAssertTM finds it with
		// descendingIterator when registering the finished machine.
		this.evaluatorStack.push(enclosingEvaluator);
		this.assertTM = AssertTM.of(state, enclosingEvaluator, template);
	}

	/**
	 * For an access such as a member or argument access, the parent hid is resolved instead, so a
	 * call like p(a) resolves to the element named by p.
	 */
	static IRfNamedElement resolveElement(IHidObject hid) {
		IHidObject hidObject = hid;
		if (hid instanceof HidAccess) {
			hidObject = ((HidAccess) hid).getParentHid();
		}
		return HidUtils.getResolvedElement(hidObject);
	}

	/**
	 * Runs the whole translation from the machine's head and links the final tail to success. It
	 * chains any pending fail states into failure, records preponed hids and sampled-value calls,
	 * and then either registers the machine or logs an error and returns null.
	 */
	private AssertTM buildAssertTM(IHidObject hidObject) {
		if (hidObject == null) {
			return null;
		}

		// convert only passes operator trees here, and this cast assumes they are RfHidOperator
		// instances.
		RfHidOperator rootOperator = (RfHidOperator) hidObject;
		// One-element array used as a mutable reference, so that recursive translate calls can
		// move the shared tail forward and callers see the new tail.
		IAssertTMState currState[] = new IAssertTMState[1];
		currState[0] = this.assertTM.getHead();

		IHidObject operatorToTranslate = rootOperator;
		// A top-level simple unary operator is unwrapped, so its operand's states hang directly
		// off the head.
		if (rootOperator.isSimpleOperator() && (rootOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR)) {
			operatorToTranslate = rootOperator.getLHValue();
		}
		this.translate(operatorToTranslate, currState);

		// Whatever state translation ended on leads to success with no operator on the transition.
		this.assertTM.addTransition(currState[0], this.assertTM.getSuccess(), null);

		if (!this.assertTM.assertFailStack.isEmpty()) {
			// Chain the pending fail states and end the chain in the failure state
			AssertTMStateExecute failedState = null;
			AssertTMStateExecute firstFailedState = null;
			// Pops fail states that nested constructs left behind and links each popped state to
			// the next one. For example, a stack holding A above B yields A -> B -> failure.
			while (!this.assertTM.assertFailStack.isEmpty()) {
				AssertTMStateExecute nextFailedState = this.assertTM.assertFailStack.pop();
				if (firstFailedState == null) {
					firstFailedState = nextFailedState;
				}
				if (failedState != null) {
					this.assertTM.addTransition(failedState, nextFailedState, null);
				}
				failedState = nextFailedState;
			}

			// The chain's last state gets an edge to failure unless it is the failure state
			// itself, which avoids a self-loop.
			if (failedState != null && (failedState != this.assertTM.getFailure())) {
				this.assertTM.addTransition(failedState, this.assertTM.getFailure(), null);
			}
		}

		// Collects the hids of the whole tree, skipping implicits and associations, and registers
		// them on the machine as preponed.
		Set<IHid> preponedFlattenedHids = HidUtils.flattenToHids(hidObject, HidFlatteningOption.IMPLICITS_AND_ASSOCIATIONS_EXCLUDED);
		for (IHid hid : preponedFlattenedHids) {
			this.assertTM.addPreponedHid(hid);
		}
		collectSampledValueFunctions(rootOperator);

		IRfDefElement declaration = this.assertElement.getDeclaration();
		// Without a declaration, messages report the path "<unknown>" and line -1.
		ParserPath parserPath = declaration != null ? declaration.getParserPath() : new ParserPath("<unknown>"); //$NON-NLS-1$
		int declLine = declaration != null ? declaration.getStartLine() : -1;

		// Success needs three things: the tail moved off the head, and the machine has at least
		// one state and one transition-table key. Otherwise the translation counts as failed.
		if (currState[0] != this.assertTM.getHead() && !this.assertTM.states.isEmpty() && !this.assertTM.transitionTable.keySet().isEmpty()) {
			// Succeeded
			if (this.guardian.isAddExtraDebugInfo()) {
				StringBuilder sb = new StringBuilder();
				sb.append(DVTStringUtil.concat("*** Warning: Concurrent Assert: '", //$NON-NLS-1$
						this.assertElement.getName(), "' converted in '", HidUtils.toNiceString(hidObject), "'", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						System.lineSeparator()));
				if (this.assertTM.disableIffCondition != null) {
					sb.append(DVTStringUtil.concat("    ", "disable iff: '", HidUtils.toNiceString(this.assertTM.disableIffCondition), "'", System.lineSeparator())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				sb.append(this.assertTM.toString("    ")); //$NON-NLS-1$
				sb.append(DVTStringUtil.concat("    at line ", Integer.valueOf(declLine), " in ", parserPath, System.lineSeparator())); //$NON-NLS-1$ //$NON-NLS-2$
				this.guardian.logMessage(sb.toString());
			}

			// descendingIterator starts at the bottom of the stack, which is the enclosing
			// evaluator from the constructor, whatever property calls pushed since. It must be an
			// XValueHolder to supply the instance holder used as the registration key.
			IHidEvaluator enclosingEvaluator = this.evaluatorStack.descendingIterator().next();
			this.guardian.getFactory().registerAssertTM(((XValueHolder) enclosingEvaluator).getInstanceHolder(), this.assertElement, this.assertTM);

			return this.assertTM;
		}
		// Failed
		StringBuilder sb = new StringBuilder();
		sb.append(DVTStringUtil.concat("*** Error: Fail to translate assertion '", //$NON-NLS-1$
				this.assertElement.getName(), "'. Converted in '", HidUtils.toNiceString(hidObject), "'", System.lineSeparator())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append(DVTStringUtil.concat("    at line ", Integer.valueOf(declLine), " in ", parserPath, System.lineSeparator())); //$NON-NLS-1$ //$NON-NLS-2$
		this.guardian.logMessage(sb.toString());

		return null;
	}

	/**
	 * Walks the tree with implicits excluded and records every RfHidAccessArgs whose parent hid
	 * name is one of the SVA sampled-value functions. The visitor returns true for every object.
	 */
	private void collectSampledValueFunctions(RfHidOperator rootOperator) {
		HidUtils.flattenToObjects(object -> {
			if (object instanceof RfHidAccessArgs) {
				RfHidAccessArgs hidAccessArgs = (RfHidAccessArgs) object;
				if (hidAccessArgs == (RfHidAccessArgs) object) {
					Hid parentElement = hidAccessArgs.getParentHid();
					if (IXSampledValueFactory.SVA_SAMPLED_FUNCTIONS.contains(parentElement.getName())) {
						this.assertTM.addSampledValueFunction(hidAccessArgs);
					}
					return true;
				}
			}
			return true;
		}, rootOperator, HidFlatteningOption.IMPLICITS_EXCLUDED);
	}

	/**
	 * Translates one node, appends its states after currState[0], and returns the new tail, which
	 * is also left in currState[0]. A null node returns null and leaves the tail unchanged. Node
	 * kinds that are not handled throw UnknownHidObjectEvaluationException.
	 */
	private IAssertTMState translate(IHidObject hidObject, IAssertTMState[] currState) {
		IHidObject itemToTranslate = hidObject;
		if (hidObject == null) {
			return null;
		}
		// Leaves (hids, accesses, implicits) each become a single state linked from the current
		// tail.
		if (HidUtils.isHid(itemToTranslate) || HidUtils.isHidAccess(itemToTranslate) || HidUtils.isHidImplicit(itemToTranslate)) {
			IAssertTMState t1 = this.assertTM.createState(itemToTranslate, this.evaluatorStack.peek());
			currState[0] = this.assertTM.addTransition(currState[0], t1, null);
			return currState[0];
		} else if (HidUtils.isOperator(itemToTranslate)) {
			RfHidOperator operator = (RfHidOperator) itemToTranslate;

			// Property/sequence calls made by instantiatePropertySequence are recognised by type
			// id before the simple/complex split.
			if (operator.getOperatorType() == IHidOperatorConstants.OperatorType.PROPERTY_SEQUENCE_CALL.id) {
				return translatePropertySequenceCall(currState, operator);
			}

			if (operator.isSimpleOperator()) {

				// A simple unary operator adds no state of its own; only its operand is
				// translated.
				if (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
					return translate(operator.getLHValue(), currState);
				} else {
					// Simple binary operators are chained as LH then RH values in reverse index
					// order. For example, RH values [x, y] give LH -> y -> x.
					currState[0] = translate(operator.getLHValue(), currState);
					ListContainer rhs = operator.getRHValues();

					for (int i = rhs.size() - 1; i >= 0; --i) {
						IHidObject rhValue = (IHidObject) rhs.get(i);

						currState[0] = translate(rhValue, currState);
					}

					return currState[0];
				}

			} else {
				if (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
					// A property 'not' gets its own branch, with a NOT state and report states.
					if (operator.isPropertyNot()) {
						return translateNot(currState, operator);
					}

					boolean ignoreOperator = operator.isClockingEvent();
					// Item is clocked
					boolean clockItem = ignoreOperator && this.assertTM.consumeClockingEvent(operator);

					IAssertTMState t1 = null;

					// A clocking event that is not consumed and that follows a delay,
					// waiting-event or property-call state becomes a waiting-event state. Any
					// other operator gets a normal state, marked with the ignore qualifier when
					// its clocking event was consumed.
					if (ignoreOperator && !clockItem && AssertTMState.hasKind(currState[0], AssertStateKind.DELAY, AssertStateKind.WAITING_EVENT, AssertStateKind.PROP_SEQ_CALL)) {
						t1 = AssertTMWaitingEventState.createWaitingEventState(operator, this.assertTM, evaluatorStack.peek());
					} else {
						t1 = this.assertTM.createState(operator, this.evaluatorStack.peek());
						if (clockItem) {
							t1.addQualifer(AssertQualifierCache.IGNORE_QUALIFER);
						}
					}

					currState[0] = this.assertTM.addTransition(currState[0], t1, null);

					// A range delay also gets a fail state created on the machine, which handles
					// the case where the range runs out.
					if (t1.getKind() == AssertStateKind.DELAY_RANGE) {
						AssertTMStateRangeDelay.createFailState(this.assertTM);
					}

					return currState[0];
				}

				IHidObject lhValue = operator.getLHValue();
				ListContainer rhValues = operator.getRHValues();

				// Complex binary operators are dispatched in order: binary assert
				// (and/or/intersect), implication, sequential or disable iff, abbreviation,
				// match-item list, and otherwise a single state.
				if (operator.isAssertBinary()) {
					return translateBinary(currState, operator, lhValue);
				}
				if (operator.isAssertImplication()) {
					return translateImplication(currState, operator);
				}
				if (operator.isAssertSequential() || operator.isAssertDisableIff()) {
					if (operator.isAssertDisableIff()) {
						// For disable iff, the condition is the LH operand of the LH operator. It
						// is stored on the machine rather than translated into states, so only the
						// RH values add states.
						this.assertTM.disableIffCondition = ((IHidOperator) operator.getLHValue()).getLHValue();
					} else {
						/* An empty LH value is generated when the concatenation has some items missing */
						if (!(lhValue instanceof HidImplicit && ((HidImplicit) lhValue).isEmptyType())) {
							currState[0] = translate(lhValue, currState);
						}
					}

					// A sequential operator with no RH values ends after its LH part.
					if (!operator.hasRHValues()) {
						return currState[0];
					}
					IHidObject firstRHValue = operator.getFirstRHValue();
					// When the first RH value is a property 'not', only that operand is translated
					// and the method returns its NOT state as the tail.
					if (HidUtils.isOperator(firstRHValue) && ((IHidOperator) firstRHValue).isPropertyNot()) {
						return translateNot(currState, (IHidOperator) firstRHValue);
					}

					// RH values are chained in reverse index order, as in the simple binary case.
					for (int i = rhValues.size() - 1; i >= 0; --i) {
						IHidObject rhValue = (IHidObject) rhValues.get(i);

						currState[0] = translate(rhValue, currState);
					}

					return currState[0];
				} else if (operator.isSequenceExprAbbrev()) {
					return translateSequenceAbbrev(currState, operator, lhValue);
				} else if (operator.isSeqExprMatchItemList()) {
					// RHS is a list of sequence match items
					return translateSeqItemMatchList(currState, (HidOperator) operator);
				} else {
					// Any other complex operator is modelled as one state that evaluates the whole
					// operator.
					IAssertTMState t1 = this.assertTM.createState(operator, this.evaluatorStack.peek());
					currState[0] = this.assertTM.addTransition(currState[0], t1, null);

					return currState[0];
				}
			}
		} else {
			throw new UnknownHidObjectEvaluationException(hidObject);
		}
	}

	/**
	 * Expects the first RH value to be a SEQ_MATCH_ITEM_LIST operator. The LH is translated first,
	 * then each list item (in reverse index order) becomes a SEQ_ITEM_MATCH state. A different
	 * shape, or an item that is not an operator, throws.
	 */
	private IAssertTMState translateSeqItemMatchList(IAssertTMState[] currState, HidOperator rootOperator) {
		IHidObject lhValue = rootOperator.getLHValue();
		IHidObject rhValue = rootOperator.getFirstRHValue();
		if (rhValue instanceof HidOperator) {
			HidOperator rhOperator = (HidOperator) rhValue;
			if (rhOperator.getOperatorType() == IHidOperatorConstants.OperatorType.SEQ_MATCH_ITEM_LIST.id) {
				currState[0] = translate(lhValue, currState);
				ListContainer rhs = rhOperator.getRHValues();

				for (int i = rhs.size() - 1; i >= 0; --i) {
					IHidObject item = (IHidObject) rhs.get(i);
					if (item instanceof HidOperator) {
						HidOperator seqItemMatchOperator = (HidOperator) item;
						AssertTMStateSeqItemMatch seqItemMatchState = new AssertTMStateSeqItemMatch(AssertStateKind.SEQ_ITEM_MATCH, seqItemMatchOperator, assertTM);
						currState[0] = this.assertTM.addTransition(currState[0], seqItemMatchState, null);
					} else {
						throw new UnknownHidObjectEvaluationException(rootOperator);
					}
				}

				return currState[0];
			}
		}
		throw new UnknownHidObjectEvaluationException(rootOperator);
	}

	/**
	 * Frames the called body between two PROP_SEQ_CALL states, one qualified PROP_SEQ_START and
	 * one PROP_SEQ_END, both built with the caller's evaluator. The body itself is translated with
	 * the property's static holder as the current evaluator.
	 */
	private IAssertTMState translatePropertySequenceCall(IAssertTMState[] currState, RfHidOperator rootOperator) {
		RfHidOperator.XPropertySequenceCallOperator propertySequenceCallOperator = (RfHidOperator.XPropertySequenceCallOperator) rootOperator;
		HidOperator operator = propertySequenceCallOperator.getOperator();
		@SuppressWarnings("unchecked")
		List<HidOperator> declarationOperators = propertySequenceCallOperator.getDeclarationOperators();

		IHidEvaluator enclosingEvaluator = evaluatorStack.peek();
		// Computes the evaluator of the property's static scope from the call and the caller's
		// evaluator; the factory then supplies the static holder for the property in that scope.
		IHidEvaluator newEnclosingEvaluator = AssertTMPropertySequenceCallState.computeEnclosingStaticEvaluator(propertySequenceCallOperator.getPropertyCall(), propertySequenceCallOperator.getRfPropertySequence(),
				enclosingEvaluator, true);
		XValueHolder holder = guardian.getFactory().getStaticHolder(XNamedElement.fromEvaluator(propertySequenceCallOperator.getRfPropertySequence(), newEnclosingEvaluator, false, false), null);

		AssertTMPropertySequenceCallState start = new AssertTMPropertySequenceCallState(propertySequenceCallOperator.getPropertyCall(), operator, enclosingEvaluator, declarationOperators,
				AssertStateKind.PROP_SEQ_CALL, assertTM);
		start.addQualifer(AssertQualifierCache.PROP_SEQ_START);
		currState[0] = assertTM.addTransition(currState[0], start, null);

		// The holder is on top only while the body is translated, so body states use it and the
		// end state goes back to the caller's evaluator.
		evaluatorStack.push(holder);
		currState[0] = translate(operator, currState);

		evaluatorStack.pop();
		AssertTMStateExecute end = new AssertTMPropertySequenceCallState(propertySequenceCallOperator.getPropertyCall(), operator, enclosingEvaluator, declarationOperators,
				AssertStateKind.PROP_SEQ_CALL, assertTM);
		end.addQualifer(AssertQualifierCache.PROP_SEQ_END);
		currState[0] = assertTM.addTransition(currState[0], end, null);

		return currState[0];
	}

	/**
	 * Builds the antecedent with its own fail state pushed, appends a success state, adds a
	 * one-cycle delay for the non-overlapping form, pops back to the antecedent's fail state and
	 * then chains the consequent (RH values in reverse index order).
	 */
	private IAssertTMState translateImplication(IAssertTMState[] currState, RfHidOperator operator) {

		boolean isNonOverlappingImplication = operator.isAssertNonOverlappingImplication();

		AssertTMState implicationSuccess;
		// Reads the innermost pending fail state. isNot is true when it is a FAIL state qualified
		// NOT, which is the state translateNot pushes, so an implication directly under 'not' is
		// built as negated.
		AssertTMStateExecute parentState = this.assertTM.assertFailStack.peek();
		boolean isNot = parentState.getKind() == AssertStateKind.FAIL && parentState.hasQualifier(AssertQualifierCache.NOT_QUALIFIER);
		IHidEvaluator evaluator = this.evaluatorStack.peek();
		AssertTMStateExecute implicationFail = new AssertTMLHImplicationStateUtils.AssertTMLHImplicationStateFail(evaluator, isNot, this.assertTM);
		implicationFail.addQualifer(AssertQualifierCache.FINAL_QUALIFIER);
		implicationFail.addQualifer(AssertQualifierCache.IMPL_LH);
		// Outside a 'not', an antecedent failure is marked silent; under 'not' it is not.
		if (!isNot) {
			implicationFail.addQualifer(AssertQualifierCache.SILENT_FAIL);
		}
		// While the LH is translated, nested states see implicationFail as their innermost fail
		// state.
		this.assertTM.assertFailStack.push(implicationFail);

		currState[0] = translate(operator.getLHValue(), currState);
		implicationSuccess = new AssertTMLHImplicationStateUtils.AssertTMLHImplicationStateSuccess(evaluator, isNot, this.assertTM);
		implicationSuccess.addQualifer(AssertQualifierCache.FINAL_QUALIFIER);
		implicationSuccess.addQualifer(AssertQualifierCache.IMPL_LH);
		currState[0] = this.assertTM.addTransition(currState[0], implicationSuccess, null);
		this.assertTM.createTransition(operator, currState[0]);

		// For the non-overlapping form, a cycle-delay operator on the implicit constant "1" is
		// built and appended as a state, with the implication operator attached to that
		// transition.
		if (isNonOverlappingImplication) {
			HidImplicit implicitHid = this.assertTM.hidBuilders.buildImplicit("1", -1); //$NON-NLS-1$
			HidOperatorOccurrence occurrence = HidOperatorOccurrence.DUMMY_OCCURRENCE;
			HidOperator delayOperator = this.assertTM.hidBuilders.buildCycleDelayConstOperator(implicitHid, Collections.emptyList(), IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
					occurrence);

			IAssertTMState delayState = this.assertTM.createState(delayOperator, this.evaluatorStack.peek());
			currState[0] = this.assertTM.addTransition(currState[0], delayState, operator);
			this.assertTM.createTransition(operator, currState[0]);
		}

		// Removes implicationFail and anything pushed above it, so consequent states see the
		// enclosing fail state instead.
		popFailStackTo(implicationFail);
		ListContainer rhValues = operator.getRHValues();
		for (int i = rhValues.size() - 1; i >= 0; --i) {
			currState[0] = translate((IHidObject) rhValues.get(i), currState);
		}

		return currState[0];
	}

	/**
	 * Pops until expectedObject has been popped, but never pops the last remaining element. For
	 * example, [X, F, bottom] with F expected leaves [bottom]; if F is absent, everything except
	 * the bottom element is popped.
	 */
	private void popFailStackTo(AssertTMStateExecute expectedObject) {
		while (this.assertTM.assertFailStack.size() > 1 && (this.assertTM.assertFailStack.pop() != expectedObject)) {}
	}

	/**
	 * Builds a fork. One binary state leads to two branches, the first RH value and the LH, each
	 * started from that state. Each branch has its own FAIL report state on the fail stack while
	 * it is translated and gets a SUCCESS report state after its last state. The binary state is
	 * returned as the tail. With no RH values, the method returns null and adds nothing.
	 */
	private IAssertTMState translateBinary(IAssertTMState[] currState, RfHidOperator operator, IHidObject lhValue) {
		if (!operator.hasRHValues()) {
			return null;
		}
		int operatorType = operator.getOperatorType();
		AssertStateKind sk = null;
		// Only these three operator type ids are handled (as AND, OR and INTERSECT); any other id
		// throws.
		if (operatorType == 30) {
			sk = AssertStateKind.AND;
		} else if (operatorType == 161) {
			sk = AssertStateKind.OR;
		} else if (operatorType == 134) {
			sk = AssertStateKind.INTERSECT;
		}
		if (sk == null) {
			throw new UnknownHidObjectEvaluationException(operator);
		}
		IAssertTMState localCurrState;
		IHidEvaluator localEvaluator = this.evaluatorStack.peek();

		AssertTMBinaryState andState = new AssertTMBinaryState(sk, operator, this.assertTM);
		andState.addQualifer(AssertQualifierCache.BINARY_START);
		// LH value translation
		{
			AssertTMStateExecute failState;
			{
				failState = AssertTMBinaryState.createBinaryReportState(AssertStateKind.FAIL, localEvaluator, andState);
				failState.addQualifer(AssertQualifierCache.BINARY_LH);
			}
			// The binary state is linked from the current tail and given a transition entry for
			// the operator before either branch is translated.
			localCurrState = this.assertTM.addTransition(currState[0], andState, null);
			currState[0] = localCurrState;
			this.assertTM.createTransition(operator, currState[0]);

			// Pushed only for the LH translation and popped right after, so only states created
			// inside the LH branch see this fail state.
			this.assertTM.assertFailStack.push(failState);
			localCurrState = translate(lhValue, currState);
			{
				AssertTMStateExecute afterSuccess = AssertTMBinaryState.createBinaryReportState(AssertStateKind.SUCCESS, localEvaluator, andState);
				afterSuccess.addQualifer(AssertQualifierCache.BINARY_LH);
				this.assertTM.addTransition(localCurrState, afterSuccess, null);
			}
			this.assertTM.assertFailStack.pop();
		}

		// RH value translation
		{
			AssertTMStateExecute failState;
			{
				failState = AssertTMBinaryState.createBinaryReportState(AssertStateKind.FAIL, localEvaluator, andState);
				failState.addQualifer(AssertQualifierCache.BINARY_RH);
			}
			// The tail is reset to the binary state so that the RH branch starts from the same
			// point as the LH branch rather than from the end of the LH branch.
			currState[0] = andState;
			this.assertTM.assertFailStack.push(failState);
			IHidObject rhValue = operator.getFirstRHValue();
			localCurrState = translate(rhValue, currState);
			{
				AssertTMStateExecute afterSuccess = AssertTMBinaryState.createBinaryReportState(AssertStateKind.SUCCESS, localEvaluator, andState);
				afterSuccess.addQualifer(AssertQualifierCache.BINARY_RH);
				this.assertTM.addTransition(localCurrState, afterSuccess, null);
			}
			this.assertTM.assertFailStack.pop();
		}
		currState[0] = andState;
		return currState[0];
	}

	/**
	 * Translates a sequence abbreviation (repetition) into prev, start and end abbreviation states
	 * around the LH, optionally unrolling a lower bound first. It throws IllegalStateException
	 * when the first RH value is not an RfHidOperator.
	 */
	private IAssertTMState translateSequenceAbbrev(final IAssertTMState[] currState, RfHidOperator operator, IHidObject lhValue) {
		if (!(operator.getFirstRHValue() instanceof RfHidOperator)) {
			throw new IllegalStateException();
		}
		AssertTMStateAbbrevDelay startDelay = (AssertTMStateAbbrevDelay) this.assertTM.createState(operator, this.evaluatorStack.peek());
		startDelay.addQualifer(AssertQualifierCache.ABBREV_START);

		// For a binary-kind abbreviation whose left bound is above 1, the LH is first unrolled
		// that many times with a one-cycle delay between copies. For example, left = 3 gives LH,
		// delay, LH, delay, LH, because the delay is added only for i <= 1.
		if ((startDelay.abbrevDetails.left > 1) && (startDelay.abbrevDetails.operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR)) {
			AssertTMTransition inputT1 = this.assertTM.transitionTable.get(currState[0]);
			// Makes sure the incoming tail has a transition entry before the unrolled chain is
			// attached to it.
			if (inputT1 == null) {
				this.assertTM.createTransition(null, currState[0]);
			}
			HidImplicit implicitHid = this.assertTM.hidBuilders.buildImplicit("1", -1); //$NON-NLS-1$
			HidOperatorOccurrence occurrence = HidOperatorOccurrence.DUMMY_OCCURRENCE;
			final HidOperator delayOperator = this.assertTM.hidBuilders.buildCycleDelayConstOperator(implicitHid, Collections.emptyList(), IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
					occurrence);
			for (int i = 0; i < startDelay.abbrevDetails.left; ++i) {
				currState[0] = translate(lhValue, currState);
				if (i <= startDelay.abbrevDetails.left - 2) {
					AssertTMStateDelay delayState = (AssertTMStateDelay) this.assertTM.createState(delayOperator, this.evaluatorStack.peek());
					delayState.addQualifer(AssertQualifierCache.ABBREV_DELAY);
					currState[0] = this.assertTM.addTransition(currState[0], delayState, null);
				}
			}
		}

		// The prev and start states are linked in that order before the repeated LH; start gets a
		// transition entry for the operator if it has none.
		AssertTMStateAbbrevDelay prevDelay = (AssertTMStateAbbrevDelay) this.assertTM.createState(operator, this.evaluatorStack.peek());
		prevDelay.addQualifer(AssertQualifierCache.ABBREV_PREV);
		currState[0] = this.assertTM.addTransition(currState[0], prevDelay, null);
		currState[0] = this.assertTM.addTransition(currState[0], startDelay, null);
		AssertTMTransition inputT1 = this.assertTM.transitionTable.get(currState[0]);
		if (inputT1 == null) {
			this.assertTM.createTransition(operator, currState[0]);
		}

		// for range delay: handle the failure case
		AssertTMStateExecute originalRangeFailState = null;
		boolean needToHandleRangeFailure = startDelay.getKind() == AssertStateKind.ABBREV_RANGE;
		// For a range abbreviation, a fail state (flag true) is pushed while the repeated LH is
		// translated. It is then popped and replaced by a second fail state (flag false) that
		// stays on the stack, and buildAssertTM later chains that state into failure.
		if (needToHandleRangeFailure) {
			originalRangeFailState = AssertTMStateAbbrevRangeDelay.createFailState(this.assertTM, true);
			this.assertTM.assertFailStack.push(originalRangeFailState);
		}

		currState[0] = translate(lhValue, currState);
		AssertTMStateAbbrevDelay endDelay = (AssertTMStateAbbrevDelay) this.assertTM.createState(operator, this.evaluatorStack.peek());
		endDelay.addQualifer(AssertQualifierCache.ABBREV_END);

		// All three states share one tuple, so each can reach the other two.
		AssertTMStateAbbrevDelay.AbbrevTuple abbrevTuple = new AssertTMStateAbbrevDelay.AbbrevTuple(prevDelay, startDelay, endDelay);
		prevDelay.setAbbrevTuple(abbrevTuple);
		startDelay.setAbbrevTuple(abbrevTuple);
		endDelay.setAbbrevTuple(abbrevTuple);

		currState[0] = this.assertTM.addTransition(currState[0], endDelay, null);

		if (needToHandleRangeFailure) {
			popFailStackTo(originalRangeFailState);
			AssertTMStateExecute newRangeFailState = AssertTMStateAbbrevRangeDelay.createFailState(this.assertTM, false);
			this.assertTM.assertFailStack.push(newRangeFailState);
		}

		return currState[0];
	}

	/**
	 * Creates a NOT state that keeps the enclosing innermost fail state, translates the operand
	 * with a FAIL report state pushed, and appends a SUCCESS report state after the operand. The
	 * NOT state, not the operand's last state, becomes the tail, so later items chain from it.
	 */
	private IAssertTMState translateNot(IAssertTMState[] currState, IHidOperator operator) {
		AssertTMNotState state = new AssertTMNotState(operator, assertTM.assertFailStack.peek(), assertTM);
		state.addQualifer(AssertQualifierCache.NOT_QUALIFIER);
		IAssertTMState notState = this.assertTM.addTransition(currState[0], state, null);
		currState[0] = notState;
		this.assertTM.createTransition(operator, currState[0]);

		AssertTMStateExecute afterSuccess = AssertTMNotState.createNotReportState(AssertStateKind.SUCCESS, state);
		afterSuccess.addQualifer(AssertQualifierCache.NOT_QUALIFIER);
		AssertTMStateExecute afterFail = AssertTMNotState.createNotReportState(AssertStateKind.FAIL, state);
		afterFail.addQualifer(AssertQualifierCache.NOT_QUALIFIER);
		this.assertTM.assertFailStack.push(afterFail);

		IHidObject lhOperand = operator.getLHValue();
		IAssertTMState lastState = translate(lhOperand, currState);
		this.assertTM.addTransition(lastState, afterSuccess, null);
		// Drops the operand's FAIL report state and anything pushed above it before returning.
		popFailStackTo(afterFail);
		currState[0] = state;
		return state;
	}

	/**
	 * Entry point: returns null unless the statement's LH is an operator. Otherwise it works on
	 * hidObjectCopy of the tree and returns the machine built by buildAssertTM, or null if
	 * translation failed.
	 */
	public AssertTM convert() {
		IHidObject hidObject = concurrentAssertStatement.getLHValue();
		if (!HidUtils.isOperator(hidObject)) {
			return null;
		}
		hidObject = ((HidOperator) hidObject).hidObjectCopy();
		// Each pass replaces the first remaining property/sequence operand found depth-first. The
		// loop ends when findPropertySequenceOperand finds none, and then the fully instantiated
		// tree is translated.
		while (true) {
			IHidObject propertySequence = findPropertySequenceOperand(hidObject);
			if (propertySequence != null) {
				IHidObject propertySequenceOperator = instantiatePropertySequence(propertySequence);
				hidObject = replaceOperand(hidObject, propertySequenceOperator, propertySequence);
			} else {
				return this.buildAssertTM(hidObject);
			}
		}
	}

	/**
	 * Depth-first search, LH before RH and RH values in list order, for the first operand that
	 * resolves to an RfPropertySequence. Anything that is not an operator returns null.
	 */
	private IHidObject findPropertySequenceOperand(IHidObject state) {
		if (state == null || !HidUtils.isOperator(state)) {
			return null;
		}
		HidOperator operator = (HidOperator) state;
		IHidObject lhValue = operator.getLHValue();
		if (resolveElement(lhValue) instanceof RfPropertySequence) {
			return lhValue;
		}
		IHidObject lhResult = findPropertySequenceOperand(lhValue);
		if (lhResult != null) {
			return lhResult;
		}
		if (operator.hasRHValues()) {
			for (IHidObject rhValue : operator.getRHValues()) {
				if (resolveElement(rhValue) instanceof RfPropertySequence) {
					return rhValue;
				}
				IHidObject rhResult = findPropertySequenceOperand(rhValue);
				if (rhResult != null) {
					return rhResult;
				}
			}
		}
		return null;
	}

	/**
	 * Replaces oldOperand by identity and changes the tree in place. Association operators are
	 * returned untouched. A direct LH match stops at once, and a single matching RH value is
	 * swapped with setRHValues. Otherwise each RH operator is searched, and a matching
	 * non-operator RH is replaced only when it is a hid or an access with arguments.
	 */
	private IHidObject replaceOperand(IHidObject state, IHidObject newOperand, IHidObject oldOperand) {
		if (state == null || !HidUtils.isOperator(state)) {
			return state;
		}
		if (((HidOperator) state).isAssociation()) {
			return state;
		}
		HidOperator operator = (HidOperator) state;
		IHidObject lhValue = operator.getLHValue();
		if (lhValue == oldOperand) {
			operator.setLHValue(newOperand);
			return operator;
		}
		// The recursive result is not needed, because any replacement happens in place on the
		// nested operator.
		replaceOperand(lhValue, newOperand, oldOperand);
		if (!operator.hasRHValues()) {
			return operator;
		}
		ListContainer<IHidObject> rhValues = operator.getRHValues();
		if (rhValues.size() == 1 && operator.getFirstRHValue() == oldOperand) {
			operator.setRHValues(newOperand);
			return operator;
		}
		int i = 0;
		for (IHidObject rhValue : rhValues) {
			if (HidUtils.isOperator(rhValue)) {
				replaceOperand(rhValue, newOperand, oldOperand);
			} else if (rhValue == oldOperand && (HidUtils.isHid(rhValue) || HidUtils.isHidAccessArgs(rhValue))) {
				((ArrayListContainer) rhValues).set(i, newOperand);
			}
			++i;
		}
		return operator;
	}

	/**
	 * Instantiates a property or sequence call, replacing the formal arguments
	 * with the actual argument expressions (set by position or by default value).
	 */
	private IHidObject instantiatePropertySequence(IHidObject hidObject) {
		// 1. Get property sequence
		IRfNamedElement resolvedElement = resolveElement(hidObject);

		// Anything that does not resolve to a property or sequence is left uninstantiated.
		if (!(resolvedElement instanceof RfPropertySequence)) {
			return null;
		}
		

		List<IHidObject> argValues = null;
		IHidObject realArgsHid = null;

		// 2. Determine current arguments
		RfPropertySequence pg = (RfPropertySequence) resolvedElement;

		// A call with arguments takes its actual argument values from the access copy. A bare hid
		// has no actual arguments, so every formal falls through to the name-based default step.
		if (hidObject instanceof RfHidAccessArgs) {
			RfHidAccessArgs hidArgs = (RfHidAccessArgs) hidObject;
			realArgsHid = hidArgs.hidObjectCopy();
			argValues = ((RfHidAccessArgs) realArgsHid).getArgumentValues();
		}

		if (hidObject instanceof RfHid) {
			RfHid hid = (RfHid) hidObject;
			realArgsHid = hid.hidObjectCopy();
			argValues = Collections.emptyList();
		}

		if (realArgsHid != null && argValues != null) {
			// 3. Evaluate property Sequence, getting initial
			// values & Properties/OperatorsInfo
			
			final XValueHolder pgValueHolder = this.guardian.getFactory().getStaticHolder(XNamedElement.create(pg, null), null);
			// Evaluates the declaration with a copy of the guardian. The complete operators among
			// the result's RH values are the PROPERTY_SPEC operator, which becomes the body, and
			// every other complete operator, which is collected as operator info.
			final IHidOperator firstEvaluationOperator = HidEvalConverter.INSTANCE.convertElement(pg, guardian.copy(), pgValueHolder, null);
			
			final ListContainer<IHidObject> firstEvaluationRhValues = firstEvaluationOperator != null ? firstEvaluationOperator.getRHValues() : ListContainer.emptyContainer();

			// 3.1 Property Sequence operators
			final List<HidOperator> operatorsInfo = new ArrayList<HidOperator>();
			List<? extends IRfFieldElement> pgArguments = pg.getArguments();
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInfos = new LinkedHashMap<String, HidEvalCenter.MethodCallStatement.ArgumentInfo>();
			int idx = 0;

			// 3.2 Property specification
			IHidOperator propertySpec = null;

			for (IHidObject rhValue : firstEvaluationRhValues) {
				if (HidUtils.isOperator(rhValue, HidOperatorQualifier.IS_OPERATOR_COMPLETE.value())) {
					if (HidUtils.isOperatorOfType(rhValue, IHidOperatorConstants.OperatorType.PROPERTY_SPEC)) {
						propertySpec = (IHidOperator) rhValue;
					} else {
						operatorsInfo.add((HidOperator) rhValue);
					}
				}
			}
			// Without a property spec there is nothing to instantiate, so null is returned.
			if (propertySpec == null) {
				return null;
			}
			// Substitution is done on hidObjectCopy of the spec.
			HidOperator instantiatedPf = propertySpec.hidObjectCopy();

			// 4. Instantiate formal arguments with the actual arguments
			// 4.1 Index by Index
			for (IHidObject argHidObject : argValues) {
				IRfFieldElement formalArg = pgArguments.get(idx++);
				String fieldName = formalArg.getName();
				argumentInfos.put(fieldName, new HidEvalCenter.MethodCallStatement.ArgumentInfo(fieldName, formalArg, argHidObject, null));
			}
			// 4.2 Name by Name
			if (pgArguments.size() != argumentInfos.size()) {
				for (IRfFieldElement formalArg : pgArguments) {
					if (argumentInfos.containsKey(formalArg.getName())) {
						continue;
					}

					for (IHidObject o : firstEvaluationRhValues) {
						if (o instanceof RfHidOperator.XInitialDeclarationOperator) {
							RfHidOperator.XInitialDeclarationOperator xid = (RfHidOperator.XInitialDeclarationOperator) o;
							if (xid.getField() == formalArg) {
								String fieldName = formalArg.getName();
								argumentInfos.put(fieldName, new HidEvalCenter.MethodCallStatement.ArgumentInfo(fieldName, formalArg, o, null));
							}
						}
					}
				}
			}

			for (Map.Entry<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argInfos : argumentInfos.entrySet()) {
				HidEvalCenter.MethodCallStatement.ArgumentInfo argInfo = argInfos.getValue();
				IHidObject actualArg = argInfo.argHidObject;
				// An association's first RH value is used as the actual argument instead of the
				// association itself.
				if (HidUtils.isOperator(actualArg) && ((IHidOperator) actualArg).isAssociation()) {
					actualArg = ((IHidOperator) actualArg).getFirstRHValue();
				}
				IRfNamedElement matchingElement = argInfo.formalArg.getResolvedType(true);
				boolean argIsUntyped = matchingElement == RfBitVectorScalarType.UNTYPED;
				String typeClassId = argInfo.formalArg.getDataType() != null ? ((DataType) argInfo.formalArg.getDataType()).getType() : null;
				// Arguments typed event, property or sequence are substituted as they are, like
				// untyped arguments and arguments that are already tick casts.
				boolean argIsEventOrProperty = "event".equals(typeClassId) || "property".equals(typeClassId) || "sequence".equals(typeClassId); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				boolean argIsTickCast = HidUtils.isOperator(actualArg) && ((IHidOperator) actualArg).isTickCast();
				Hid namedContextHid = null;
				if (HidUtils.isHid(actualArg)) {
					namedContextHid = (Hid) actualArg;
				}
				// Any other typed argument is wrapped in a cast built from a type operator over
				// the formal's type and the actual value. A predefined scalar type becomes an
				// implicit carrying typeCode of its name; any other type becomes a hid of the type
				// element.
				if (!argIsUntyped && !argIsEventOrProperty && !argIsTickCast) {
					HidOperator argTypeOperatorCoerced;
					if (matchingElement != null) {
						// check if is a built-in type or a user defined one
						IHidObject typeHid = matchingElement instanceof RfPredefinedScalarType ? (IHidObject) STransformer.BUILDERS.buildImplicit(matchingElement.getName(), typeCode(matchingElement.getName()))
								: STransformer.BUILDERS.buildHid(matchingElement.getName(), matchingElement, HidOccurrence.DUMMY_OCCURRENCE, 0L);

						HidOperator typeOperator = STransformer.BUILDERS.buildOperator(typeHid, Collections.emptyList(), 238, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
								"type", HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L); //$NON-NLS-1$
						argTypeOperatorCoerced = STransformer.BUILDERS.buildOperator((IHidObject) typeOperator, Arrays.asList(actualArg), 538,
								IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "'", HidOperatorOccurrence.DUMMY_OCCURRENCE, 0L); //$NON-NLS-1$
					} else {
						// When the formal's type cannot be resolved, the error is logged and the
						// whole instantiation returns null.
						String errorHeader = "Fail to evaluate concurrent assert '" + HidUtils.toNiceString(concurrentAssertStatement) + "'. "; //$NON-NLS-1$ //$NON-NLS-2$
						guardian.logError(errorHeader + "Fail to compute associated type of argument '" + argInfo.formalArgName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
						return null;
					}
					// The same replacement is applied to the spec body and to every collected
					// operator-info operator.
					replaceFormalArgument(instantiatedPf, argInfo.formalArg, (IHidObject) argTypeOperatorCoerced, namedContextHid);
					propagateToOperators(operatorsInfo, argInfo.formalArg, (IHidObject) argTypeOperatorCoerced, namedContextHid);
				} else {
					replaceFormalArgument(instantiatedPf, argInfo.formalArg, actualArg, namedContextHid);
					propagateToOperators(operatorsInfo, argInfo.formalArg, actualArg, namedContextHid);
				}

			}
			// The call operator keeps the original call hid together with the instantiated body
			// and operator info; translatePropertySequenceCall later unpacks these.
			return STransformer.BUILDERS.propertySequenceCallOperator(hidObject, instantiatedPf, operatorsInfo);

		}
		return null;
	}

	/**
	 * Maps predefined scalar type names to the codes given to implicit type hids. Any name not
	 * listed returns -1.
	 */
	private static int typeCode(final String name) {
		switch (name) {
		case "bit": //$NON-NLS-1$
			return 41;
		case "byte": //$NON-NLS-1$
			return 46;
		case "reg": //$NON-NLS-1$
			return 190;
		case "shortint": //$NON-NLS-1$
			return 204;
		case "integer": //$NON-NLS-1$
			return 131;
		case "int": //$NON-NLS-1$
			return 130;
		case "longint": //$NON-NLS-1$
			return 144;
		case "real": //$NON-NLS-1$
			return 187;
		case "realtime": //$NON-NLS-1$
			return 188;
		case "shortreal": //$NON-NLS-1$
			return 205;
		case "logic": //$NON-NLS-1$
			return 143;
		case "time": //$NON-NLS-1$
			return 226;
		case "string": //$NON-NLS-1$
			return 214;
		}
		return -1;
	}

	private void propagateToOperators(final List<HidOperator> operatorsInfo, final IRfFieldElement formalArg, final IHidObject actualArg, final Hid hid) {
		for (HidOperator operator : operatorsInfo) {
			replaceFormalArgument(operator, formalArg, actualArg, hid);
		}
	}

	/**
	 * Replaces, by element identity, every hid of formalArg in the operator tree with actualArg,
	 * and changes the tree in place. It first adds the HID_IS_PROPERTY_SEQ_REPLACED qualifier to
	 * every hid in actualArg, leaving out implicits and associations. A hid that is not the formal
	 * has its parent chain searched instead, and accesses with arguments have their argument lists
	 * searched.
	 */
	private void replaceFormalArgument(HidOperator operator, IRfNamedElement formalArg, IHidObject actualArg, Hid namedElContextHid) {
		/* Mark the hids of the actual argument as replaced in a property sequence. */
		Set<IHid> flattenedHidObjects = HidUtils.flattenToHids(actualArg, HidFlatteningOption.IMPLICITS_AND_ASSOCIATIONS_EXCLUDED);
		if (flattenedHidObjects != null && !flattenedHidObjects.isEmpty()) {
			flattenedHidObjects.stream().forEach(hid -> {
				((Hid) hid).addQualifier(HidQualifier.HID_IS_PROPERTY_SEQ_REPLACED.value());
			});
		}
		IHidObject lhValue = operator.getLHValue();
		if (HidUtils.isOperator(lhValue)) {
			replaceFormalArgument((HidOperator) lhValue, formalArg, actualArg, namedElContextHid);
		}
		if (HidUtils.isHid(lhValue)) {
			final Hid hidObject = (Hid) lhValue;
			if (hidObject.getElement() == formalArg) {
				operator.setLHValue(actualArg);
			} else {
				replaceInParentHid(hidObject, formalArg, actualArg, namedElContextHid);
			}
		}
		if (HidUtils.isHidAccessArgs(lhValue)) {
			replaceInArguments((IHidAccessArgs) lhValue, formalArg, actualArg, namedElContextHid);
		}

		if (isHidAccessSelect(lhValue)) {
			replaceInAccess((HidAccess) lhValue, formalArg, actualArg);
		}
		if (!operator.hasRHValues()) {
			return;
		}
		ListContainer rhValues = operator.getRHValues();
		IHidObject firstRHValue = operator.getFirstRHValue();
		// A single non-operator RH value is handled in place, and a matching hid is swapped with
		// setRHValues.
		if (rhValues.size() == 1 && !HidUtils.isOperator(firstRHValue)) {
			if (HidUtils.isOperator(firstRHValue)) {
				replaceFormalArgument((HidOperator) firstRHValue, formalArg, actualArg, namedElContextHid);
			}
			if (HidUtils.isHid(firstRHValue)) {
				final Hid hidObject = (Hid) firstRHValue;
				if (hidObject.getElement() == formalArg) {
					operator.setRHValues(actualArg);
				} else {
					replaceInParentHid(hidObject, formalArg, actualArg, namedElContextHid);
				}
			}
			if (HidUtils.isHidAccessArgs(firstRHValue)) {
				replaceInArguments((IHidAccessArgs) firstRHValue, formalArg, actualArg, namedElContextHid);
			}
			if (isHidAccessSelect(firstRHValue)) {
				replaceInAccess((HidAccess) firstRHValue, formalArg, actualArg);
			}
			return;
		}

		// With several RH values, each is visited in reverse index order. A matching hid is
		// replaced at the same index by a remove followed by an insert, so the order of the list
		// is kept.
		for (int i = rhValues.size() - 1; i >= 0; --i) {
			IHidObject rhValue = (IHidObject) rhValues.get(i);
			if (HidUtils.isOperator(rhValue)) {
				replaceFormalArgument((HidOperator) rhValue, formalArg, actualArg, namedElContextHid);
			}
			if (HidUtils.isHid(rhValue)) {
				final Hid hidObject = (Hid) rhValue;
				if (hidObject.getElement() == formalArg) {
					OptimizedUtils.listContainerRemoveAt(rhValues, i);
					OptimizedUtils.listHolderAddAt(rhValues, i, actualArg);
				} else {
					replaceInParentHid(hidObject, formalArg, actualArg, namedElContextHid);
				}
			}
			if (HidUtils.isHidAccessArgs(rhValue)) {
				replaceInArguments((IHidAccessArgs) rhValue, formalArg, actualArg, namedElContextHid);
			}
			if (isHidAccessSelect(rhValue)) {
				replaceInAccess((HidAccess) rhValue, formalArg, actualArg);
			}
		}
	}

	/**
	 * Walks up the parent-hid chain. When an ancestor's element is the formal, an access built
	 * from namedElContextHid is added as a parent access of this hid instead of replacing it, and
	 * the walk stops. namedElContextHid is null when the actual argument was not a plain hid. The
	 * walk ends without change at a hid that has no parent.
	 */
	private void replaceInParentHid(final Hid hidObject, final IRfNamedElement formalArg, final IHidObject actualArg, final Hid namedElContextHid) {
		Hid parentHid = hidObject.getParentHid();
		if (parentHid == null) {
			return;
		} else if (parentHid.getElement() == formalArg) {
			HidAccess makeStandInAccess = STransformer.makeStandInAccess(namedElContextHid, null, 0);
			hidObject.addParentAccess(makeStandInAccess);
			return;
		}
		replaceInParentHid(parentHid, formalArg, actualArg, namedElContextHid);
	}

	/**
	 * True only for accesses that are range selects or whose access kind is 0.
	 */
	private boolean isHidAccessSelect(IHidObject firstRHValue) {
		if (HidUtils.isHidAccess(firstRHValue)) {
			boolean rangeSelect = ((HidAccess) firstRHValue).isRangeSelect();
			boolean variableSelect = ((HidAccess) firstRHValue).getAccessKind() == 0;
			if (rangeSelect || variableSelect) {
				return true;
			}
		}
		return false;
	}

	private void replaceInAccess(HidAccess selectAccess, IRfNamedElement formalArg, IHidObject actualArg) {
		throw new UnsupportedOperationException("Unsupported opreation yet");
	}

	/**
	 * Visits argument values in reverse index order, recursing into operator arguments. A hid
	 * argument bound to the formal is replaced at its own index. The argument list is assumed to
	 * be a ListContainer so it can be changed in place.
	 */
	private void replaceInArguments(final IHidAccessArgs hidAccessArgs, final IRfNamedElement formalArg, final IHidObject actualArg, final Hid namedElContextHid) {
		List<? extends IHidObject> argumentValues = hidAccessArgs.getArgumentValues();
		for (int i = argumentValues.size() - 1; i >= 0; --i) {
			IHidObject argValue = argumentValues.get(i);
			if (HidUtils.isOperator(argValue)) {
				replaceFormalArgument((HidOperator) argValue, formalArg, actualArg, namedElContextHid);
			}
			if (HidUtils.isHid(argValue) && ((Hid) argValue).getElement() == formalArg) {
				OptimizedUtils.listContainerRemoveAt((ListContainer) argumentValues, i);
				OptimizedUtils.listHolderAddAt((ListContainer) argumentValues, i, actualArg);
			}
			if (isHidAccessSelect(argValue)) {
				replaceInAccess((HidAccess) argValue, formalArg, actualArg);
			}
		}
	}
}
