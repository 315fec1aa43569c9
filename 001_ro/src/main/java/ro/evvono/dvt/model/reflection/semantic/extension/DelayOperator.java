/*
 * Handles the delay part of a delayed procedural assignment in behavioral simulation. The delay is
 * converted to a BigDecimal before the operator is built, and evaluate passes it to the guardian's
 * thread-yield callback, then returns NOT_SET. It has the same owner type as
 * DelayedAssignOperator. Like that class, it takes language kind and usage index from the
 * delay-control-and-assign operator and its virtual offset from the owner's occurrence.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigDecimal;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Used in behavioral simulation.
 *
 */
class DelayOperator extends HidOperator
{
	final private static long serialVersionUID = 1;

	final HidEvalCenter.DelayedProceduralAssignment owner;
	private final BigDecimal convertedDelay;
	private final HidOperator delayControlAndAssign;

	DelayOperator(HidEvalCenter.DelayedProceduralAssignment ownerOper, int index, IHidOperatorConstants.OperatorKind opKind, String tokenText, int srcWordParamIndex, int parentIndex, int operandsStartIndex, int operandsEndIndex, long elementVirtualOffset, BigDecimal convertedDelay, HidOperator delayControlAndAssign)
	{
		super(index, opKind, tokenText, srcWordParamIndex, parentIndex, operandsStartIndex, operandsEndIndex, elementVirtualOffset);
		owner = ownerOper;
		this.convertedDelay = convertedDelay;
		this.delayControlAndAssign = delayControlAndAssign;
	}

	@Override
	public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bitVectorContext, IHidEvaluationGuardian hidEvalGuardian)
	{
		hidEvalGuardian.callbackYieldThread(convertedDelay);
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
