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
 * Scope that waits for one of the events in an event control to trigger.
 */
public class XEventControlEvalScope extends XEvalScope {

	/** Whether one of the events has been triggered */
	protected boolean eventTriggered = false;

	/** The parsed elements of each event control item */
	private List<IHidOperator.XEventControl> eventControls;

	/** The list of the last event control parameter values */
	private List<IHidOperator.XEventControlValue> previousValues;

	public XEventControlEvalScope(HidOperator operator, IHidEvaluator evaluator, BitVectorContext context,
			IHidEvaluationGuardian guardian) {
		// Event control scopes have no element, so labeled next and exit jumps always match in the
		// base run loop.
		super(null, operator, evaluator, context, guardian);

		eventControls = operator.xEventControls(guardian);
	}

	@Override
	protected ELParamValueScope evalStatement(IHidObject hidObject) {
		// The active thread is dereferenced without a check, so this scope must run on a thread.
		XThread prevThread = guardian.getActiveThread();
		// evaluate the event for this time
		if (checkEvents(prevThread)) {
			// finish the block if it was triggered
			prevThread.endWait();
			return ELParamValueScope.ILLEGAL;
		} else {
			// mark it to wait for a later shot
			prevThread.setWaiting(true);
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
					factory.addWaitingThread(previousValues.get(i).original, wt);
					continue;
				}

				// args listeners for the event control of member functions
				if (HidUtils.isHidAccessArgs(ctrl.hidObject)) {

					// For member function calls with arguments, the parent access is listened on
					// when present, else the argument value itself.
					HidAccess parent = hid.getParentAccess();
					if (parent == null) {
						factory.addWaitingThread(
								(IELParamValue) ELUtils.evaluateHidObject(hid, evaluator, null, guardian).evaluatedObject,
								wt);
					} else {
						factory.addWaitingThread(ELUtils.evaluateHidObject(parent, evaluator, null, guardian).paramValue,
								wt);
					}
					continue;
				}

				// subscribe to all other expressions
				factory.addWaitingThread(
						XUtils.unwrapValue(ELUtils.evaluateHidObject(hid, evaluator, null, guardian).paramValue, true),
						wt);
			}
		}

		return false;
	}

	@Override
	protected IHidObject nextObject() {
		if (ended)
			return null;

		// return nothing if an event was triggered in order to get out of here
		if (eventTriggered)
			return null;

		// The operator is returned again until triggered, so each run re-evaluates the events.
		return operator;
	}

	@Override
	protected boolean isRepeating() {
		return false;
	}
}
