/*
 * Decides whether an interpreter thread stops at a line breakpoint that has a condition, and
 * returns one of the two int codes below. The condition text is evaluated through BreakpointsUtils
 * in the thread's debug target. In suspend-on-true mode any value that ELUtils does not treat as
 * unknown suspends the thread. Otherwise the evaluated value is compared with the value configured
 * on the breakpoint.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

import org.eclipse.debug.core.model.IDebugTarget;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Handles the case in which a breakpoint has the associated condition
 * 
 */
public class ConditionalBreakpointHandler {

	/** Continue the execution under the current breakpoint */
	public static final int CONTINUE_EXECUTION = 1;

	/** Suspend the execution under the current breakpoint */
	public static final int SUSPEND_EXECUTION = 2;

	public int shouldSuspend(IntrpDebugThread thread,
			LineBreakpoint breakpoint, XEvalScope scope,
			IHidEvaluationGuardian guardian, IHidEvaluator evaluator) {
		
		final String condition = breakpoint.getCondition();
		// A null, empty or whitespace-only condition such as "  " falls through to
		// CONTINUE_EXECUTION.
		if ((condition != null) && !condition.trim().isEmpty()) {
			final IDebugTarget target = thread.getDebugTarget();
			ELParamValueScope valueScope = BreakpointsUtils.evaluateCondition(condition,
					(IntrpDebugTarget) target, thread, guardian, evaluator);
			
			// A null result from the evaluation never suspends the thread.
			if (valueScope == null)
				return CONTINUE_EXECUTION;
			
			try {
				// The else binds to the inner if, and both branches return, so in this mode the
				// comparison below is never reached.
				if (breakpoint.isConditionSuspendOnTrue())
					if (!ELUtils.isUnknownParamValue(valueScope.value))
						return SUSPEND_EXECUTION;
					else
						return CONTINUE_EXECUTION;
				
				// The breakpoint builds its expected value from the evaluated value's text, so
				// both sides of equals come from the same text form.
				final IELParamValue bpValue = breakpoint.getConditionValue(target,
						valueScope.value.getValueText());
				
				if (valueScope.value.equals(bpValue))
					return SUSPEND_EXECUTION;
				else
					return CONTINUE_EXECUTION;
				
			} catch (Exception e) {
				// Any failure while comparing is logged and the thread keeps running rather than
				// stopping.
				DVTLogger.INSTANCE.logError(e);
				return CONTINUE_EXECUTION;
			}
		}
		return CONTINUE_EXECUTION;
	}

}
