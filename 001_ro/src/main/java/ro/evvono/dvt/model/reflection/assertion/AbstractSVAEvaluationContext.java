/*
 * Tracks the outcomes of assertion branches that finish at different times and wakes the waiting
 * interpreter thread once the combined result is settled. Each subclass stores results for one
 * operator shape: binary or/and, a delay range, a not, and an abbreviated range; the static
 * factory methods build them. Results arrive through notifyResult with a branch id. A result is
 * accepted only if its id is in waitingIds, and the id is removed on acceptance, so each
 * registration admits one result. When an accepted result settles or advances the evaluation,
 * notifyResult calls thread.reschedule(), and isDone and isSuccess then report the combined state.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Since each branch of a multi branch assertion can be terminated at different moments in time,
 * this class records the termination of each sub branch and notifies the thread which
 * started the assertion and has suspended its execution waiting the assertion termination.
 * 
 * Each type of assertion state requires specialization of this class for determining such event both as success or duration.
 * 
 */
public abstract class AbstractSVAEvaluationContext {
	/**
	 * Ids of branches whose result is still expected. The set is filled through addWaitingId and
	 * drained by notifyResult.
	 */
	protected final Set<Integer> waitingIds = new HashSet<Integer>();
	protected final XThread thread;
	protected final AssertStateKind kind;

	protected AbstractSVAEvaluationContext(final XThread aThread, final AssertStateKind aKind) {
		thread = aThread;
		kind = aKind;
	}

	public abstract boolean isDone();
	public abstract boolean isSuccess();
	public abstract boolean notifyResult(int id, ContextResult result);

	/**
	 * Outcome reported by one branch. Only TRUE counts as success in every context. TRUE_LH_IMPL
	 * and INNER_FALSE do not trigger the or/and short-circuits, and WAKE is treated specially only
	 * by the abbreviated range context.
	 */
	public static enum ContextResult {
		TRUE,
		TRUE_LH_IMPL,
		FALSE,
		INNER_FALSE,
		WAKE, // used for abbreviated range waking
	}

	/**
	 * Combines two branch results for the OR or AND kinds; isDone and isSuccess throw
	 * UnsupportedOperationException for any other kind.
	 */
	public static class BinarySVAEvaluationContext extends AbstractSVAEvaluationContext {
		private ContextResult leftResult;
		private ContextResult rightResult;

		public BinarySVAEvaluationContext(final XThread aThread, final AssertStateKind aKind) {
			super(aThread, aKind);
		}

		@Override
		public boolean isDone() {
			// OR finishes early on any TRUE and AND on any FALSE; otherwise both results must be
			// present. Example: an AND whose first result is FALSE is done at once, and isSuccess
			// is false.
			switch (kind) {
			case OR:
				if (ContextResult.TRUE == leftResult || ContextResult.TRUE == rightResult) {
					return true; // short-circuit 
				}
				if (leftResult==null || rightResult== null) {
					return false;
				}
				return true;
			case AND:
				if (ContextResult.FALSE == leftResult || ContextResult.FALSE == rightResult) {
					return true; // short-circuit 
				}
				if (leftResult==null || rightResult== null) {
					return false;
				}
				return true;

			default:
				throw new UnsupportedOperationException("Fail to evaluate context '" + kind + "'");
			}
		}

		@Override
		public boolean isSuccess() {
			switch (kind) {
			case OR:
				if (ContextResult.TRUE == leftResult || ContextResult.TRUE == rightResult) {
					return true;
				}
				return false;
			case AND:
				// Both results must be exactly TRUE, so a TRUE_LH_IMPL on either side makes the
				// AND unsuccessful.
				if (ContextResult.TRUE == leftResult && ContextResult.TRUE == rightResult) {
					return true;
				}
				return false;

			default:
				throw new UnsupportedOperationException("Fail to evaluate context '" + kind + "'");
			}
		}

		@Override
		public boolean notifyResult(int id, ContextResult result) {
			// An unregistered or already answered id is ignored, and the call returns false.
			if (!waitingIds.remove(id)) {
				return false;
			}
			if (leftResult!=null && rightResult!=null) {
				throw new IllegalStateException("Unknown result evaluation " + result + " in context of concurrent assertion instance with " + id);
			}

			// Results fill leftResult first and rightResult second, in order of arrival, not by
			// which branch id sent them.
			if (leftResult == null) {
				leftResult = result;
			} else {
				rightResult = result;
			}

			boolean shortCircuit =false;
			// Kinds other than OR and AND never short-circuit, so they wake the thread only after
			// both results are in.
			switch (kind) {
			case OR:
				if (result==ContextResult.TRUE) {
					shortCircuit=true;
				}
				break;
			case AND:
				if (result==ContextResult.FALSE) {
					shortCircuit=true;
				}
				break;

			default:
				break;
			}

			// Example: an OR that receives FALSE and then TRUE stores FALSE and returns without
			// waking, then stores TRUE and wakes because both results are present.
			if (leftResult!=null && rightResult!=null) {
				// both branches have finished
				
				thread.reschedule();
			} else if (!shortCircuit) {
				return true; // wait to evaluate the second branch
			} else {
				thread.reschedule();
			}
			return true;
		}

		@Override
		public String toString() {
			String tmp = leftResult + (kind == AssertStateKind.OR ? " or " : (kind == AssertStateKind.AND ? " and " : " intersect ")) + rightResult;
			tmp+="WAIT_FOR(" + waitingIds +  ")";
			return tmp;
		}
	}

	/**
	 * Collects results for a delay range of count branches; a count of -1 means there is no upper
	 * bound.
	 */
	public static class DelayRangeSVAEvaluationContext extends AbstractSVAEvaluationContext {
		private final int count;
		private final List<ContextResult> results;

		public DelayRangeSVAEvaluationContext(final XThread aThread, final int aCount) {
			super(aThread, AssertStateKind.DELAY_RANGE);
			count = aCount;
			results = (count != -1 ? new ArrayList<ContextResult>(count) : new ArrayList<ContextResult>() );
		}

		@Override
		public boolean isDone() {
			// Done once count results are in (bounded case) or as soon as any TRUE arrives.
			// Example: count 3 with FALSE, FALSE, FALSE is done but not a success.
			if (results.size() == count && count!=-1 || results.contains(ContextResult.TRUE)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isSuccess() {
			return results.contains(ContextResult.TRUE);
		}

		@Override
		public boolean notifyResult(int id, ContextResult result) {
			if (!waitingIds.remove(id)) {
				return false;
			}
			if (count!=-1 && results.size() >= count) {
				throw new IllegalStateException("Unknown result evaluation " + result + " in context of concurrent assertion instance with " + id);
			}

			results.add(result);

			// With count -1 the size never equals count, so only a TRUE wakes the thread.
			if (result==ContextResult.TRUE || results.size() == count) {
				thread.reschedule();
			}
			return true;
		}

		@Override
		public String toString() {
			String tmp= kind + "@" + count + "(" + DVTStringUtil.joinIterable(results, ",") + ")";
			tmp+="WAIT_FOR(" + waitingIds +  ")";
			return tmp;
		}
	}

	/**
	 * Holds a single result, and isSuccess is true only when that result is TRUE.
	 */
	public static class NotSVAEvaluationContext extends AbstractSVAEvaluationContext {
		private ContextResult result;

		protected NotSVAEvaluationContext(final XThread aThread, final AssertStateKind aKind) {
			super(aThread, aKind);
		}

		@Override
		public boolean isDone() {
			if (result != null) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isSuccess() {
			if (result != null && result==ContextResult.TRUE) {
				return true;
			}
			return false;
		}

		@Override
		public boolean notifyResult(int id, ContextResult aResult) {
			if (!waitingIds.remove(id)) {
				return false;
			}
			// A second accepted result is rejected with IllegalStateException.
			if (result != null) {
				throw new IllegalStateException("Unknown result evaluation " + aResult + " in context of concurrent assertion instance with " + id);
			}

			result = aResult;

			// Any accepted result completes this context, so the thread is always woken.
			thread.reschedule();
			return true;
		}

		@Override
		public String toString() {
			String tmp= kind + "@" + result;
			tmp+="WAIT_FOR(" + waitingIds +  ")";
			return tmp;
		}
	}

	/**
	 * Collects results for an abbreviated range bounded by limit (-1 for unbounded) and also
	 * records WAKE signals through abbrevWake.
	 */
	public static class AbbrevRangeSVAEvaluationContext extends AbstractSVAEvaluationContext {
		private final int limit;
		private final List<ContextResult> results;
		private boolean abbrevWake;

		protected AbbrevRangeSVAEvaluationContext(final XThread aThread, final int aLimit) {
			super(aThread, AssertStateKind.ABBREV_RANGE);
			limit = aLimit;
			results = (limit != -1 ? new ArrayList<ContextResult>(limit) : new ArrayList<ContextResult>() );
		}

		@Override
		public boolean isDone() {
			// Done when the bound is reached, when any TRUE arrives, or when any INNER_FALSE
			// arrives.
			if (results.size() == limit && limit!=-1 || results.contains(ContextResult.TRUE) || (results.contains(ContextResult.INNER_FALSE) && !results.contains(ContextResult.TRUE))) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isSuccess() {
			return results.contains(ContextResult.TRUE);
		}

		@Override
		public boolean notifyResult(int id, ContextResult result) {
			if (!waitingIds.remove(id)) {
				return false;
			}
			if (limit!=-1 && results.size() > limit) {
				throw new IllegalStateException("Unknown result evaluation " + result + " in context of concurrent assertion instance with " + id);
			}

			// a wake on the abbreviated side keeps waiting for the same id
			if (result == ContextResult.WAKE) {
				// WAKE is not stored as a result. Re-adding the id lets the same branch report
				// again, and the flag stays set until setAbbrevWake changes it.
				abbrevWake = true;
				addWaitingId(id);
			} else {
				results.add(result);
			}
			// Unlike the other contexts, every accepted notification, WAKE included, wakes the
			// thread.
			thread.reschedule();
			return true;
		}

		@Override
		public String toString() {
			String tmp= kind + "@" + limit + "(" + DVTStringUtil.joinIterable(results, ",") + ")";
			tmp+="WAIT_FOR(" + waitingIds +  ")";
			return tmp;
		}

		/**
		 * Counts stored results only; WAKE signals are not included.
		 */
		public int size() {
			return results.size();
		}

		public boolean isAbbrevWake() {
			return abbrevWake;
		}

		public void setAbbrevWake(boolean abbrevWake) {
			this.abbrevWake = abbrevWake;
		}

	}

	public static BinarySVAEvaluationContext createBinaryEvaluationContext(final XThread aThread, final AssertStateKind aKind) {
		return new BinarySVAEvaluationContext(aThread, aKind);
	}

	public static DelayRangeSVAEvaluationContext createDelayRangeEvaluationContext(final XThread aThread, final int aCount) {
		return new DelayRangeSVAEvaluationContext(aThread, aCount);
	}

	public static NotSVAEvaluationContext createNotEvaluationContext(final XThread aThread, final AssertStateKind aKind) {
		return new NotSVAEvaluationContext(aThread, aKind);
	}

	public static AbbrevRangeSVAEvaluationContext createAbbrevRangeEvaluationContext(final XThread aThread, final int aDend) {
		return new AbbrevRangeSVAEvaluationContext(aThread, aDend);
	}

	/**
	 * Registers a branch id whose result notifyResult will accept once.
	 */
	protected final void addWaitingId(final int aId) {
		waitingIds.add(aId);
	}
}
