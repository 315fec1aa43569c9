/*
 * Performs the assignment part of a delayed procedural assignment in behavioral simulation and
 * shares its owner type with DelayOperator. evaluate applies the right value, computed before
 * construction, through the left-value scope to the stored left-hand object and returns NOT_SET.
 * Language kind and usage index come from the delay-control-and-assign operator, and the virtual
 * offset from the owner's occurrence.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.BitVectorContext;

class DelayedAssignOperator extends HidOperator
{
	final private static long serialVersionUID = 1;

	final HidEvalCenter.DelayedProceduralAssignment owner;

	private final ELParamValueScope leftValueScope;
	private final IELParamValue rightValue;
	private final IHidObject assignLHSide;
	private final HidOperator delayControlAndAssign;

	DelayedAssignOperator(HidEvalCenter.DelayedProceduralAssignment ownerObject, int i, IHidOperatorConstants.OperatorKind opKind, String tokenText, int operatorIndex, int parentIndex, int usageIndex, int virtualOffset, long l, ELParamValueScope leftValueScope, IELParamValue rightValue, IHidObject assignLHSide, HidOperator delayControlAndAssign)
	{
		super(i,opKind,tokenText, operatorIndex,parentIndex, usageIndex,virtualOffset,l);
		owner = ownerObject;
		this.leftValueScope = leftValueScope;
		this.rightValue = rightValue;
		this.assignLHSide = assignLHSide;
		this.delayControlAndAssign = delayControlAndAssign;
	}

	@Override
	public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext bvContext, IHidEvaluationGuardian hidEvalGuardian)
	{
		// This is the same apply call as in AssignmentStepOperator: this operator, the stored
		// right value and the left-hand object are passed in the same order.
		leftValueScope.apply(this,rightValue, 1,hidEvaluator,assignLHSide,hidEvalGuardian);
		return ELParamValueScope.NOT_SET;
	}

	@Override
	public LanguageKind getLanguageKind()
	{
		return delayControlAndAssign.getLanguageKind();
	}

	@Override
	public int getVirtualOffset()
	{
		return owner.occurrence.getVirtualOffset();
	}

	@Override
	public int getUsageIndex()
	{
		return delayControlAndAssign.getUsageIndex();
	}
}
