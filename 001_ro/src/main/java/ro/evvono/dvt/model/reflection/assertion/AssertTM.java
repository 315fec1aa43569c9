/*
 * Builds and holds a state machine for one concurrent assertion statement, and tracks the cursors
 * that run it. The factory `of` creates the head, success and failure states and pushes the
 * failure state onto `assertFailStack`. It also consumes an event for asserts embedded in an
 * always-style block. `createState` and `addTransition` then grow `states` and `transitionTable`,
 * where each source state maps to one transition. Clocking events are consumed as the states are
 * built: the first becomes the leading event and the latest one clocks each delay state created
 * afterwards. At run time, cursors keyed by thread number are spawned and removed, and the
 * `disable iff` condition can report DISABLED and stop the evaluating thread.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XSampleValueUtils;
import ro.evvono.dvt.interpreter.XStopThreadException;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.XGlobalCache;

public class AssertTM {

	/**
	 * Name of the environment variable read into `DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG`.
	 */
	public static final String DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG_DIRECTIVE = "DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG";

	/**
	 * Result kinds passed to the factory's `reportAssertResult`; the code here reports only
	 * DISABLED.
	 */
	public enum AssertResult {
		DISABLED, FINISH, FAILED, ERROR
	}

	/**
	 * Thrown by `createState` when neither a consumed event nor the evaluator's default clocking
	 * block gives a leading clocking event.
	 */
	public static class UnresolvedLeadingClockingEventException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public UnresolvedLeadingClockingEventException(String assertName) {
			super(new StringBuilder("Fail to determine leading clocking event of assertion '").append(assertName).append("'").toString());
		}

		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}

	}

	/**
	 * `Boolean.parseBoolean` yields false for null, so an unset variable leaves the flag off; only
	 * "true" in any letter case turns it on.
	 */
	public static final boolean DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG = Boolean.parseBoolean(System.getenv(DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG_DIRECTIVE));

	/**
	 * Incremented by `getStateUniqueId`; the first id handed out is 1.
	 */
	private int stateIdCounter;
	/**
	 * Set by the first `consumeClockingEvent` call, or directly by the embedded `createState`;
	 * never reset afterwards.
	 */
	protected IHidOperator leadingClockingEvent;
	/**
	 * Signals flattened from the leading event with implicits excluded; null until the first
	 * consume.
	 */
	private Set<IHid> leadingClockingHids;
	/**
	 * Overwritten by every consume and passed to delay states when they are created, so the order
	 * of consume and `createState` calls decides which clock a delay counts.
	 */
	private IHidOperator lastClockingEvent;
	/**
	 * Created lazily by `consumeTriggerEvent`; keeps the first expecter seen for each
	 * event-control key.
	 */
	private Map<XEventControlKey, IHidOperator> triggerStatements;

	public final IHidBuilders hidBuilders;
	/**
	 * Head, success and failure states stay null after the constructor and are only filled in by
	 * `of`.
	 */
	private AssertTMState headState;
	private AssertTMState successState;
	private AssertTMState failureState;
	public final Set<IAssertTMState> states;
	/**
	 * Keyed by thread number, so spawning a second cursor for the same thread replaces the earlier
	 * mapping.
	 */
	private final Map<Integer, AssertTMCursor> cursors;
	/**
	 * One transition per source state, kept in insertion order; `createTransition` overwrites any
	 * previous entry for the same state.
	 */
	public final Map<IAssertTMState, AssertTMTransition> transitionTable;
	private final Set<IHid> preponedHids;
	private final Set<IHidAccessArgs> sampleValueFunctions;
	protected final IRfAssertExpectElement assertElement;
	private final HidEvalCenter.ConcurrentAssertStatement statement;
	private final IHidEvaluator statementEvaluator;

	/**
	 * One counter for each `AssertResult` kind.
	 */
	public static class AssertResultHolder {
		public int disabledCount;
		public int finishedCount;
		public int failedCount;
		public int errorCount;
	}

	public static final class AssertTMCursorOptions {

		/**
		 * Bit flag combined through the helpers below: `set(0, REEXECUTE_STATE)` gives 2,
		 * `contains(2, REEXECUTE_STATE)` is true and `remove(3, REEXECUTE_STATE)` gives 1.
		 */
		public static final int REEXECUTE_STATE = 0x0002;

		public static boolean contains(int optionsMask, int option) {
			if ((optionsMask & option) != 0)
				return true;
			else
				return false;
		}

		public static int set(int optionsMask, int option) {
			return (optionsMask | option);
		}

		public static int remove(int optionsMask, int option) {
			return (optionsMask & ~option);
		}

	}

	/**
	 * Walks outward to the nearest always, always_ff or always_latch block and throws if there is
	 * none. It then scans that block and returns false on any delay control or wait, or on a
	 * second event control. Anything inside a property or assert scope is ignored.
	 */
	private final static boolean isEmbeddedAssertActive(IRfAssertExpectElement assertElement) {
		/* lookup embedded scheduler eligible of executing this assert */
		IRfScopeElement scope = assertElement.getEnclosingScope();
		while (scope != null) {
			if (scope instanceof IRfActionBlockElement) {
				IRfActionBlockElement block = (IRfActionBlockElement) scope;
				if (XUtils.isAlwaysBlock(block) || XUtils.isAlwaysFFBlock(block) || XUtils.isAlwaysLatch(block))
					break;
			}
			scope = scope.getEnclosingScope();
		}

		// The loop only breaks on a matching block, so reaching here with any other scope means it
		// ran out of scopes and ended on null.
		if (!(scope instanceof IRfActionBlockElement))
			throw new IllegalStateException(
			new StringBuilder("Expecting always enclosing block when evaluating embedded concurrent assert '").append(assertElement).append("'")
			.toString());

		// Held in an `AtomicBoolean` because the anonymous visitor must change a value captured
		// from this method.
		AtomicBoolean result = new AtomicBoolean(true);
		IRfActionBlockElement block = (IRfActionBlockElement) scope;
		block.visitHidObject(null, new HidOperatorVisitor(null, true) {
			// traverse the enclosing block to ensure there is a single @ event control and no delay or wait
			private int visitedEventControlCount;

			@Override
			public void setHolder(IHidHolder holder) {
				// Records the holder's scope so `visit` can tell when it is inside a property or
				// assert scope.
				this.scope = holder instanceof HidHolder ? ((HidHolder) holder).getScope() : null;
			};

			@Override
			public boolean visit(HidOperator operator) {
				if (XSampleValueUtils.isInPropertyOrAssertScope(this.scope))
					return true;
				if (operator.isVlogDelayControlStatement()) {
					result.set(false);
					return false;
				}
				if (operator.isVlogEventControl()) {
					++visitedEventControlCount;
					// The first event control leaves the result true (count 1); a second one makes
					// it false (count 2) and returns false.
					result.set(visitedEventControlCount <= 1);
					return visitedEventControlCount <= 1 ? true : false;
				}
				if (operator.isWaitEventControl()) {
					result.set(false);
					return false;
				}
				return true;
			}
		});

		return result.get();
	}

	/**
	 * Assert state machine of a concurrent assert embedded in a procedural block.
	 */
	public static class AssertTMEmbedded extends AssertTM {

		/**
		 * The first expecter passed to `consumeTriggerEvent`; later calls leave it unchanged.
		 */
		private HidOperator leadingTrigger;

		private AssertTMEmbedded(HidEvalCenter.ConcurrentAssertStatement statement, IHidEvaluator enclosingEvaluator) {
			super(statement, enclosingEvaluator);
		}

		@Override
		public IAssertTMState createState(IHidObject obj, IHidEvaluator evaluator) {
			if (HidUtils.isOperator(obj) && ((IHidOperator) obj).isVlogEventControl() && transitionTable.isEmpty()
					&& leadingTrigger == null) {
				leadingClockingEvent = (IHidOperator) obj;
				return AssertTMWaitingEventState.createWaitingEventState((HidOperator) obj, this, evaluator);
			}
			return super.createState(obj, evaluator);
		}

		@Override
		public boolean isAlwaysBlockScoped() {
			return true;
		}

		@Override
		public IHidObject getLeadingTriggerEvent() {
			return leadingTrigger;
		}

		@Override
		public void consumeTriggerEvent(HidOperator trigger, HidOperator expecter, IHidEvaluator guard) {
			if (leadingTrigger == null)
				leadingTrigger = expecter;
			super.consumeTriggerEvent(trigger, expecter, guard);
		}

	}

	/**
	 * The failure state is pushed at the bottom of `assertFailStack`, so transitions use it as
	 * their fail target when nothing else has been pushed. Only the head goes into `states`. For
	 * an embedded assert, the enclosing block's event is consumed only if `isEmbeddedAssertActive`
	 * accepts the block.
	 */
	public static AssertTM of(HidEvalCenter.ConcurrentAssertStatement statement, IHidEvaluator statementEvaluator, HidOperator embeddedEvent) {
		boolean isEmbedded = embeddedEvent != null;
		AssertTM tm = isEmbedded
				? new AssertTMEmbedded(statement, createEnclosingEvaluator(statement, statementEvaluator))
				: new AssertTM(statement, statementEvaluator);
				tm.headState = new AssertTMState(AssertStateKind.HEAD, null, tm);
				tm.states.add(tm.getHead());
				tm.successState = new AssertTMFinalState(AssertStateKind.SUCCESS, null, tm);
				tm.successState.addQualifer(AssertTMStateQualifier.AssertQualifierCache.FINAL_QUALIFIER);
				tm.failureState = new AssertTMFinalState(AssertStateKind.FAIL, null, tm);
				tm.failureState.addQualifer(AssertTMStateQualifier.AssertQualifierCache.FINAL_QUALIFIER);
				tm.assertFailStack.push((AssertTMStateExecute) tm.failureState);
				if (isEmbedded && isEmbeddedAssertActive((IRfAssertExpectElement) statement.getNamedElement()))
					tm.consumeClockingEvent(embeddedEvent);
				return tm;
	}

	/**
	 * Builds an evaluator for the assert's enclosing scope through the simulation guardian's
	 * factory.
	 */
	private static IHidEvaluator createEnclosingEvaluator(HidEvalCenter.ConcurrentAssertStatement statement, IHidEvaluator evaluator) {
		return (IHidEvaluator) evaluator.getCachedSimGuardian(false).getFactory()
				.createValueFor(XNamedElement.fromEvaluator((IRfNamedElement) statement.getNamedElement().getEnclosingScope(), evaluator, false, false), null, null);
	}

	/**
	 * Private, so instances come only from `of`, which completes the head, success and failure
	 * setup.
	 */
	private AssertTM(HidEvalCenter.ConcurrentAssertStatement statement, IHidEvaluator statementEvaluator) {
		this.statement = statement;
		this.statementEvaluator = statementEvaluator;
		states = new HashSet<IAssertTMState>();
		this.assertElement = (IRfAssertExpectElement) statement.getNamedElement();
		this.hidBuilders = this.assertElement.getHidBuilders();
		this.cursors = new HashMap<>(16);
		this.transitionTable = new LinkedHashMap<IAssertTMState, AssertTMTransition>();
		this.preponedHids = new IdentityHSet<>(16);
		this.sampleValueFunctions = new IdentityHSet<>(16);
		this.assertFailStack = new ArrayDeque<>();
	}

	/**
	 * Throws once the counter reaches `Integer.MAX_VALUE`, so the largest id ever returned is
	 * `Integer.MAX_VALUE - 1`.
	 */
	public int getStateUniqueId() {
		++stateIdCounter;
		if (stateIdCounter == Integer.MAX_VALUE)
			throw new BuildCancelException(
					new StringBuilder("Unable to compute associated internal model for assert '").append(assertElement).append("'")
					.toString());
		return stateIdCounter;
	}

	/**
	 * Reuses an existing transition for `currentState`, in which case `operator` is ignored. Only
	 * the first call for a state decides the transition's kind. It returns `nextState` so that
	 * calls can be chained.
	 */
	public IAssertTMState addTransition(IAssertTMState currentState, IAssertTMState nextState, IHidOperator operator) {
		// state -> next
		AssertTMTransition transition = transitionTable.get(currentState);
		if (transition == null) {
			transition = createTransition(operator, currentState);
		}
		transition.addNextState(nextState);
		return nextState;
	}

	/**
	 * Sequence abbreviations produce abbreviated-delay states from `computeAbbrevDetails`. A
	 * binary form gives a range state and a unary form a single delay, while null details make
	 * this method return null. These states are not added to `states` and do not trigger
	 * leading-clock resolution. Other objects become constant delay, range delay or atom states,
	 * and those are registered.
	 */
	public IAssertTMState createState(IHidObject obj, IHidEvaluator evaluator) {
		AssertTMState state;
		if (obj instanceof IHidOperator && ((IHidOperator) obj).isSequenceExprAbbrev()) {
			IHidObject expr = ((IHidOperator) obj).getFirstRHValue();
			if (expr instanceof IHidOperator) {
				IHidOperator hidOp = (IHidOperator) expr;
				AssertTMStateAbbrevDelay.AbbrevDetails abbrevDetails = AssertTMStateAbbrevDelay.computeAbbrevDetails(hidOp, evaluator);
				if (abbrevDetails == null)
					return null;
				if (abbrevDetails.operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
					return new AssertTMStateAbbrevRangeDelay(AssertStateKind.ABBREV_RANGE, hidOp, evaluator, abbrevDetails, lastClockingEvent, this);
				} else if (abbrevDetails.operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
					return new AssertTMStateAbbrevDelay(AssertStateKind.ABBREV, hidOp, evaluator, abbrevDetails, lastClockingEvent, this);
				} else {
					throw new UnsupportedOperationException(new StringBuilder("Unknown evaluation of state '").append(obj).append("'").toString());
				}
			} else {
				throw new UnsupportedOperationException(new StringBuilder("Unknown evaluation of state '").append(expr).append("'").toString());
			}
		} else {
			// Right after `of`, `states` holds only the head (size 1), so the first atom or delay
			// triggers the lookup; once more than two states exist the check is skipped.
			if (states.size() <= 2 && leadingClockingEvent == null) {
				// take leading clocking event from the evaluator's default clocking block if any
				leadingClockingEvent = resolveLeadingClockingEvent(evaluator);
				if (leadingClockingEvent == null)
					throw new UnresolvedLeadingClockingEventException(this.assertElement.getName());
			}

			// Delay states capture `lastClockingEvent` as it stands at this moment.
			if (HidUtils.isOperator(obj) && ((IHidOperator) obj).isCycleDelay()) {
				state = AssertTMState.createConstDelay((IHidOperator) obj, lastClockingEvent, evaluator, this);
			} else if (HidUtils.isOperator(obj) && ((IHidOperator) obj).isCycleDelayRange()) {
				state = AssertTMState.createRangeDelay((IHidOperator) obj, lastClockingEvent, evaluator, this);
			} else {
				state = AssertTMState.createAtom(obj, this);
			}

			states.add(state);
			return state;
		}
	}

	/**
	 * Consumes the default clocking block's event, which also sets the last clocking event. It
	 * returns the leading event, which is still null when there is no default block, and null for
	 * evaluators that are not an `XValueHolder`.
	 */
	private IHidOperator resolveLeadingClockingEvent(IHidEvaluator evaluator) {
		if (evaluator instanceof XValueHolder) {
			IRfClockingBlockElement defaultClockingBlock = ((XValueHolder) evaluator).getDefaultClockingBlock();
			if (defaultClockingBlock != null) {
				consumeClockingEvent(defaultClockingBlock.xGetEventControlEq());
			}
			return leadingClockingEvent;
		} else
			return null;
	}

	public AssertTMTransition createTransition(IHidOperator operator, IAssertTMState currentState) {
		AssertTMTransition transition;

		// The fail target is the top of `assertFailStack`; the failure state is used if the stack
		// has been emptied.
		AssertTMStateExecute failState = assertFailStack.isEmpty() ? (AssertTMStateExecute) failureState : assertFailStack.peek();

		if (operator != null && operator.isAssertBinary()) {
			transition = new AssertTMBinaryTransition(operator, currentState, failState);
		} else if (operator != null && operator.isPropertyNot()) {
			transition = new AssertTMOppositeTransition(operator, currentState, failState);
		} else if (currentState != null && currentState.getKind() == AssertStateKind.DELAY_RANGE) {
			transition = new AssertTMDelayRangeTransition(operator, currentState, failState);
		} else
			transition = new AssertTMTransition(operator, currentState, failState);
		transitionTable.put(currentState, transition);
		return transition;
	}

	@Override
	public String toString() {
		return this.toString("");
	}

	/**
	 * Breadth-first walk from the head that prints each edge as prefix, source, operator text and
	 * target. Targets already printed are not enqueued again, so cycles end. States with no
	 * transition print nothing.
	 */
	public String toString(String prefix) {
		StringBuilder builder = new StringBuilder();
		Set<IAssertTMState> docStates = new HashSet<IAssertTMState>();
		Deque<IAssertTMState> queue = new ArrayDeque<IAssertTMState>();
		queue.add(getHead());

		while (!queue.isEmpty()) {
			// `pop` takes from the front while `addLast` appends, which gives first-in-first-out
			// order.
			IAssertTMState currentState = queue.pop();
			AssertTMTransition transition = transitionTable.get(currentState);
			if (transition == null)
				continue;

			String operatorSignature = transition.getOperatorText();
			for (IAssertTMState nextState : transition.getNextStates()) {
				builder.append(prefix).append(currentState).append(operatorSignature).append(nextState).append(System.lineSeparator());

				if (nextState != null && !docStates.contains(nextState)) {
					docStates.add(nextState);
					queue.addLast(nextState);
				}
			}
		}
		return builder.toString();
	}

	public IHidOperator getLeadingClockingEvent() {
		return leadingClockingEvent;
	}

	public Set<IHid> getLeadingClockingHids() {
		return leadingClockingHids;
	}

	public boolean consumeClockingEvent(IHidOperator operator) {
		// True only for the first consume on a non-embedded machine; for example, the first call
		// with no leading event set returns true and the second returns false.
		boolean isFirstConsume = !isAlwaysBlockScoped() && leadingClockingEvent == null;
		if (leadingClockingEvent == null) {
			leadingClockingEvent = operator;
			leadingClockingHids = HidUtils.flattenToHids(operator, HidFlatteningOption.IMPLICITS_EXCLUDED);
		}
		lastClockingEvent = operator;
		return isFirstConsume;
	}

	/**
	 * Any failure while creating the cursor is logged and yields null.
	 */
	public AssertTMCursor spawnCursor(XThread xThread, SVAInfo svaInfo) {
		try {
			AssertTMCursor cursor = AssertTMCursor.create(this, xThread, svaInfo);
			cursors.put(xThread.getThreadNumber(), cursor);
			return cursor;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}
	}

	/**
	 * Clears the cursor's children and finishes its thread before removing the mapping.
	 */
	public void removeCursor(AssertTMCursor cursor) {
		cursor.removeChildren();
		cursor.xThread.finish(true);
		cursors.remove(cursor.xThread.getThreadNumber());
	}

	/**
	 * An unknown thread id is a no-op.
	 */
	public void removeCursorByThreadId(int threadId) {
		AssertTMCursor cursor = cursors.remove(threadId);
		if (cursor == null)
			return;
		cursor.removeChildren();
		cursor.xThread.finish(true);
	}

	/**
	 * Only drops the mapping; the cursor's thread and children are left as they are.
	 */
	public void removeCursorNoChildren(AssertTMCursor cursor) {
		cursors.remove(cursor.xThread.getThreadNumber());
	}

	/**
	 * Public and set from outside; null means there is no `disable iff` clause and evaluation
	 * returns at once.
	 */
	public IHidObject disableIffCondition;
	/**
	 * The top entry is the fail target given to each new transition.
	 */
	public final Deque<AssertTMStateExecute> assertFailStack;

	/**
	 * Evaluates the condition in an unsized bit-vector context. An empty scope or an undefined
	 * number stops the thread, and X or Z bits leave the assert running. A value that
	 * `isUnknownParamValue` rejects reports DISABLED and stops the thread.
	 */
	public void evaluateDisableIffExpression(IHidEvaluator parentThread) {
		if (disableIffCondition == null)
			return;
		if (!(parentThread instanceof XValueHolder))
			return;

		XValueHolder valueHolder = (XValueHolder) parentThread;
		IHidEvaluationGuardian simGuardian = parentThread.getCachedSimGuardian(false);
		// `setEvalAssert` returns the previous mode; the finally block restores it even when
		// `XStopThreadException` is thrown.
		boolean previousAssertMode = simGuardian.setEvalAssert(isAlwaysBlockScoped());
		try {
			ELParamValueScope scopeValue = ELUtils.evaluateHidObject(disableIffCondition, parentThread,
					BitVectorContext.forNumber(BitVectorContext.unsizedNumber, null), simGuardian);
			if (ELUtils.isEmptyScope(scopeValue))
				throw new XStopThreadException();

			IELParamValue expressionValue = XUtils.getScopeValue(scopeValue);
			DVTNumber number = expressionValue.getNumber();
			if (number == null || number == DVTNumber.UNDEFINED)
				throw new XStopThreadException();

			if (number.hasAnyMask(MaskType.X, MaskType.Z)) {
				return;
			}

			boolean isTrueExpression = !ELUtils.isUnknownParamValue(expressionValue);
			if (isTrueExpression) {
				simGuardian.getFactory().reportAssertResult(valueHolder.getInstanceHolder().getElementPath(), assertElement, AssertResult.DISABLED);
				if (simGuardian.isAddExtraDebugInfo()) {
					XGlobalCache.TimeScale timeScale = XUtils.getTimeScale((XValueHolder) parentThread);
					BigDecimal simTime = simGuardian.getFactory().getSimTime();
					// Sim time divided by the scale unit and rounded half-up: 2500 with a unit of
					// 1000 gives 2.5, printed as 3.
					BigInteger scaledSimTime = simTime == null ? BigInteger.ZERO
							: simTime.divide(timeScale.unit).setScale(0, RoundingMode.HALF_UP).toBigInteger();
					String timeUnitName = XUtils.getTimeUnitName(timeScale.getExponentDifference(), false);
					simGuardian.logWarning(new StringBuilder("Assertion disabled '").append(assertElement).append("' at ").append(scaledSimTime).append(timeUnitName).toString());
				}

				// Thrown after reporting so that the caller's thread stops evaluating this
				// attempt.
				throw new XStopThreadException();
			}
		} finally {
			simGuardian.setEvalAssert(previousAssertMode);
		}
	}

	public void addPreponedHid(IHid hid) {
		// Stored in an identity set, so only the same object counts as a duplicate.
		preponedHids.add(hid);
	}

	public Set<IHid> getPreponedHids() {
		return preponedHids;
	}

	public void addSampledValueFunction(IHidAccessArgs call) {
		sampleValueFunctions.add(call);
	}

	public Set<IHidAccessArgs> getSampleValueFunctions() {
		return sampleValueFunctions;
	}

	/**
	 * Returns an empty string unless a leading clock, transitions and cursors all exist. Cursors
	 * are grouped by their current state using identity. The transitions are printed in the same
	 * breadth-first order as `toString`, with each source state followed by its cursors in braces.
	 * The declaration's location is appended when one is available.
	 */
	public String printState() {
		if (leadingClockingEvent == null || transitionTable.isEmpty() || cursors.isEmpty()) {
			return "";
		}
		Map<IAssertTMState, List<AssertTMCursor>> state2cursors = new IdentityHashMap<IAssertTMState, List<AssertTMCursor>>();
		for (AssertTMCursor cursor : cursors.values()) {
			IAssertTMState currentState = cursor.getCurrentState();
			List<AssertTMCursor> list = state2cursors.get(currentState);
			if (list == null) {
				list = new ArrayList<AssertTMCursor>();
				state2cursors.put(currentState, list);
			}
			list.add(cursor);
		}
		StringBuilder builder = new StringBuilder();
		builder.append(DVTStringUtil.concat("*** Warning: Concurrent Assert State: '", assertElement.getName(), System.lineSeparator()));
		Set<IAssertTMState> docStates = new HashSet<IAssertTMState>();
		Deque<IAssertTMState> queue = new ArrayDeque<IAssertTMState>();
		queue.add(getHead());

		while (!queue.isEmpty()) {
			IAssertTMState currentState = queue.pop();
			AssertTMTransition transition = transitionTable.get(currentState);
			if (transition == null)
				continue;

			String operatorSignature = transition.getOperatorText();
			for (IAssertTMState nextState : transition.getNextStates()) {
				builder.append("    ").append(currentState);
				builder.append(formatCursors(state2cursors, currentState));
				builder.append(operatorSignature).append(nextState);
				builder.append(System.lineSeparator());
				if (nextState != null && !docStates.contains(nextState)) {
					docStates.add(nextState);
					queue.addLast(nextState);
				}
			}
		}
		IRfDefElement declaration = assertElement.getDeclaration();
		if (declaration != null) {
			int startLine = declaration.getStartLine();
			ParserPath parserPath = declaration.getParserPath();
			builder.append(DVTStringUtil.concat("    ", "at line ", startLine, " in ", parserPath, System.lineSeparator()));
		}
		builder.append(System.lineSeparator());
		return builder.toString();
	}

	/**
	 * Example: cursors a and b at one state give "{a ; b}"; a state with no cursors gives "".
	 */
	private static String formatCursors(Map<IAssertTMState, List<AssertTMCursor>> state2cursors, IAssertTMState state) {
		List<AssertTMCursor> list = state2cursors.get(state);
		if (list == null || list.isEmpty())
			return "";
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		for (int i = 0; i < list.size(); i++) {
			builder.append(list.get(i).toString());
			if (i != list.size() - 1)
				builder.append(" ; ");
		}
		builder.append("}");
		return builder.toString();
	}

	public IRfAssertExpectElement getAssertElement() {
		return assertElement;
	}

	public AssertTMState getHead() {
		return headState;
	}

	public AssertTMState getFailure() {
		return failureState;
	}

	public AssertTMState getSuccess() {
		return successState;
	}

	public boolean isAlwaysBlockScoped() {
		// The base machine is not scoped to an always block; `AssertTMEmbedded` overrides this.
		return false;
	}

	public IHidObject getLeadingTriggerEvent() {
		return null;
	}

	public boolean hasCursor(int threadid) {
		return cursors.containsKey(threadid);
	}

	public HidEvalCenter.ConcurrentAssertStatement getStatement() {
		return statement;
	}

	public IHidEvaluator getStatementEvaluator() {
		return statementEvaluator;
	}

	public void consumeTriggerEvent(HidOperator traceableStatement, HidOperator expecter, IHidEvaluator guard) {
		// Only acts when the guard is an `XValueHolder`. The key is computed against its instance
		// holder, and the first expecter stored for an equal key is kept while later ones are
		// ignored.
		if (guard instanceof XValueHolder) {
			if (triggerStatements == null)
				triggerStatements = new LinkedHashMap<>();

			IHidEvaluator parentThread = ((XValueHolder) guard).getInstanceHolder();
			String key = traceableStatement.xGetCanonicEventControlKey(parentThread, parentThread.getCachedSimGuardian(false));
			XEventControlKey elementKey = new XEventControlKey(key, traceableStatement, parentThread);
			if (triggerStatements.containsKey(elementKey))
				return;
			triggerStatements.put(elementKey, expecter);
		}
	}

	public Map<XEventControlKey, IHidOperator> getTriggerStatements() {
		// Null until `consumeTriggerEvent` has stored at least one entry.
		return triggerStatements;
	}
}
