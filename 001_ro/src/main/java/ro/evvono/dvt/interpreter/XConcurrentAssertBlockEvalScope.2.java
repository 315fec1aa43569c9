package ro.evvono.dvt.interpreter;

import java.math.BigDecimal;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.assertion.AssertStateKind;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.assertion.AssertTMCursor;
import ro.evvono.dvt.model.reflection.assertion.AssertTMStateExecute;
import ro.evvono.dvt.model.reflection.assertion.AssertTMTransition;
import ro.evvono.dvt.model.reflection.assertion.IAssertTMState;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * The eval scope responsible for executing {@code assert-args}
 * Behaves the same as the normal {@link XFrameBlockEvalScope} with addition valid/disabled functionality.
 * If the scope has ended or the cursor is disabled, the cursor is removed from the assertion.
 */
public class XConcurrentAssertBlockEvalScope extends XFrameBlockEvalScope {

	/**
	 * Statement whose named element and declaration line this scope reports; its transition
	 * machine is cached below.
	 */
	private final HidEvalCenter.ConcurrentAssertStatement assertStatement;
	private final AssertTM assertTM;
	/**
	 * Set after construction through setCursor; nextObject and evaluateObject dereference it, so
	 * it must be assigned before the scope runs.
	 */
	private AssertTMCursor cursor;

	public XConcurrentAssertBlockEvalScope(IHidEvaluator evaluator, BitVectorContext bitVectorContext,
			IHidEvaluationGuardian guardian, HidEvalCenter.ConcurrentAssertStatement assertStatement,
			ParserPath currentElementPath, boolean hasWaitStatementConsumedEventSamplingTime) {
		// No enclosing named element and no explicit operator are passed; the assert statement
		// itself is the frame body.
		super(null, evaluator, bitVectorContext, guardian, assertStatement, currentElementPath, null,
				hasWaitStatementConsumedEventSamplingTime);
		this.assertStatement = assertStatement;
		this.assertTM = assertStatement.getAssertTM();
	}

	@Override
	protected IHidObject nextObject() {
		// A finished scope detaches its cursor (without touching child cursors) and marks the
		// owning thread finished, so the scheduler stops running it.
		if (ended == true) {
			assertTM.removeCursorNoChildren(cursor);
			cursor.xThread.setFinished(true);
			return null;
		}
		// A cursor disabled by the disable-iff condition is retired the same way as an ended
		// scope.
		if (cursor.runtimeInfo.isDisabled() == true) {
			assertTM.removeCursorNoChildren(cursor);
			cursor.xThread.setFinished(true);
			return null;
		}
		currentObject = executeCurrentState();

		return currentObject;
	}

	/**
	 * Advance the cursor and execute its new current state.
	 */
	private IHidObject executeCurrentState() {
		// An assertion without states or transitions has nothing to step through, so the scope
		// yields no object.
		if (assertTM.states.isEmpty() || assertTM.transitionTable.isEmpty()) {
			return null;
		}
		// Stops before iterationCount++ would overflow to a negative value.
		if (iterationCount == Integer.MAX_VALUE) {
			return null;
		}
		iterationCount++;
		// The cursor moves first, so the state executed is always the one after the current
		// position.
		IAssertTMState nextState = cursor.forward().getCurrentState();

		// if this is the first state executed at time 0, record the current simulation time
		if (cursor.runtimeInfo.getSimTime() == null || cursor.runtimeInfo.getSimTime() == BigDecimal.ZERO) {
			// Only atom states record a start time; an event-control atom leaves it unset so a
			// later state can record it after the event fires.
			if (nextState.getKind() == AssertStateKind.ATOM) {
				IHidObject hidObject = nextState.getHidObject();
				if (hidObject instanceof HidOperator) {
					HidOperator op = (HidOperator) hidObject;
					if (op.isVlogEventControl() || op.isWaitEventControl()) {
						// event controls leave the time unchanged
					} else {
						cursor.runtimeInfo.setSimTime(guardian.getFactory().getCurrentSimTime());
					}
				} else {
					cursor.runtimeInfo.setSimTime(guardian.getFactory().getCurrentSimTime());
				}
			}
		}
		// An executable state runs against the cursor and produces the next object; any other
		// state just hands over its expression.
		IAssertTMState stateToExecute = nextState;
		if (stateToExecute instanceof AssertTMStateExecute) {
			AssertTMStateExecute execute = (AssertTMStateExecute) stateToExecute;
			return execute.execute(cursor);
		} else {
			return nextState.getHidObject();
		}
	}

	@Override
	protected ELParamValueScope evaluateObject(IHidObject object) {
		// The empty sentinel bypasses evaluation and the fail-state logic.
		if (object == IXSampledValueFactory.EMPTY_OBJECT) {
			return ELParamValueScope.EMPTY;
		}

		// The previous eval-assert flag is kept so the finally block restores it even when
		// evaluation throws.
		boolean isEvalAssert = guardian.setEvalAssert(true);
		try {
			// Disable-iff is checked before every step, so a cursor disabled here is retired on
			// the next nextObject call.
			assertTM.evaluateDisableIffExpression(evaluator);

			ELParamValueScope paramValue = evaluateWithCallbacks(object);
			// An unknown result cannot decide pass or fail, so evaluation aborts instead of taking
			// a transition.
			if (ELUtils.isUnknown(paramValue)) {
				throw new UnknownHidObjectEvaluationException(object);
			}

			// special handling for wait statements
			if (paramValue.value == IELParamValue.VOID
					&& object instanceof HidOperator && ((HidOperator) object).isWaitStatement()) {
				// A wait statement yields VOID, which must not be read as a false condition.
				return paramValue;
			}

			// if the condition evaluates to 0, execute the appropriate fail state
			if (ELUtils.isFalse(XUtils.getValue(paramValue))) {
				// The fail transition is looked up from the state the cursor is on, the one that
				// produced the false value.
				IAssertTMState currentState = cursor.getCurrentState();
				AssertTMTransition transition = assertTM.transitionTable.get(currentState);

				if (transition == null) {
					throw new IllegalStateException(
					"No transition found from '" + HidUtils.toNiceString(currentState.getHidObject()) + "'");
				}

				IAssertTMState failState = transition.getFailState();
				// A missing per-state fail state is logged and replaced by the assertion's global
				// failure state.
				if (failState == null) {
					// there is no fail state: an error
					guardian.logError("No fail state associated to operator '"
							+ HidUtils.toNiceString(currentState.getHidObject()) + "'. Fallback to global fail state");
					failState = assertTM.getFailure();
				}
				// The failing object is stored before the fail state runs, so the fail state can
				// report it.
				cursor.runtimeInfo.setFailReason(object);
				((AssertTMStateExecute) failState).execute(cursor);
			}
			return paramValue;
		} finally {
			guardian.setEvalAssert(isEvalAssert);
		}
	}

	/**
	 * Start and end statement callbacks always come in pairs for the active thread, even on
	 * cancellation or a pending hot swap.
	 */
	private ELParamValueScope evaluateWithCallbacks(IHidObject object) {
		XThread xThread = guardian.getActiveThread();
		try {
			guardian.checkBuildCanceled();

			guardian.callbackStartStatement(xThread, object);
			lineNumber = guardian.getLineNumber();
			if (guardian.isHotSwapPending() == true) {
				// With a hot swap pending the statement is skipped and yields the empty scope.
				return ELParamValueScope.EMPTY;
			}

			// Evaluation uses the cursor's evaluator and a copy of the guardian.
			return ELUtils.evaluate(object, cursor.getEvaluator(), context, guardian.copy());
		} finally {
			guardian.callbackEndStatement(xThread, object);
		}
	}

	public void setCursor(AssertTMCursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return assertStatement.getNamedElement();
	}

	@Override
	public int getStartLine() {
		IRfDefElement declarationElement = getNamedElement().getDeclaration();
		if (declarationElement == null) {
			// A named element without a declaration reports -1 as its start line.
			return -1;
		}

		return declarationElement.getStartLine();
	}

	public AssertTM getAssertTM() {
		return assertTM;
	}
}
