/*
 * Evaluates a case statement for the interpreter by picking which item runs, along one of three
 * paths chosen in nextObject. The linter path can be resumed across calls and reports each tested
 * label to the guardian. The inside path compares the case value with each label. The plain path
 * tests each label as a condition of its own. The case value is evaluated at most once and cached
 * in caseValueScope until rebind clears it. For casez, Z bits of either operand are masked to zero
 * on both sides before comparing, and for casex X bits are masked as well; all evaluation runs
 * against a copy of the guardian.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitSetUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;

public class XCaseEvalScope extends XConditionalEvalScope
{

	/**
	 * Cached result of evaluating the case expression (object), filled on first use by the linter
	 * and inside paths; rebind sets it back to null so a new expression gets evaluated.
	 */
	private ELParamValueScope caseValueScope;
	private List<IHidObject> items;
	private int index; // next item to test in linter mode
	/**
	 * CASEZ and CASEX turn on don't-care masking; any other qualifier compares the operands
	 * exactly.
	 */
	private IRfActionBlockElement.BlockQualifier qualifier;
	/**
	 * Chooses evaluateInside, which compares values and handles set and range labels, over
	 * evaluatePlain, which tests each label as a condition on its own.
	 */
	private boolean caseInside;
	/**
	 * Outside linter mode this makes the single evaluation happen once; in linter mode it stays
	 * false after a match while matched is true, so the next call goes on testing the remaining
	 * items.
	 */
	private boolean done;
	/**
	 * ORs together whether the case value was unknown and the answers of
	 * guardControlFlowConditionTested; while it is true a match does not finish the linter search.
	 */
	private boolean matched;

	/**
	 * The case expression is passed to the superclass as the condition; items, qualifier and
	 * caseInside only steer how it is compared.
	 */
	public XCaseEvalScope(IRfNamedElement namedElem, IHidOperator operator, IHidEvaluator evaluator, BitVectorContext context,
			IHidEvaluationGuardian guardian, IHidObject condition, List<IHidObject> items, IRfActionBlockElement.BlockQualifier qualifier,
			boolean caseInside)
	{
		super(namedElem, operator, evaluator, context, guardian, condition);

		this.items = items;
		this.qualifier = qualifier;
		this.caseInside = caseInside;
	}

	/**
	 * Returns the next selected item or value, or null when nothing more is selected. Linter mode
	 * is checked before done because evaluateForLinter manages done itself and may be called again
	 * and again, while the other two paths run once per scope.
	 */
	@Override
	protected IHidObject nextObject()
	{
		if(ended)
			return null;

		if(guardian.isLinterStaticAnalysisMode())
			return evaluateForLinter();

		if(done)
			return null;

		// Set before evaluating, so a null result or a thrown exception still leaves later calls
		// returning null.
		done = true;

		return caseInside ? evaluateInside() : evaluatePlain();
	}

	/**
	 * Resumes at index and returns the first item whose label does not compare definitely false
	 * with the case value; labels that test false are skipped without being reported. Each
	 * returned match is reported as ONE or UNKNOWN, and running out of items is reported as ZERO.
	 */
	private IHidObject evaluateForLinter()
	{
		// One guardian copy handles the evaluation and the statement callbacks for this whole
		// call.
		IHidEvaluationGuardian linterGuardian = guardian.copy();

		// Only the first call after construction or rebind evaluates the case value; an empty
		// result aborts with an exception.
		if(caseValueScope == null)
		{
			caseValueScope = ELUtils.evaluateHidObject(object, evaluator, context, linterGuardian);

			if(ELUtils.isEmptyScope(caseValueScope))
				throw new UnknownHidObjectEvaluationException(object);
		}

		while(!done && index < items.size())
		{
			// index is advanced before the test, so a resumed call starts after the item just
			// returned.
			IHidObject item = items.get(index++);
			if(!HidUtils.isOperator(item))
				throw new UnknownHidObjectEvaluationException(item);

			IHidObject condition = ((IHidOperator)item).getLHValue();
			XThread thread = linterGuardian.getActiveThread();
			try
			{
				linterGuardian.callbackStartStatement(thread, XUtils.wrapCondition(condition));

				IELParamValue caseValue = XUtils.getScopeValue(caseValueScope);
				IRfNamedElement namedElem = item instanceof HidEvalCenter.BlockStatement
						? ((HidEvalCenter.BlockStatement)item).getNamedElement() : null;

				if(HidUtils.isHidImplicit(condition) && ((IHidImplicit)condition).isOthers())
				{
					// "others" is tested as true, or as unknown when an earlier item may have matched
					// or the case value is unknown
					matched |= caseValue.isUnknown();
					done = !matched;

					VlogBitVector value = matched ? VlogBitVector.UNKNOWN_BIT : VlogBitVector.ONE_BIT;
					linterGuardian.guardControlFlowConditionTested(namedElem, object, evaluator, value, -1);
					return item;
				}

				// The label is evaluated again on every test; an empty value aborts the whole
				// case.
				IELParamValue forcedValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(condition, evaluator, context, linterGuardian));
				if(ELUtils.isEmptyParamValue(forcedValue))
					throw new UnknownHidObjectEvaluationException(condition);

				VlogBitVector testValue;
				DVTNumber caseNumber = caseValue.getNumber();
				DVTNumber valueNumber = forcedValue.getNumber();

				// If either side is NaN the result comes from DVTNumber.equal, which may be
				// unknown, and no casez or casex masking is done.
				if(caseNumber.isNaN() || valueNumber.isNaN())
				{
					testValue = DVTNumber.equal(caseNumber, valueNumber);
				}
				else
				{
					boolean isCaseX = qualifier == IRfActionBlockElement.BlockQualifier.CASEX;
					if((qualifier == IRfActionBlockElement.BlockQualifier.CASEZ || isCaseX) //
							&& caseNumber instanceof VlogBitVector && valueNumber instanceof VlogBitVector)
					{
						VlogBitVector caseBitValue = (VlogBitVector)caseNumber;
						VlogBitVector forcedBitValue = (VlogBitVector)valueNumber;
						BitSet zBits;
						// Example for casex on 4-bit values: a case value 100z (Z at bit 0) and a
						// label 1x00 (X at bit 2) give zBits {0, 2}, so only bits 3 and 1 are kept
						// and the two compare equal.
						BitSet dontCareBits = unionBits(caseBitValue.getMaskBits(MaskType.Z), forcedBitValue.getMaskBits(MaskType.Z));
						if(isCaseX)
							zBits = unionBits(unionBits(caseBitValue.getMaskBits(MaskType.X), forcedBitValue.getMaskBits(MaskType.X)),
									dontCareBits);
						else
							zBits = dontCareBits;

						if(!zBits.isEmpty())
						{
							// mask out the don't-care bits on both values before comparing
							BigInteger standardMask = BitSetUtils.toBigInteger(zBits).not();
							// Each mask is created at its own operand's width before the AND.
							caseNumber = caseBitValue.bitwiseAndWithWidth(
									VlogBitVector.createWithValue(false, caseBitValue.width() - 1, 0, standardMask), caseBitValue.width());

							valueNumber = forcedBitValue.bitwiseAndWithWidth(
									VlogBitVector.createWithValue(false, forcedBitValue.width() - 1, 0, standardMask), forcedBitValue.width());
						}
					}

					testValue = DVTNumber.valueEquals(caseNumber, valueNumber) ? VlogBitVector.ONE_BIT : VlogBitVector.ZERO_BIT;
				}

				// A definite mismatch moves on without a report; the finally block still closes
				// the statement callback.
				if(testValue == VlogBitVector.ZERO_BIT)
					continue;

				// Any result that is not false is reported and its item returned; if matched is
				// true, done stays false and the next call continues from index.
				matched |= linterGuardian.guardControlFlowConditionTested(namedElem, object, evaluator, testValue, -1);
				done = !matched;
				return item;
			}
			finally
			{
				linterGuardian.callbackEndStatement(thread, condition);
			}
		}

		// Reached only when no item is left to return; namedElement is passed only if nothing
		// matched and the search was not already finished, otherwise null.
		linterGuardian.guardControlFlowConditionTested(!done && !matched ? namedElement : null, object, evaluator, VlogBitVector.ZERO_BIT, -1);

		done = true;
		return null;
	}

	/**
	 * Returns the whole item for others, the item's first right-hand value for a matching label,
	 * or null when no label matches. Evaluation uses a guardian copy, while the statement
	 * callbacks go to the original guardian.
	 */
	private IHidObject evaluateInside()
	{
		IHidEvaluationGuardian copiedGuardian = guardian.copy();

		XThread thread = guardian.getActiveThread();

		if(caseValueScope == null)
		{
			try
			{
				guardian.callbackStartStatement(thread, XUtils.wrapCondition(object));
				caseValueScope = ELUtils.evaluateHidObject(object, evaluator, context, copiedGuardian);
			}
			finally
			{
				guardian.callbackEndStatement(thread, object);
			}
		}
		if(ELUtils.isEmptyScope(caseValueScope))
			throw new UnknownHidObjectEvaluationException(object);

		boolean isCaseX = qualifier == IRfActionBlockElement.BlockQualifier.CASEX;
		boolean isCaseZ = qualifier == IRfActionBlockElement.BlockQualifier.CASEZ;

		for(IHidObject item : items)
		{
			if(!HidUtils.isOperator(item))
				throw new UnknownHidObjectEvaluationException(item);

			// Read again for each item so every comparison starts from the unmasked case value,
			// since the masking below overwrites this local.
			DVTNumber caseValue = caseValueScope.getNumber();
			IHidObject lhConditionValue = ((IHidOperator)item).getLHValue();

			try
			{
				guardian.callbackStartStatement(thread, XUtils.wrapCondition(lhConditionValue));

				if(HidUtils.isHidImplicit(lhConditionValue) && ((IHidImplicit)lhConditionValue).isOthers())
				{
					// if we reach "others" then it's a positive match
					return item;
				}
				// Range, part-select and inside-set labels are merged with the case expression
				// into one operator and evaluated; any result that is not unknown counts as a
				// match, and an unknown one moves to the next item.
				if(HidUtils.isOperator(lhConditionValue)
						&& (((IHidOperator)lhConditionValue).isRangeOrPartSelect() || ((IHidOperator)lhConditionValue).isInsideSet()))
				{
					IHidObject forcedValueItem = guardian.getFactory().createOperator(object, lhConditionValue);
					ELParamValueScope lhValueScope = ELUtils.evaluateHidObject(forcedValueItem, evaluator, context, copiedGuardian);
					if(ELUtils.isEmptyScope(lhValueScope))
						throw new UnknownHidObjectEvaluationException(lhConditionValue);

					if(!ELUtils.isUnknownParamValue(lhValueScope.value))
						return ((IHidOperator)item).getFirstRHValue();
					else
						continue;
				}

				ELParamValueScope lhValueScope = ELUtils.evaluateHidObject(lhConditionValue, evaluator, context, copiedGuardian);

				if(ELUtils.isEmptyScope(lhValueScope))
					throw new UnknownHidObjectEvaluationException(lhConditionValue);

				DVTNumber lhValue = lhValueScope.getNumber();
				if((isCaseZ || isCaseX) //
						&& caseValue instanceof VlogBitVector && lhValue instanceof VlogBitVector)
				{
					VlogBitVector caseBitValue = (VlogBitVector)caseValue;
					VlogBitVector lhBitValue = (VlogBitVector)lhValue;
					BitSet zBits;
					// The same don't-care masking as on the linter path; see the casex example
					// there.
					BitSet dontCareBits = unionBits(caseBitValue.getMaskBits(MaskType.Z), lhBitValue.getMaskBits(MaskType.Z));
					if(isCaseX)
						zBits = unionBits(unionBits(caseBitValue.getMaskBits(MaskType.X), lhBitValue.getMaskBits(MaskType.X)),
								dontCareBits);
					else
						zBits = dontCareBits;
					if(!zBits.isEmpty())
					{
						// mask out the don't-care bits on both values before comparing
						BigInteger standardMask = BitSetUtils.toBigInteger(zBits).not();
						caseValue = caseBitValue.bitwiseAndWithWidth(
								VlogBitVector.createWithValue(false, caseBitValue.width() - 1, 0, standardMask), caseBitValue.width());

						lhValue = lhBitValue.bitwiseAndWithWidth(
								VlogBitVector.createWithValue(false, lhBitValue.width() - 1, 0, standardMask), lhBitValue.width());
					}
				}

				// Compared after masking; a mismatch tries the next item.
				if(!DVTNumber.valueEquals(caseValue, lhValue))
					continue;

				return ((IHidOperator)item).getFirstRHValue();
			}
			finally
			{
				guardian.callbackEndStatement(thread, lhConditionValue);
			}
		}

		return null;
	}

	/**
	 * Tests each label with its own guardian copy, without using the case value, and returns the
	 * first item whose condition holds. Reaching others returns its first right-hand value rather
	 * than the item.
	 */
	private IHidObject evaluatePlain()
	{
		for(IHidObject item : items)
		{
			if(!HidUtils.isOperator(item))
				throw new UnknownHidObjectEvaluationException(item);

			IHidObject lhConditionValue = ((IHidOperator)item).getLHValue();
			if(HidUtils.isHidImplicit(lhConditionValue) && ((IHidImplicit)lhConditionValue).isOthers())
			{
				// if we reach "others" then it's a positive match
				return ((IHidOperator)item).getFirstRHValue();
			}
			if(HidEvalCenter.testCondition(lhConditionValue, evaluator, context, guardian.copy()))
				return item;
		}

		return null;
	}

	/**
	 * Returns a new set holding the bits of both inputs, never one of the inputs themselves; a
	 * null input counts as empty, and two null or empty inputs give BitSetUtils.bitBelow(0).
	 */
	private @NotNull BitSet unionBits(BitSet set1, BitSet set2)
	{
		if(set1 == null && set2 == null)
			return BitSetUtils.bitBelow(0);

		if(set1 == null)
			return (BitSet)set2.clone();

		if(set2 == null)
			return (BitSet)set1.clone();

		if(set1.isEmpty() && set2.isEmpty())
			return BitSetUtils.bitBelow(0);

		BitSet set = (BitSet)set1.clone();
		set.or(set2);

		return set;
	}

	@Override
	protected boolean isRepeating()
	{
		return false;
	}

	/**
	 * Rebinds this scope to another case condition and item list.
	 */
	public void rebind(IHidObject condition, List<IHidObject> items, IRfActionBlockElement.BlockQualifier qualifier, boolean caseInside)
	{
		// Only the cached case value is cleared here; index, done and matched keep their values.
		this.object = condition;
		this.caseValueScope = null;

		this.items = items;
		this.qualifier = qualifier;
		this.caseInside = caseInside;
	}

	@Override
	protected boolean isLoop() {
		return false;
	}
}
