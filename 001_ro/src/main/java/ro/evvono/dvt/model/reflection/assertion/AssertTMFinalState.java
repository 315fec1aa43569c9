/*
 * Ends a cursor at a final state. It disables the cursor's runtime info, schedules a
 * ReActive-region task that reports the result and runs the statement's pass or else branch, and
 * removes the cursor from the machine. The cursor is removed right away, while the task runs later
 * using the cursor's runtime info and initial evaluator.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.XGlobalCache;

public class AssertTMFinalState extends AssertTMStateExecute {

	public AssertTMFinalState(AssertStateKind kind, IHidObject abstractSyntaxElement, AssertTM assertTM) {
		super(kind, abstractSyntaxElement, assertTM);
	}

	@Override
	public IHidObject execute(AssertTMCursor cursor) {
		IHidEvaluationGuardian guardian = cursor.xThread.getGuardian();
		// Only SUCCESS counts as a pass; any other final kind is reported as an error.
		boolean success = kind == AssertStateKind.SUCCESS;
		IRfAssertExpectElement assertElement = tm.getAssertElement();
		XValueHolderFactory factory = guardian.getFactory();
		boolean concurrentCover = tm.getAssertElement().isConcurrentCover();
		cursor.runtimeInfo.setDisable();
		try {
			factory.schedule(XSimRegion.XRegionKind.ReActive, () -> {

				// a concurrent cover reports only on success
				if (concurrentCover && !success) {
					return;
				}

				IHidEvaluator evaluator = cursor.getInitialEvaluator();
				// For a concurrent cover, the statement evaluator is pushed on the factory,
				// together with the machine, before the branch is evaluated.
				if (concurrentCover) {
					factory.pushStatementEvaluator(tm.getStatementEvaluator(), tm);
				}
				HidEvalCenter.ConcurrentAssertStatement statement = tm.getStatement();
				// A message is built only when extra debug info is on or the statement has no else
				// branch.
				if (guardian.isAddExtraDebugInfo() || !statement.hasElseBranch()) {
					BigDecimal startWaitTime = cursor.runtimeInfo.getSimTime();
					BigDecimal failTime = guardian.getFactory().getSimTime();
					XGlobalCache.TimeScale timeScale = XUtils.getTimeScale((XValueHolder) evaluator);
					// Times are divided by the time unit and rounded half up to whole units, and a
					// missing time gives 0; for example, 25 with a unit of 10 gives 2.5, which
					// rounds to 3.
					BigInteger startTime = startWaitTime == null ?
							BigInteger.ZERO :
							startWaitTime.divide(timeScale.unit).setScale(0, RoundingMode.HALF_UP).toBigInteger();
					BigInteger endTime = failTime == null ?
							BigInteger.ZERO :
							failTime.divide(timeScale.unit).setScale(0, RoundingMode.HALF_UP).toBigInteger();
					String scaleString = XUtils.getTimeUnitName(timeScale.getExponentDifference(), false);
					String prefix =
							(assertElement.isAnonymous() ?
									"Assertion " :
									"Assertion '" + assertElement.getName() + "' ") + (success ? "passed " : "error ");
					String timeString = "started at " + startTime + scaleString + " failed at " + endTime + scaleString;
					String message = prefix + timeString;
					// A pass is logged, as a warning, only when extra debug info is on; a failure
					// is always logged as an error, with the fail reason appended when one is
					// known.
					if (success) {
						if (guardian.isAddExtraDebugInfo()) {
							guardian.logWarning(message, assertElement.getDeclaration());
						}
					} else {
						IHidObject resone = cursor.runtimeInfo.getFailReson();
						String fail = "";
						if (resone != null) {
							fail = DVTStringUtil.concat(new Object[]{" Failing '", HidUtils.toNiceString(resone), "'"});
						}
						guardian.logError(DVTStringUtil.concat(new Object[]{message, ".", fail}), assertElement.getDeclaration());
					}
				}

				// success selects which branch of the statement runs; the branch gets a copy of
				// the guardian and an unsized number context.
				statement.evaluateBranch(
						evaluator,
						BitVectorContext.forNumber(BitVectorContext.unsizedNumber, assertElement),
						guardian.copy(),
						success);
			});
		} finally {
			// The cursor is removed in finally, so it leaves the machine even if scheduling
			// throws.
			tm.removeCursor(cursor);
		}

		return null;
	}
}
