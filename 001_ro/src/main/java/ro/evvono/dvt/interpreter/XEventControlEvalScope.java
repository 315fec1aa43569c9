package ro.evvono.dvt.interpreter;

import java.util.List;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Scope for an event control such as @(...). It re-evaluates the watched values each step and ends
 * once they change in a triggering way.
 * <p>
 * Scope that waits for one of the events in an event control to trigger.
 */
public class XEventControlEvalScope extends XEvalScope
{

  protected boolean triggered = false;
    private List<IHidOperator.XEventControl> eventControls;
    private List<IHidOperator.XEventControlValue> eventControlValues;
    

  public XEventControlEvalScope(HidOperator operator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian)
    {
      super(null, operator, evaluator, context, guardian);

    this.eventControls = operator.xEventControls(this.guardian);
    }

    @Override
  protected ELParamValueScope evaluateObject(IHidObject obj)
    {
        XThread activeThread = this.guardian.getActiveThread();
        if (waitForEvents(activeThread))
        {
            activeThread.setState(XThread.XThreadState.RUNNING);

            return ELParamValueScope.EMPTY;
        }
        else
        {
            activeThread.setState(XThread.XThreadState.WAITING);
            
            return ELParamValueScope.EMPTY;
        }
    }

    /**
     * Returns true once the event fired or the scope ended. Otherwise it stores the current values
     * as the baseline and registers the thread to wake on them, then returns false.
     */
    public boolean waitForEvents(XThread thread)
  {
    if (ended) {
      return true;
    }

    if (this.eventControls == null) {
      return false;
    }

    try
    {
      List evCtrlValueNewer = this.operator.xEventControlValues(this.eventControls, this.evaluator, this.context, this.guardian);
      // The first sample only sets the baseline; an event can only trigger by comparison against
      // an earlier sample.
      if (this.eventControlValues == null)
      {
        this.triggered = false;
      }
      else
      {
              this.triggered = this.operator.xEventTriggered(this.eventControlValues, evCtrlValueNewer, this.guardian);
        if (this.triggered) {
          return true;
        }
      }
          // The baseline is refreshed only when no trigger fired, so eventControlValues stays
          // index-aligned with eventControls for the registration below.
          this.eventControlValues = evCtrlValueNewer;
      }
        catch (IELParamValue.BBoxEvaluationException e)
        {
            // If a value cannot be evaluated, the scope keeps waiting and the thread is not
            // registered.
            return false;
        }

        
        // register the thread as waiting on every value the event controls depend on
        XValueHolderFactory factory = this.guardian.getFactory();
        XValueHolderFactory.WaitingThread wt = new XValueHolderFactory.WaitingThread(thread, false);
      for (int j = 0; j < this.eventControls.size(); j++)
      {
      IHidOperator.XEventControl evCtrl = this.eventControls.get(j);
    
      for(Hid loopHid : evCtrl.hids)
      {
        if(loopHid == Hid.EVALUATE_SKIP_HID)
          continue;
        
        // The control's own object registers on its sampled original value. For
        // access-with-arguments controls, a part with a parent registers on the parent container
        // value; a part without one registers on its own result value.
        if (loopHid == evCtrl.hidObject)
        {
          factory.addWaitingOn(this.eventControlValues.get(j).original, wt);
        }
        else if (HidUtils.isHidAccessArgs(evCtrl.hidObject))
        {
          HidAccess hasParent = loopHid.getParentAccess();
          if (hasParent == null)
          {
            IELParamValue arrayValue = ELUtils.evaluateHidObject((IHidObject) loopHid, this.evaluator, (BitVectorContext) null, this.guardian).value;
            factory.addWaitingOn(arrayValue, wt);
          }
          else
          {
            IELParamValue arrayValue = ELUtils.evaluateHidObject((IHidObject) hasParent, this.evaluator, (BitVectorContext) null, this.guardian).value;
            
            factory.addWaitingOn(arrayValue, wt);
          }
        }
        else
        {
          IELParamValue arrayValue = ELUtils.evaluateHidObject((IHidObject) loopHid, this.evaluator, (BitVectorContext) null, this.guardian).value;
          arrayValue = XUtils.unwrapValue(arrayValue, true);
          
          factory.addWaitingOn(arrayValue, wt);
        }
      }
      }

      return false;
    }

    @Override
    protected IHidObject nextObject()
    {
        if (ended)
        {
            return null;
        }
    else if (this.triggered)
        {
            return null;
        }
        
        return this.operator;
    }

    @Override
    protected boolean isLoop()
    {
        return false;
    }


	/** Whether one of the events has been triggered */
	protected boolean eventTriggered = false;

	/** The list of the last event control parameter values */
	private List<IHidOperator.XEventControlValue> previousValues;

	@Override
	protected ELParamValueScope evalStatement(IHidObject hidObject) {
		// The active thread is dereferenced without a check, so this scope must run on a thread.
		XThread prevThread = guardian.getActiveThread();
		// evaluate the event for this time
		if (checkEvents(prevThread)) {
			// finish the block if it was triggered
			prevThread.setState(XThread.XThreadState.RUNNING);
			return ELParamValueScope.ILLEGAL;
		} else {
			// mark it to wait for a later shot
			prevThread.setState(XThread.XThreadState.WAITING);
			return ELParamValueScope.ILLEGAL;
		}
	}

	/**
	 * The implementation of the event-control mechanism
	 */
	public boolean checkEvents(XThread prevThread) {
		// An ended scope reports triggered so the waiting thread is released.
		if (ended)
			return true;

		/*
		 * basic checks involving the event expressions list
		 */
		if (eventControls == null) {
			return false;
		}

		/*
		 * check events
		 */
		try {
			// get the current values of all events
			List<IHidOperator.XEventControlValue> currentValues = operator
					.xEventControlValues(eventControls, evaluator, context, guardian);

			// The first check only records values; a trigger needs a change between two checks, so
			// it never fires on the first call.
			if (previousValues == null) {
				eventTriggered = false;
			} else {
				// check event combination logic
				eventTriggered = operator
						.xEventTriggered(previousValues, currentValues, guardian);

				if (eventTriggered) {
					return true;
				}
			}

			// store values for the next check
			previousValues = currentValues;

		} catch (IELParamValue.BBoxEvaluationException e) {
			// A black-box evaluation failure counts as not triggered and registers no listeners.
			return false;
		}

		/*
		 *  if not triggered in the current step, add listeners for the next steps
		 */

		XValueHolderFactory factory = guardian.getFactory();
		// The same waiting entry is registered on every value the events depend on, so a change in
		// any of them wakes the thread.
		XValueHolderFactory.WaitingThread wt = new XValueHolderFactory.WaitingThread(
				prevThread, false);

		// get listeners of all parsed values of each Event Control expression
		for (int i = 0; i < eventControls.size(); i++) {
			IHidOperator.XEventControl ctrl = eventControls.get(i);

			for (Hid hid : ctrl.hids) {

				// if wildcard event, skip it
				if (hid == Hid.EVALUATE_SKIP_HID) {
					continue;
				}

				// the Event Control expression itself listens on the original value
				else if (hid == ctrl.hidObject) {
					// Index i relies on previousValues having one entry per event control, in the
					// same order.
					factory.addWaitingOn(previousValues.get(i).original, wt);
					continue;
				}

				// args listeners for the event control of member functions
				if (HidUtils.isHidAccessArgs(ctrl.hidObject)) {

					// For member function calls with arguments, the parent access is listened on
					// when present, else the argument value itself.
					HidAccess parent = hid.getParentAccess();
					if (parent == null) {
						factory.addWaitingOn(
								ELUtils.evaluateHidObject(hid, evaluator, null, guardian).value,
								wt);
					} else {
						factory.addWaitingOn(ELUtils.evaluateHidObject(parent, evaluator, null, guardian).value,
								wt);
					}
					continue;
				}

				// subscribe to all other expressions
				factory.addWaitingOn(
						XUtils.unwrapValue(ELUtils.evaluateHidObject(hid, evaluator, null, guardian).value, true),
						wt);
			}
		}

		return false;
	}

	@Override
	protected boolean isRepeating() {
		return false;
	}
}
