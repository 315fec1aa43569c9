/*
 * Runs the statements of an event-controlled assignment as one sequential block in behavioral
 * simulation. evaluate wraps the stored statement list in a sequential-block evaluation scope and
 * registers that scope with the guardian. It then evaluates the scope on the guardian's active
 * thread and returns whatever the scope yields. Language kind and usage index come from the
 * wrapped original operator. The virtual offset comes from the owner's occurrence, not from the
 * offsets passed to the super constructor.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Used in behavioral simulation.
 *
 */
class AssignmentSequenceOperator extends HidOperator
{
	final private static long serialVersionUID = 1;

	final HidEvalCenter.EventControlledAssignment owner;
	private final ArrayListContainer statements;
	private final HidOperator original;

	AssignmentSequenceOperator(HidEvalCenter.EventControlledAssignment owner, int index, IHidOperatorConstants.OperatorKind opKind, String tokenText, int srcWordParamIndex, int parentIndex, int operandsStartIndex, int operandsEndIndex, long elementVirtualOffset, ArrayListContainer statements, HidOperator original)
	{
		super(index,opKind,tokenText,srcWordParamIndex,parentIndex, operandsStartIndex,operandsEndIndex,elementVirtualOffset);
		this.owner = owner;
		this.statements = statements;
		this.original = original;
	}

	@Override
	public ELParamValueScope evaluate(IHidEvaluator evaluator,BitVectorContext bitVectorContext,IHidEvaluationGuardian hidEvalGuardian)
	{
		XEvalScope evalScope = new XSeqBlockEvalScope(this,evaluator,bitVectorContext,hidEvalGuardian,statements);
		// The scope is started with the guardian before evaluation begins, so the guardian already
		// holds it while its statements run.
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
