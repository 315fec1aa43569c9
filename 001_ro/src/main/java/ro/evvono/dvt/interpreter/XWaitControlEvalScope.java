/*
 * Runs a wait or event control for the active thread: if the condition already holds, execution
 * goes on, otherwise the thread is registered as waiting on the watched values through the
 * guardian's factory and then suspended. Two entry pairs apply the same logic: evalStatement with
 * waitOn, and evaluateObject with evaluateWait. The ended and finished flags make later visits
 * return at once, and nextObject keeps handing back the operator until one of them is set. The
 * nested subclass waits on a callback event looked up by name in an interface value instead of on
 * an expression.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Eval scope for an "wait()" or "@()" event control.
 * </p>
 * The control connects to the ValueHolders inside each Hid and monitors them.
 * <p>
 * Evaluation scope for a wait statement: it either finishes at once when the condition already
 * holds, or registers the active thread with the value holder factory and blocks it.
 */
public class XWaitControlEvalScope extends XEvalScope {


	/**
	 * Waits on a named callback event read from the interface value behind the parent Hid, not on
	 * the scope's condition.
	 */
	public static class XWaitCbControlEvalScope extends XWaitControlEvalScope {
		private String signalName;
		private IELParamValue interfaceValue;

		public XWaitCbControlEvalScope(HidOperator scope, Hid parentHid, IHidEvaluator parentEvaluator, BitVectorContext bvCtx,
				IHidEvaluationGuardian guardian) {
			super(scope, parentEvaluator, bvCtx, guardian);
			// The interface value is evaluated once, here, with a copy of the guardian, so every
			// later wait uses the same value.
			interfaceValue = XUtils.normalizeValue(XUtils.getScopeValue(ELUtils.evaluateHidObject((IHidObject) parentHid, parentEvaluator, (BitVectorContext) null, guardian.copy())));
			signalName = XUtils.makeCbEventName(parentHid.getElement());
		}

		@Override
		protected ELParamValueScope evalStatement(IHidObject initializer) {
			XThread thread = guardian.getActiveThread();
			// The first call to waitOn always returns false, so the thread is suspended; later
			// calls find ended set and return true.
			if (waitOn(thread)) {
				return ELParamValueScope.ILLEGAL;
			} else {
				thread.suspend(false);
				return ELParamValueScope.ILLEGAL;
			}
		}

		@Override
		public final boolean waitOn(XThread thread) {
			if (ended) {
				return true;
			}

			// ended is set before the lookup, so even a failed lookup is not retried on the next
			// visit.
			ended = true;
			IELParamValue values = interfaceValue.getValueDirectly(signalName);
			if (values == null) {
				// The error is logged only for a plain value holder that is not an instance
				// holder.
				if (interfaceValue instanceof XValueHolder && !(interfaceValue instanceof XInstValueHolder)) {
					guardian.logError("Virtual interface not connected to interface instance");
				}
				return false;
			} else {
				XValueHolderFactory.WaitingThread wThread = new XValueHolderFactory.WaitingThread(thread, true);
				XValueHolderFactory factory = guardian.getFactory();
				factory.addWaitingOn(values, wThread);
			}
			return false;
		}
	}

	private IHidOperator.XEventControl eventControl;
	private boolean finished;
	private boolean usesEventValue;
	 
	public XWaitControlEvalScope(HidOperator scope, IHidEvaluator parentEvaluator, BitVectorContext bvCtx,
			IHidEvaluationGuardian guardian) {
		super(null, scope, parentEvaluator, bvCtx, guardian);
		// The control watches the scope's left-hand value for a change.
		eventControl = new IHidOperator.XEventControl(scope.getLHValue(), IHidOperator.XEventControlKind.CHANGE, null, null);
	}

	@Override
	protected ELParamValueScope evalStatement(IHidObject initializer) {
		XThread thread = guardian.getActiveThread();
		if (waitOn(thread)) {
			return ELParamValueScope.ILLEGAL;
		} else {
			// Event waits pass false to suspend and condition waits pass true, the negation of
			// usesEventValue.
			thread.suspend(!usesEventValue);
			return ELParamValueScope.ILLEGAL;
		}
	}

	public boolean waitOn(XThread thread) {
		if (ended) {
			return true;
		}
		if (finished) {
			return true;
		}
		//evaluate control once
		ELParamValueScope evRes = ELUtils.evaluateHidObject(eventControl.hidObject, evaluator, context, guardian.copy());		
		if (ELUtils.isEmptyScope(evRes)) {
			finished = true;
			guardian.logError("Fail to evaluate wait expression");
			return true;
		}
		// An event value skips the numeric test and always leads to a wait.
		usesEventValue = evRes.value instanceof XValueHolder.XEventValueHolder;
		if (!usesEventValue) {
			DVTNumber number = evRes.getNumber();
			if (DVTNumber.isNullOrUndefined(number)) {
				finished = true;
				guardian.logError("Fail to evaluate wait expression");
				return true;
			}
			// For example, a value of 1 has no unknown bits and is nonzero, so the thread
			// continues; 0, or a value with unknown bits, falls through to registration.
			if (!number.hasUnknownBits() && !DVTNumber.valueEquals(number, VlogBitVector.ZERO_BIT)) {
				//condition is already satisfied - continue execution
				finished = true;
				return true;
			}
		}

		XValueHolderFactory.WaitingThread wThread = new XValueHolderFactory.WaitingThread(thread, true);
		XValueHolderFactory factory = guardian.getFactory();
		if (usesEventValue) {
			// finished is set before registering, so after wakeup the next visit returns true and
			// nextObject yields null.
			finished = true;	
			factory.addWaitingOn(XUtils.unwrapValue(evRes.value, true), wThread);
		} else {
			// Null checks stay off only while the watched Hids are evaluated and are restored in
			// finally even if evaluation throws.
			guardian.setDisableNullChecks(true);
			try {
				for (Hid hid : eventControl.hids) {
					// Skip-marker Hids contribute nothing to watch.
					if (hid == Hid.EVALUATE_SKIP_HID) {
						continue;
					}
					// For a method element the thread waits on the call's evaluator, or, when it
					// is reached through a parent, on that parent's value.
					if (hid.getElement() instanceof IRfMethodElement) {
						if (hid.getParentAccess() == null) {
							factory.addWaitingOn((IELParamValue) ELUtils.evaluateHidObject(hid, evaluator, context, guardian.copy()).evaluator, wThread);
						} else {
							factory.addWaitingOn(ELUtils.evaluateHidObject(hid.getParentAccess(), evaluator, context, guardian.copy()).value, wThread);
						}
					} else {
						factory.addWaitingOn(XUtils.unwrapValue(ELUtils.evaluateHidObject(hid, evaluator, context, guardian.copy()).value, true), wThread);
					}
				}
			} finally {
				guardian.setDisableNullChecks(false);		
			}
		}
		// false tells evalStatement to suspend; finished stays unset for condition waits, so the
		// condition is tested again after wakeup.
		return false;
	}

	@Override
	protected IHidObject nextObject() {
		// Returning the operator again makes the scope revisit the wait until it ends or finishes.
		if (ended) {
			return null;
		}
		if (finished) {
			//only one repetition - control is finished
			return null;
		}
		return operator;
	}

	@Override
	protected boolean isRepeating() {
		// This scope is never "repeating", it will always go forward
		return false;
	}
  /**
   * Set by evaluateWait and read by evaluateObject, as usesEventValue is for waitOn.
   */
  private boolean watchesValueHolder;

  @Override
  protected ELParamValueScope evaluateObject(IHidObject object) {
    XThread thread = guardian.getActiveThread();
    
    if (evaluateWait(thread)) {
      // Unlike evalStatement, this path returns EMPTY in both outcomes.
      return ELParamValueScope.EMPTY;
    }
    
    thread.suspend(!this.watchesValueHolder);

    return ELParamValueScope.EMPTY;
  }
  
  
  public boolean evaluateWait(XThread thread) {
    if(this.ended) return true;
    if(finished) return true;
    // Same sequence as waitOn: evaluate once, fail on an empty or undefined result, continue when
    // the condition is already true.
    ELParamValueScope dataHolder=ELUtils.evaluateHidObject(eventControl.hidObject, evaluator, context, guardian.copy());
    if (ELUtils.isEmptyScope(dataHolder)) {
      this.finished=true;
      guardian.logError("Fail to evaluate wait expression");
      return true;
    }
    
    watchesValueHolder = dataHolder.value instanceof XValueHolder.XEventValueHolder;
    
    
    if(!watchesValueHolder){
      DVTNumber dataHolderValue = dataHolder.getNumber();
      if (DVTNumber.isNullOrUndefined(dataHolderValue)) {
        this.finished=true;
        guardian.logError("Fail to evaluate wait expression");
        return true;
      }
      
      // the wait condition already holds
      if (!dataHolderValue.hasUnknownBits() && !DVTNumber.valueEquals(dataHolderValue, VlogBitVector.ZERO_BIT)) {
        this.finished=true;
        return true;
      }
    }
    
    XValueHolderFactory.WaitingThread wt = new XValueHolderFactory.WaitingThread(thread, true);
    XValueHolderFactory factory = guardian.getFactory();
    
    if (!watchesValueHolder) {
      guardian.setDisableNullChecks(true);
      try {
        for (Hid skipHid : eventControl.hids) {
          if (skipHid == Hid.EVALUATE_SKIP_HID) continue;
          if (skipHid.getElement() instanceof IRfMethodElement) {
            if(skipHid.getParentAccess()==null){
              // dataHolder is reused for each Hid's result after the condition has been read.
              dataHolder = ELUtils.evaluateHidObject(skipHid, evaluator, context, guardian.copy());
              factory.addWaitingOn((IELParamValue) dataHolder.evaluator, wt);
            }else{
              dataHolder = ELUtils.evaluateHidObject(skipHid.getParentAccess(), evaluator, context, guardian.copy());
              factory.addWaitingOn(dataHolder.value, wt); 
            }
          } else {
            dataHolder = ELUtils.evaluateHidObject(skipHid, evaluator, context, guardian.copy()); 
            factory.addWaitingOn(XUtils.unwrapValue(dataHolder.value, true), wt);
          }
        }
      } finally {
        guardian.setDisableNullChecks(false);
      }
    } else {
      // An event wait happens once: finished is set before registering, so the revisit after
      // wakeup ends.
      this.finished=true; 
      factory.addWaitingOn(XUtils.unwrapValue(dataHolder.value, true), wt);
      return false;
    }
    return false;
  }

  @Override
  protected boolean isLoop() {
    // The scope is never a loop, so it always moves forward.
    return false;
  }
  
}
