/*
 * Drives one concurrent assertion as an evaluation frame. Each nextObject call moves an
 * AssertTMCursor one state forward in the assertion's state machine and returns the object to
 * evaluate. evalStatement then evaluates that object; when the value comes back empty, it sends
 * the cursor to the fail state of the transition leaving its current state. Every evaluation first
 * runs the machine's disable-iff expression, and raises the guardian's assert flag around the work
 * together with start/end statement callbacks. A second pair, executeCurrentState and
 * evaluateObject, follows the same step-and-fail flow with its own counter, an isUnknown check and
 * an isFalse test.
 */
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
 * Runs one concurrent assertion by stepping a cursor through the assertion's state machine; each
 * step yields the object the frame evaluates next. setCursor must be called before the first step,
 * since every method dereferences the cursor.
 * <p>
 * The eval scope responsible for executing {@code assert-args}
 * Behaves the same as the normal {@link XFrameBlockEvalScope} with addition valid/disabled functionality.
 * If the scope has ended or the cursor is disabled, the cursor is removed from the assertion.
 */
public class XConcurrentAssertBlockEvalScope extends XFrameBlockEvalScope {

   /**
    * The assert statement this scope runs; the state machine and the named element are read from
    * it.
    */
   private final HidEvalCenter.ConcurrentAssertStatement statement;
   /**
    * Machine whose states and transition table drive the steps; its table maps each state to the
    * transition whose fail state is taken on failure.
    */
   private final AssertTM assertTM;
   /**
    * Set only through setCursor; every stepping and evaluation path dereferences it without a null
    * check.
    */
   private AssertTMCursor cursor;
   /**
    * Number of advanceState steps taken; it stops growing at Integer.MAX_VALUE.
    */
   private int stepCount;

   public XConcurrentAssertBlockEvalScope(IHidEvaluator scopeHolder, BitVectorContext context, IHidEvaluationGuardian guardian, HidEvalCenter.ConcurrentAssertStatement blockStmt,
       ParserPath blockStmtPath, boolean tombStone) {
      // Passes null for the named element; getElement is overridden to take the element from the
      // statement instead.
      super(null, scopeHolder, context, guardian, blockStmt, blockStmtPath, null, tombStone);
      this.statement = blockStmt;
      // Same statement object as statement; getNamedElement reads it.
      this.assertStatement = blockStmt;
      this.assertTM = this.statement.getAssertTM();
   }

   /**
    * When the scope has ended or the cursor's runtime info is disabled, it returns null without
    * stepping. In both cases the cursor is first removed from the machine and its thread is marked
    * FINISHED, so that cursor is not advanced again.
    */
   @Override
   protected IHidObject nextObject() {
      if (ended) {
         assertTM.removeCursorNoChildren(cursor);
         this.cursor.xThread.setState(XThread.XThreadState.FINISHED);
         return null; // do not update simTimes when ended
      }
      if (cursor.runtimeInfo.isDisabled()) {
         assertTM.removeCursorNoChildren(cursor);
         this.cursor.xThread.setState(XThread.XThreadState.FINISHED);
         return null;
      }
      // The stepped object, including null, is stored as the current object and read back, so
      // getCurrentObject agrees with the return value.
      setCurrentObject(advanceState());
      return getCurrentObject();
   }

   private IHidObject advanceState() {
      // A machine with no states or no transitions has nothing to step, so no object is produced.
      if (assertTM.states.isEmpty() || assertTM.transitionTable.isEmpty()) {
         return null;
      }
      // Stops stepping instead of letting the counter wrap negative: once it reaches
      // Integer.MAX_VALUE, every later call returns null.
      if (stepCount == Integer.MAX_VALUE) {
         return null; // overflow
      }
      stepCount++;
      // forward moves the cursor, and the state it lands on is used both for the start-time check
      // and as the result source.
      IAssertTMState nextState = cursor.forward().getCurrentState();
         // A null time, or the BigDecimal.ZERO instance itself, means the cursor has no start time
         // yet. Only an ATOM state can set it, using the factory's current sim time or zero.
         if (cursor.runtimeInfo.getSimTime() == null || cursor.runtimeInfo.getSimTime() == BigDecimal.ZERO) {
            if (nextState.getKind() == AssertStateKind.ATOM) {
               IHidObject stateHid = nextState.getHidObject();
               HidOperator stateHidOp = null;
               // The assignment inside the test binds stateHidOp; the equality after it always
               // holds once instanceof succeeds.
               if (stateHid instanceof HidOperator && ((stateHidOp = (HidOperator) stateHid) == (HidOperator) stateHid)) {
                  if (stateHidOp.isVlogEventControl() || stateHidOp.isWaitEventControl()) {
                     // if the first state of an assertion is an event control or
                     // a wait(event control), the sim time is not set
                  } else {
                     cursor.runtimeInfo.setSimTime(guardian.getFactory().getSimTimeOrZero());
                  }
               } else {
                  // Atoms that are not operators always record the time.
                  cursor.runtimeInfo.setSimTime(guardian.getFactory().getSimTimeOrZero());
               }
            }
         }
      AssertTMStateExecute executableNextState = null;
      // An executable state runs against the cursor and its result becomes the next object; any
      // other state yields its own hid object.
      if (nextState instanceof AssertTMStateExecute && ((executableNextState = (AssertTMStateExecute) nextState) == (AssertTMStateExecute) nextState)) {
         return executableNextState.execute(cursor);
      }
      return nextState.getHidObject();
   }

   @Override
   protected ELParamValueScope evalStatement(IHidObject hidObject) {
      if (hidObject == IXSampledValueFactory.ONE_IMPLICIT) {
         return ELParamValueScope.ILLEGAL;
      }
      boolean prevEvalAssert = guardian.setEvalAssert(true);

      try {
         // The disable-iff expression is evaluated before each object, with the scope's evaluator
         // rather than the cursor's.
         assertTM.evaluateDisableIffExpression(evaluator);

         ELParamValueScope returnValue = evaluateWithCallbacks(hidObject);
         // An empty scope means the object could not be evaluated at all; it is thrown as an
         // exception rather than treated as a failure.
         if (ELUtils.isEmptyScope(returnValue)) {
            throw new UnknownHidObjectEvaluationException(hidObject);
         }
         // An UNDEFINED result from a wait statement is returned untouched and skips the fail
         // check below.
         if ((returnValue.value == IELParamValue.UNDEFINED)) {
            HidOperator hidOp = null;
            if (hidObject instanceof HidOperator && ((hidOp = (HidOperator) hidObject) == (HidOperator) hidObject)) {
               if (hidOp.isWaitStatement()) {
                  // an invalid value of a wait statement does not transit to fail
                  return returnValue;
               }
            }
         }
         AssertTMTransition outTransition = null;
         // Only an empty parameter value counts as failure. The fail state comes from the
         // transition leaving the cursor's current state, and that transition must be in the table
         // or an IllegalStateException is thrown.
         if (ELUtils.isEmptyParamValue(XUtils.getScopeValue(returnValue))) {
            IAssertTMState currentState = cursor.getCurrentState();
            outTransition = assertTM.transitionTable.get(currentState);
            if (outTransition == null) {
               throw new IllegalStateException("No transition found from '" + HidUtils.toNiceString(currentState.getHidObject()) + "'");
            }
            IAssertTMState outState = outTransition.getFailState();
            // A transition without its own fail state logs an error and uses the machine's global
            // failure state.
            if (outState == null) {
               // fall back to the global fail state of the assert tm
               guardian.logError("No fail state associated to operator '" + HidUtils.toNiceString(currentState.getHidObject()) + "'. Fallback to global fail state");
               outState = assertTM.getFailure();
            }
            // The failing object is recorded before the fail state runs; the fail state must be an
            // AssertTMStateExecute for the cast that follows.
            this.cursor.runtimeInfo.setFailReason(hidObject);
            ((AssertTMStateExecute) outState).execute(cursor);
         }
         // The value is returned whether or not the fail state ran.
         return returnValue;
      } finally {
         guardian.setEvalAssert(prevEvalAssert);
      }
   }

   /**
    * Evaluates with the cursor's evaluator and a copy of the guardian, between start and end
    * statement callbacks. The active thread is read once, so both callbacks receive the same
    * thread. The end callback sits in finally and runs on every exit, including exceptions and the
    * hot-swap return.
    */
   private ELParamValueScope evaluateWithCallbacks(IHidObject hidObject) {
      XThread guardianThread = guardian.getActiveThread();
      try {
         guardian.checkBuildCanceled();
         guardian.callbackStartStatement(guardianThread, hidObject);
         // Stores the guardian's current line number in the inherited field after the start
         // callback.
         lineNumber = this.guardian.getLineNumber();
         // With a hot swap pending, nothing is evaluated and ILLEGAL is returned.
         if (guardian.isHotSwapPending()) {
            return ELParamValueScope.ILLEGAL;
         } else {
	    return ELUtils.evaluateHidObject(hidObject, cursor.getEvaluator(), context, guardian.copy());	 
         }
      } finally {
         guardian.callbackEndStatement(guardianThread, hidObject);
      }
   }
   
   public void setCursor(AssertTMCursor cursor) {
      this.cursor = cursor;
   }
   
   @Override
   public IRfNamedElement getElement() {
      return statement.getNamedElement();
   }

   @Override
   public int getLineNumber() {
      // Returns -1 for an element without a declaration; otherwise the declaration's start line.
      IRfDefElement model = getElement().getDeclaration();
      if (model == null) {
         return -1;
      } else {
         return model.getStartLine();
      }
   }

   public AssertTM getAssertTM() {
      return this.assertTM;
   }


	private final HidEvalCenter.ConcurrentAssertStatement assertStatement;
	/**
	 * Step counter for executeCurrentState, kept apart from stepCount.
	 */
	private int iterationCount;

	/**
	 * Advance the cursor and execute its new current state.
	 */
	private IHidObject executeCurrentState() {
		// Same stepping rules as advanceState: an empty machine or a saturated counter returns
		// null, an executable state's result is returned, and any other state gives its hid
		// object.
		if (assertTM.states.isEmpty() || assertTM.transitionTable.isEmpty()) {
			return null;
		}
		if (iterationCount == Integer.MAX_VALUE) {
			return null;
		}
		iterationCount++;
		IAssertTMState nextState = cursor.forward().getCurrentState();

		// if this is the first state executed at time 0, record the current simulation time
		if (cursor.runtimeInfo.getSimTime() == null || cursor.runtimeInfo.getSimTime() == BigDecimal.ZERO) {
			// Only ATOM states record a start time, and operator atoms that are event controls do
			// not.
			if (nextState.getKind() == AssertStateKind.ATOM) {
				IHidObject hidObject = nextState.getHidObject();
				if (hidObject instanceof HidOperator) {
					HidOperator op = (HidOperator) hidObject;
					if (op.isVlogEventControl() || op.isWaitEventControl()) {
						// event controls leave the time unchanged
					} else {
						cursor.runtimeInfo.setSimTime(guardian.getFactory().getSimTimeOrZero());
					}
				} else {
					cursor.runtimeInfo.setSimTime(guardian.getFactory().getSimTimeOrZero());
				}
			}
		}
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
		// EMPTY_OBJECT maps to the EMPTY scope without evaluating or touching the assert flag.
		if (object == IXSampledValueFactory.EMPTY_OBJECT) {
			return ELParamValueScope.EMPTY;
		}

		boolean isEvalAssert = guardian.setEvalAssert(true);
		try {
			assertTM.evaluateDisableIffExpression(evaluator);

			ELParamValueScope paramValue = evaluateWithCallbacks(object);
			// Here the exception is raised when ELUtils.isUnknown holds for the result.
			if (ELUtils.isUnknown(paramValue)) {
				throw new UnknownHidObjectEvaluationException(object);
			}

			// special handling for wait statements
			if (paramValue.value == IELParamValue.VOID
					&& object instanceof HidOperator && ((HidOperator) object).isWaitStatement()) {
				// A VOID wait statement returns before the falsity check, so it cannot reach the
				// fail state.
				return paramValue;
			}

			// if the condition evaluates to 0, execute the appropriate fail state
			if (ELUtils.isFalse(XUtils.getScopeValue(paramValue))) {
				// A false value takes the same path as an empty one in evalStatement: transition
				// lookup, fallback to the global failure when needed, fail reason, then the fail
				// state executes.
				IAssertTMState currentState = cursor.getCurrentState();
				AssertTMTransition transition = assertTM.transitionTable.get(currentState);

				if (transition == null) {
					throw new IllegalStateException(
					"No transition found from '" + HidUtils.toNiceString(currentState.getHidObject()) + "'");
				}

				IAssertTMState failState = transition.getFailState();
				if (failState == null) {
					// there is no fail state: an error
					guardian.logError("No fail state associated to operator '"
							+ HidUtils.toNiceString(currentState.getHidObject()) + "'. Fallback to global fail state");
					failState = assertTM.getFailure();
				}
				cursor.runtimeInfo.setFailReason(object);
				((AssertTMStateExecute) failState).execute(cursor);
			}
			return paramValue;
		} finally {
			guardian.setEvalAssert(isEvalAssert);
		}
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return assertStatement.getNamedElement();
	}

	/**
	 * Same rule as getLineNumber but through getNamedElement: -1 when there is no declaration.
	 */
	public int getStartLine() {
		IRfDefElement declarationElement = getNamedElement().getDeclaration();
		if (declarationElement == null) {
			return -1;
		}

		return declarationElement.getStartLine();
	}
}
