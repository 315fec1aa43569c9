package ro.evvono.dvt.model.reflection.semantic.extension;
import java.math.BigInteger;
import java.util.List;
import java.util.Random;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XCaseEvalScope;
import ro.evvono.dvt.interpreter.XDoWhileEvalScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XRepeatEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XWhileEvalScope;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public enum HidEvalCenter {

	INSTANCE;

	private static final BitVectorContext defaultContext;

	// WHILE_LOOP_STATEMENT class
	public static class WhileLoopStatement extends BlockStatement implements IHotSwapElement {
		private static final long serialVersionUID = 1L;

		private BitVectorContext bvContext;

		private WhileLoopStatement(IRfNamedElement parent, int offset, int vOffset, int line, IHidObject condition4,
				IHidObject loopBody, boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.WHILE_LOOP_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "while_loop_statement", offset, vOffset, line,
					caseSensitive);
			addLHValue(condition4, false);
			addRHValue(loopBody, false);
			bvContext = BitVectorContext
					.forElement(parent != null ? (IRfNamedElement) parent.getEnclosingScope() : null, false);
		}

		private IHidObject getCondition4() {
			return getLHValue();
		}

		private IHidObject getBody() {
			// Null when no body was stored.
			ListContainer<IHidObject> rhValues = getRHValues();
			return (rhValues == null || rhValues.isEmpty()) ? null : rhValues.get(0);
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope scope,
				BitVectorContext bvc) {
			guardian.checkBuildCanceled();
			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);
			// Only a running while scope takes the new body and condition; the two null arguments
			// leave its other loop parts unset.
			if (scope instanceof XWhileEvalScope) {
				((XWhileEvalScope) scope).setLoopParts(getBody(), null, null, getCondition4());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			// The scope gets its own copy of the guardian and is registered with startEvalScope
			// before it runs on the active thread.
			XEvalScope scope = new XWhileEvalScope(blockNamedElement, this, evaluator, bvContext, guardian.copy(),
					getBody(), getCondition4());
			guardian.startEvalScope(scope);
			return scope.evaluate(guardian.getActiveThread());
		}
	}

	// DO_WHILE_LOOP_STATEMENT class
	public static class DoWhileLoopStatement extends BlockStatement implements IHotSwapElement {
		private static final long serialVersionUID = 1L;

		private final BitVectorContext bvContext;

		private DoWhileLoopStatement(IRfNamedElement parent, int offset, int vOffset, int line, IHidObject condition2,
				IHidObject loopBody, boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.DO_WHILE_LOOP_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "do_while_loop_statement", offset, vOffset,
					line, caseSensitive);
			addLHValue(condition2, false);
			addRHValue(loopBody, false);
			bvContext = BitVectorContext
					.forElement(parent != null ? (IRfNamedElement) parent.getEnclosingScope() : null, false);
		}

		private IHidObject getCondition2() {
			return getLHValue();
		}

		private IHidObject getBody() {
			ListContainer<IHidObject> rhValues = getRHValues();
			return (rhValues == null || rhValues.isEmpty()) ? null : rhValues.get(0);
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope scope,
				BitVectorContext bvc) {
			guardian.checkBuildCanceled();
			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);
			// Only a running do-while scope takes the new body and condition; other scopes get
			// their children swapped and nothing more.
			if (scope instanceof XDoWhileEvalScope) {
				((XDoWhileEvalScope) scope).setBodyAndCondition(getBody(), getCondition2());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			XEvalScope scope = new XDoWhileEvalScope(blockNamedElement, this, evaluator, bvContext, guardian.copy(),
					getBody(), getCondition2());
			guardian.startEvalScope(scope);
			return scope.evaluate(guardian.getActiveThread());
		}
	}

	// REPEAT_CONDITION class
	public static class RepeatLoopStatement extends BlockStatement implements IHotSwapElement {
		private static final long serialVersionUID = 1L;

		private final BitVectorContext bvContext;

		private RepeatLoopStatement(IRfNamedElement parent, int offset, int vOffset, int line, IHidObject condition,
				IHidObject loopBody, boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.REPEAT_CONDITION.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "repeat_loop_statement", offset, vOffset, line,
					caseSensitive);
			addLHValue(condition, false);
			addRHValue(loopBody, false);
			// Unlike the while loops, which use the parent's enclosing scope, this context is
			// built from the parent itself.
			bvContext = BitVectorContext.forElement(parent, false);
		}

		private IHidObject getBody() {
			ListContainer<IHidObject> rhValues = getRHValues();
			return (rhValues == null || rhValues.isEmpty()) ? null : rhValues.get(0);
		}

		/**
		 * Returns null when there is no count or the count is zero or negative, so the body runs
		 * zero times. An empty, non-numeric, undefined or NaN count throws instead.
		 */
		private DVTNumber evaluateCount(IHidEvaluator evaluator, BitVectorContext bvc, IHidEvaluationGuardian guardian) {
			IHidObject count = getLHValue();
			if (count == null) {
				return null;
			}
			// The count is sized from the scope element only, not from the width carried by the
			// caller's context.
			bvc = BitVectorContext.forElement(bvc != null ? bvc.getScopeElement() : null, false);
			IELParamValue value = null;
			XThread activeThread = guardian.getActiveThread();
			IHidObject wrappedCondition = XUtils.wrapCondition(count);
			try {
				guardian.callbackStartStatement(activeThread, wrappedCondition);
				ELParamValueScope scope = ELUtils.evaluateHidObject(count, evaluator, bvc, guardian);
				value = XUtils.getScopeValue(scope);
			} finally {
				guardian.callbackEndStatement(activeThread, wrappedCondition);
			}
			if (ELUtils.isEmptyParamValue(value)) {
				throw new UnknownHidObjectEvaluationException(count);
			}
			if (!ELUtils.isParamValueNumber(value)) {
				throw new UnknownHidObjectEvaluationException(count);
			}
			DVTNumber dvtNum = value.getDVTNumber();
			if (DVTNumber.isNullOrUndefined(dvtNum) || dvtNum.isNaN()) {
				throw new UnknownHidObjectEvaluationException(count);
			}
			int repeatCount = dvtNum.intValue2();
			if (repeatCount <= 0) {
				return null;
			}
			return dvtNum;
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope scope,
				BitVectorContext bvc) {
			guardian.checkBuildCanceled();
			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);
			// Only the body is rebound; the repeat count already computed for the running scope
			// stays as it is.
			if (scope instanceof XRepeatEvalScope) {
				((XRepeatEvalScope) scope).setBody(getBody());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			final DVTNumber repeatCount = evaluateCount(evaluator, bvc, guardian);
			if (null == repeatCount) {
				return ELParamValueScope.EMPTY;
			}
			IHidEvaluator thisEvaluator = evaluator;
			IHidObject untoucheObject = getBody();
			// In the interpreter, a body with local members is wrapped in a sequential block
			// before being handed to the repeat scope.
			if (thisEvaluator.isInterpreter() && hasLocalMembers()) {
				untoucheObject = INSTANCE.createStatement(blockNamedElement,
						IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id, offset, getVirtualOffset(),
						line, isCaseSensitive, untoucheObject);
			}
			thisEvaluator.pushScope(getNamedElement());
			try {
				XEvalScope scope = new XRepeatEvalScope(blockNamedElement, this, thisEvaluator, bvContext,
						guardian.copy(), untoucheObject, repeatCount.intValue2(), line);
				guardian.startEvalScope(scope);
				return scope.evaluate(guardian.getActiveThread());
			} finally {
				thisEvaluator.popScope();
			}
		}
	}

	private static class RandcaseStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;

		private RandcaseStatement(IRfNamedElement parent, int offset, int vOffset, int line, IHidObject firstRHValue,
				boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.RANDCASE_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "randcase_statement", offset, vOffset, line,
					caseSensitive);
			// The left-hand side is a fixed marker; the branches are the right-hand values, with a
			// variadic first value flattened into one item per entry.
			addLHValue(RANDCASE_BLOCK_IMPLICIT, false);
			if (HidUtils.isOperator(firstRHValue)
					&& ((HidOperator) firstRHValue).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				ListContainer<IHidObject> nestedValues = ((HidOperator) firstRHValue).getRHValues();
				if (nestedValues != null) {
					for (IHidObject value : nestedValues) {
						addRHValue(value, false);
					}
				}
			} else if (firstRHValue != null) {
				addRHValue(firstRHValue, false);
			}
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope scope,
				BitVectorContext bvc) {
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			if (rhValues == null || rhValues.isEmpty()) {
				return ELParamValueScope.ILLEGAL;
			}
			BigInteger[] weights = new BigInteger[rhValues.size()];
			// Starting at one also makes sum exactly one when every weight is zero, which the
			// warning below tests for.
			BigInteger sum = BigInteger.ONE; // starts at one so that the modulus below is never zero
			int idx = 0;
			for (; idx < rhValues.size(); ++idx) {
				// Every right-hand value must be a RandcaseItemStatement; any other type fails
				// with ClassCastException.
				RandcaseItemStatement stmt = (RandcaseItemStatement) rhValues.get(idx);
				BigInteger weight = stmt.getWeight(evaluator, bvc, guardian);
				weights[idx] = weight;
				sum = sum.add(weight);
			}
			if (BigInteger.ONE.equals(sum)) {
				guardian.logWarning("No randcase branch executed because sum of weigths is 0");
			}
			Random r = guardian.getFactory().getRandom();
			// Draws at least six more bits than the sum needs, so the remainder below is close to
			// uniform over 0..sum-1.
			BigInteger temp = new BigInteger(sum.bitLength() + 6, r);
			// With sum one above the total weight, randv lies in 0..total. For weights 2 and 3,
			// sum is 6 and randv is 0..5: the first item is taken for 0..2 and the second for
			// 3..5.
			BigInteger randv = temp.mod(sum);
			BigInteger iterSum = BigInteger.ZERO;
			for (idx = 0; idx < rhValues.size(); ++idx) {
				// Zero-weight items are never chosen. When every weight is zero, randv is 0,
				// nothing matches and ILLEGAL is returned after the warning.
				if (weights[idx].signum() == 0) {
					continue;
				}
				RandcaseItemStatement stmt = (RandcaseItemStatement) rhValues.get(idx);
				iterSum = iterSum.add(weights[idx]);
				// Cumulative comparison: the first item whose running weight total reaches randv
				// runs, and only that item is evaluated.
				if (randv.compareTo(iterSum) <= 0) {
					return ELUtils.evaluateHidObject(stmt, evaluator, bvc, guardian);
				}
			}
			return ELParamValueScope.ILLEGAL;
		}
	}

	// use by RandcaseStatement
	private static class RandcaseItemStatement extends BlockStatement {

		private static final long serialVersionUID = 1L;

		private RandcaseItemStatement(IRfNamedElement parent, int offset, int vOffset, int line, IHidObject weight,
				IHidObject body, boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.RANDCASE_ITEM_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":", offset, vOffset, line, caseSensitive);
			addLHValue(weight, false);
			addRHValue(body, false);
		}

		/**
		 * A weight that cannot be evaluated is logged and counted as zero, so its item is never
		 * chosen.
		 */
		public BigInteger getWeight(IHidEvaluator evaluator, BitVectorContext bvc, IHidEvaluationGuardian guardian) {
			ELParamValueScope scope = ELUtils.evaluateHidObject(lhValue, evaluator, bvc, guardian);
			if (ELUtils.isEmptyScope(scope)) {
				guardian.logError("Fail to evaluate randcase item weight.");
				return BigInteger.ZERO;
			}
			IELParamValue value = XUtils.getScopeValue(scope);
			DVTNumber dvtn = value.getDVTNumber();
			BigInteger bi = dvtn.bigIntegerValue();
			return bi;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			return ELUtils.evaluateHidObject(rhValues.get(0), evaluator, bvc, guardian);
		}
	}

	// CASE_STATEMENT class
	public static class CaseStatement extends BlockStatement implements IHotSwapElement {
		private static final long serialVersionUID = 1L;

		private final IRfActionBlockElement.BlockQualifier caseBlockQualifier;
		private final boolean isVLOG;

		private CaseStatement(IRfNamedElement parent, int offset, int vOffset, int line,
				IRfActionBlockElement.BlockQualifier attr, IHidObject condition, IHidObject firstCaseItem,
				boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.CASE_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "case_statement", offset, vOffset, line,
					caseSensitive);
			this.caseBlockQualifier = attr;
			addLHValue(condition, false);
			if (HidUtils.isOperator(firstCaseItem)
					&& ((HidOperator) firstCaseItem).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				ListContainer<IHidObject> nestedValues = ((HidOperator) firstCaseItem).getRHValues();
				// A variadic item list with no entries is rejected at construction, so a built
				// statement with a list has at least one item.
				if (nestedValues == null || nestedValues.isEmpty()) {
					throw new IllegalArgumentException("Case statement with no items");
				}
				for (IHidObject itemStmt : nestedValues) {
					addCaseItem(itemStmt);
				}
			} else if (firstCaseItem != null) {
				addCaseItem(firstCaseItem);
			}
			isVLOG = parent != null && parent.getLanguageKind() == LanguageKind.VLOG;
		}

		private void addCaseItem(IHidObject itemStmt) {
			if (!(itemStmt instanceof CaseItemStatement)) {
				throw new IllegalArgumentException("Invalid case item statement");
			}
			CaseItemStatement cs = (CaseItemStatement) itemStmt;
			IHidObject caseValue = cs.getLHValue();
			// an item with comma-separated values is split into one item per value
			if (HidUtils.isOperator(caseValue) && ((IHidOperator) caseValue).isComma()) {
				IHidObject operation = cs.getFirstRHValue();
				HidOperatorOccurrence occ = cs.getOccurrence();
				ListContainer<IHidObject> rhValues = ((HidOperator) caseValue).getRHValues();
				// Walks the values from last to first, so the split items are appended in reverse.
				// "1, 2, 3 : s" is stored as items for 3, 2, 1.
				for (int idx = rhValues.size() - 1; idx >= 0; --idx) {
					IHidObject item = rhValues.get(idx);
					IHidObject tmp = INSTANCE.createStatement(cs.blockNamedElement,
							IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id, null, occ.getOffset(),
							occ.getVirtualOffset(), occ.getLine(), null, true, item, operation);
					// createStatement must give back a CaseItemStatement for this operator type;
					// anything else is rejected here rather than failing at evaluation.
					if (!(tmp instanceof CaseItemStatement)) {
						throw new IllegalArgumentException("Invalid case item statement");
					}
					addRHValue(tmp, false);
				}
			} else {
				addRHValue(cs, false);
			}
		}

		private IHidObject getCaseExpression() {
			return getLHValue();
		}

		private List<IHidObject> getCaseItems() {
			final boolean objectHidOnly = false;
			return OptimizedUtils.listContainerToList(getRHValues(), objectHidOnly);
		}

		/**
		 * Returns null when there is no case expression, when there are no items, or when an item
		 * is not a CaseItemStatement. The caller then yields EMPTY without evaluating any branch.
		 */
		private BitVectorContext evaluateCaseContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			IHidObject caseExpression = getLHValue();
			if (caseExpression == null) {
				return null;
			}
			ListContainer<IHidObject> items = getRHValues();
			if (items == null || items.isEmpty()) {
				return null;
			}
			boolean isVlog = blockNamedElement != null && blockNamedElement.getLanguageKind() == LanguageKind.VLOG;
			// For VLOG, one context is widened by converting the case expression and every
			// non-default item value into it. The expression and each item are therefore compared
			// at a common width.
			if (isVlog) {
				ELParamValueScope scope = ELUtils.evaluateHidObject(caseExpression, evaluator, blockNamedElement,
						guardian);
				IELParamValue value = XUtils.getScopeValue(scope);
				// If the expression is not a bit vector, or an item is neither a bit vector nor a
				// real, the context of the enclosing scope is used instead.
				if (ELUtils.isEmptyParamValue(value) || !(value.getDVTNumber() instanceof VlogBitVector)) {
					return BitVectorContext.forElement(
							(IRfNamedElement) blockNamedElement.getEnclosingScope(), false);
				}
				BitVectorContext bvContext = BitVectorContext.forRange(0, false, null);
				bvContext.convertValue(value);
				for (IHidObject item : items) {
					if (!(item instanceof CaseItemStatement)) {
						return null;
					}
					IHidObject condition = ((CaseItemStatement) item).getCondition();
					// Default items have no value to size against and are left out.
					if (HidUtils.isHidImplicit(condition) && ((IHidImplicit) condition).isOthers()) {
						continue;
					}
					scope = ELUtils.evaluateHidObject(condition, evaluator, blockNamedElement, guardian);
					value = XUtils.getScopeValue(scope);
					if (ELUtils.isEmptyParamValue(value) || !((value.getDVTNumber() instanceof VlogBitVector)
							|| (value.getDVTNumber() instanceof VlogAbstractRealNumber))) {
						return BitVectorContext.forElement(
								(IRfNamedElement) blockNamedElement.getEnclosingScope(), false);
					}
					bvContext.convertValue(value);
				}
				return bvContext;
			} else {
				return BitVectorContext.forElement(
						blockNamedElement != null ? (IRfNamedElement) blockNamedElement.getEnclosingScope() : null,
						false);
			}
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope scope,
				BitVectorContext bvc) {
			guardian.checkBuildCanceled();
			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);
			if (scope instanceof XCaseEvalScope) {
				((XCaseEvalScope) scope).rebind(getCaseExpression(), getCaseItems(), caseBlockQualifier, isVLOG);
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			BitVectorContext caseBvContext = evaluateCaseContext(evaluator, guardian);
			if (caseBvContext == null) {
				return ELParamValueScope.EMPTY;
			}
			XEvalScope scope = new XCaseEvalScope(blockNamedElement, this, evaluator, caseBvContext, guardian,
					getCaseExpression(), getCaseItems(), caseBlockQualifier, isVLOG);
			guardian.startEvalScope(scope);
			return scope.evaluate(guardian.getActiveThread());
		}
	}

	// CASE_ITEM_STATEMENT class
	public static class CaseItemStatement extends BlockStatement {
		private static final long serialVersionUID = 1L;

		private CaseItemStatement(IRfNamedElement parent, int offset, int vOffset, int line, IHidObject value,
				IHidObject statement, boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":", offset, vOffset, line, caseSensitive);
			addLHValue(value, false);
			addRHValue(statement, false);
		}

		/**
		 * The case value this item matches; a default item's condition is an implicit marked as
		 * others.
		 */
		public IHidObject getCondition() {
			return getLHValue();
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			return ELUtils.evaluateHidObject(getFirstRHValue(), evaluator, bvc, guardian);
		}
	}

}
