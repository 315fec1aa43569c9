/*
 * Evaluates the statements of an event-controlled trigger as a sequential block. It works like
 * AssignmentSequenceOperator but is owned by an event-trigger entry. evaluate builds a
 * sequential-block scope over the statement list, starts it with the guardian, evaluates it on the
 * guardian's active thread and returns that scope's result. Language kind and usage index follow
 * the original operator. The virtual offset is the owner's occurrence offset, not the one passed
 * to the super constructor.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Used in behavioral simulation. Executes multiple statements as a sequence on a event trigger
 *
 */
class TriggerSequenceOperator extends HidOperator
{
	final private static long serialVersionUID = 1;

	final HidEvalCenter.EventControlledTriggerEvent owner;
	private final ArrayListContainer statements;
	private final HidOperator original;

	TriggerSequenceOperator(HidEvalCenter.EventControlledTriggerEvent owner, int index, IHidOperatorConstants.OperatorKind opKind, String tokenText, int srcWordParamIndex, int parentIndex, int operandsStartIndex, int operandsEndIndex, long elementVirtualOffset, ArrayListContainer statements, HidOperator original)
	{
		super(index,opKind,tokenText,srcWordParamIndex,parentIndex,operandsStartIndex,operandsEndIndex,elementVirtualOffset);
		this.owner = owner;
		this.statements = statements;
		this.original = original;
	}

	@Override
	public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bitVectorContext, IHidEvaluationGuardian hidEvalGuardian)
	{
		XEvalScope evalScope = new XSeqBlockEvalScope(this,evaluator,bitVectorContext,hidEvalGuardian,statements);
		// As in AssignmentSequenceOperator, the scope is started with the guardian before it is
		// evaluated on the active thread.
		hidEvalGuardian.startEvalScope(evalScope);
		return evalScope.evaluate(hidEvalGuardian.getActiveThread());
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
