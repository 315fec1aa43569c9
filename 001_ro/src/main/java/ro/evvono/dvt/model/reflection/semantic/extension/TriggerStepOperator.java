/*
 * Fires an event trigger in behavioral simulation. evaluate first resolves the named element of
 * the event value holder held in the stored value scope. It then finds the factory index of the
 * holder to wake. That index comes from the scope's value when the trigger side is a Hid, and
 * otherwise from evaluating the trigger side afresh. Last, it reports a value change for that
 * holder to the guardian and schedules the holder to resume in the Active region. Language kind
 * and usage index come from the original operator, and the virtual offset from the owner's
 * occurrence.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

class TriggerStepOperator extends HidOperator
{
	final private static long serialVersionUID = 1;

	final HidEvalCenter.EventControlledTriggerEvent owner;
	private final ELParamValueScope valueScope;
	private final IHidObject triggerSide;
	private final HidOperator original;

	TriggerStepOperator(HidEvalCenter.EventControlledTriggerEvent owner, int index, IHidOperatorConstants.OperatorKind opKind, String tokenText, int srcWordParamIndex, int parentIndex, int operandsStartIndex, int operandsEndIndex, long elementVirtualOffset, ELParamValueScope viMode, IHidObject assignLHSide, HidOperator original)
	{
		super(index,opKind,tokenText,srcWordParamIndex,parentIndex,operandsStartIndex,operandsEndIndex,elementVirtualOffset);
		this.owner = owner;
		this.valueScope = viMode;
		this.triggerSide = assignLHSide;
		this.original = original;
	}

	@Override
	public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext bvContext, IHidEvaluationGuardian hidEvalGuardian)
	{
		((XValueHolder.XEventValueHolder)valueScope.value).resolveNamedElement();
		// The trigger side is converted once because two later steps use the Hid form: the
		// fallback evaluation and the choice of evaluator for the change report.
		Hid _triggerSide = XUtils.asHid(triggerSide);
		XValueHolderFactory hidFactory = hidEvalGuardian.getFactory();
		// -1 is only a starting value; both branches below overwrite it with a factory index.
		int valueHolder = -1;
		if(HidUtils.isHid(triggerSide))
			valueHolder = hidFactory.getIndex(XUtils.unwrapValue(valueScope.value, true), false);
		else {
			// The trigger side is not a Hid in this branch, so its current value is computed from
			// the converted form before the index lookup.
			ELParamValueScope paramValue = ELUtils.evaluateHidObject(_triggerSide, hidEvaluator, null, hidEvalGuardian);
			valueHolder = hidFactory.getIndex(XUtils.unwrapValue(paramValue.value, true), false);
		}
		// Reports a 32-bit 0 to 1 change, so
		// waiters on the event see a transition. The holder is scheduled in the Active region only
		// after this report.
		hidEvalGuardian.callbackValueChanged(valueHolder, owner, XUtils.pickEvaluator(_triggerSide, hidEvaluator), ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32),ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32));
		hidFactory.scheduleResume(valueHolder, XSimRegion.XRegionKind.Active);
		return ELParamValueScope.NOT_SET;
	}

	@Override
	public LanguageKind getLanguageKind()
	{
		return original.getLanguageKind();
	}

	@Override
	public int getVirtualOffset()
	{
		return owner.occurrence.getVirtualOffset();
	}

	@Override
	public int getUsageIndex()
	{
		return original.getUsageIndex();
	}
}
