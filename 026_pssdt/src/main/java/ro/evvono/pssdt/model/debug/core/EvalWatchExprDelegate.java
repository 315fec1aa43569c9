/*
 * Resolves a watch context to an EvalStackFrame, taking the top frame when the context is an
 * EvalDebugThread, and has that frame's debug target evaluate the expression. The listener is
 * notified in every case, with a null result when no frame can be found.
 */
package ro.evvono.pssdt.model.debug.core;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;

/**
 *
 * The delegate called in order to evaluate watch expression for a debug context<br> The evaluation is forwarded
 * to the debug target's evaluator
 */
public class EvalWatchExprDelegate implements IWatchExpressionDelegate {


	@Override
	public void evaluateExpression(String expression, IDebugElement context, IWatchExpressionListener listener) {
		EvalStackFrame stackFrame = null;
		if (context instanceof EvalStackFrame) {
			stackFrame = (EvalStackFrame) context;
		} else if (context instanceof EvalDebugThread) {
			// The cast holds because a thread's frames come from an ArrayDeque<EvalStackFrame>.
			stackFrame = (EvalStackFrame) ((EvalDebugThread) context).getTopStackFrame();
		}
		if (stackFrame == null) {
			// Any other context type, or a thread with no frames, ends here.
			listener.watchEvaluationFinished(null);
			return;
		}

		EvalDebugTarget debugTarget = (EvalDebugTarget) stackFrame.getDebugTarget();
		// Only the resolved frame is passed, with no cursor scope.
		IWatchExpressionResult result = debugTarget.getWatchExpressionResult(expression, null,
				new EvalStackFrame[] { stackFrame });

		listener.watchEvaluationFinished(result);
	}
}
