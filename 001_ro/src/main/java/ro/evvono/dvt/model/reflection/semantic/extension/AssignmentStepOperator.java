/*
 * Performs one assignment step of an event-controlled assignment in behavioral simulation. The
 * left- and right-hand objects, the left-value scope and the already computed right value are all
 * fixed at construction. evaluate only applies that right value through the left-value scope to
 * the left-hand object and produces no value of its own. Language kind and usage index come from
 * the original operator, and the virtual offset from the owner's occurrence.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

class AssignmentStepOperator extends HidOperator
{
	final private static long serialVersionUID = 1;

	final HidEvalCenter.EventControlledAssignment owner;
	private final IHidObject assignLHSide;
	private final IHidObject assignRHSide;
	private final ELParamValueScope leftValueScope;
	private final IELParamValue rightValue;
	private final HidOperator original;

	AssignmentStepOperator(HidEvalCenter.EventControlledAssignment ownerObj, int i, IHidOperatorConstants.OperatorKind opKind, String tokenText, int operatorIndex, int parentIndex, int usageIndex, int virtualOffset, long l, IHidObject assignLHSide, IHidObject assignRHSide, ELParamValueScope leftValueScope, IELParamValue rightValue, HidOperator original)
	{
		super(i,opKind,tokenText, operatorIndex,parentIndex, usageIndex,virtualOffset,l);
		owner = ownerObj;
		this.assignLHSide= assignLHSide;
		this.assignRHSide = assignRHSide;
		this.leftValueScope = leftValueScope;
		this.rightValue = rightValue;
		this.original = original;
	}


	@Override
	public IHidObject getLHValue()
	{
		return assignLHSide;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ListContainer<IHidObject> getRHValues()
	{
		// The cast is unchecked, so a stored right-hand object that is not a ListContainer throws
		// ClassCastException here.
		return (ListContainer<IHidObject>) assignRHSide;
	}

	@Override
	public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext bvContext, IHidEvaluationGuardian hidEvalGuardian)
	{
		leftValueScope.apply(this,rightValue,1,hidEvaluator,assignLHSide,hidEvalGuardian);
		// The assignment's whole effect happens inside apply; NOT_SET tells the caller that this
		// operator yields no result value.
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
