package ro.evvono.dvt.model.reflection.assertion;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

public class AssertTMStateDelay extends AssertTMStateExecute {
	/**
	 * Delay operator of this state
	 */
	protected final IHidOperator operator;
	/**
	 * HidObjects from with this state depends
	 */
	protected final Set<IHid> hids;

	/**
	 * When asserting the delay is actually performed by sleeping consecutive cycles. This attribute records the number
	 * of the cycles.
	 */
	protected final int cycleCount;

	protected AssertTMStateDelay(AssertStateKind businessType, IHidObject hidObject, int cycleCount,
			IHidOperator hidOp, AssertTM transitionMachine) {
		super(businessType, hidObject, transitionMachine);

		this.operator = hidOp;
		this.hids = HidUtils.flattenToHids(this.operator, HidFlatteningOption.IMPLICITS_EXCLUDED);
		this.cycleCount = cycleCount;
	}

	/**
	 * @return the number of the cycles to sleep to perform the delay
	 */
	public final int getCycleCount() {
		return cycleCount;
	}

    @Override
    public IHidObject execute(AssertTMCursor cursor) {
        // A zero-cycle delay finishes at once, with no sampling and no counter.
        if (cycleCount == 0) {
            // in this case there is no rising edge and no falling edge so the delay is useless
            return IXSampledValueFactory.ONE_IMPLICIT;
        }

        // need to use on the clocking events here for prev
        {
            // Samples every non-implicit hid of the operator now, storing the value as both old
            // and new so later edge checks have a previous value.
            List<ELParamValueScope> newContext = new ArrayList<ELParamValueScope>();
            for (IHid hid : hids) {
                ELParamValueScope sampledScope = ELUtils.evaluateHidObject(
                        hid, cursor.getEvaluator(), (BitVectorContext) null, cursor.xThread.getGuardian());
                // hold old values and new values to maintain old properties
                newContext.add(ELParamValueScope.create(XUtils.getScopeValue(sampledScope), XUtils.getScopeValue(sampledScope), hid.getName(), hid));
            }
            cursor.setClockingValueScope_HidObject(newContext);
        }

        // count the cycles already waited for this delay
        Integer delayCounter = (Integer) cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.DELAY);


        if (delayCounter == null) {
            // initialize
            cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.DELAY, 0);
            delayCounter = 0;
        }

        // Returning the operator makes the cursor sleep another cycle; for example cycleCount 2
        // returns the operator at counts 0 and 1 and finishes at 2.
        if (delayCounter < cycleCount) {
            cursor.setFlag(2);

            cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.DELAY, delayCounter + 1);
            return operator;
        } else {
            return IXSampledValueFactory.ONE_IMPLICIT;
        }
    }
}
