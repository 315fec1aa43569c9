/*
 * Two end states of an implication. Success starts a new concurrent assertion thread from a copy
 * of the cursor's runtime info. Fail reports TRUE to the context and finishes the thread when not
 * enclosed, then drops the cursor. The notEnclosed flag set at construction picks the behavior,
 * and AssertTMCursor.create also reads it through isNotEnclosed when a spawned cursor starts after
 * this success state.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class AssertTMLHImplicationStateUtils {

	public static class AssertTMLHImplicationStateSuccess extends AssertTMStateExecute {

		private final boolean notEnclosed;

		public AssertTMLHImplicationStateSuccess(IHidEvaluator evaluator, boolean notEnclosed, AssertTM assertTM) {
			super(AssertStateKind.SUCCESS, null, assertTM);
			this.notEnclosed = notEnclosed;
		}

		@Override
		public IHidObject execute(AssertTMCursor cursor) {
			IRfAssertExpectElement assertElement = tm.getAssertElement();
			IRfDefElement declaration = assertElement.getDeclaration();
			ParserPath parserPath = declaration != null ? declaration.getParserPath() : null;
			String name = assertElement.getName();
			// The copied runtime info's last state is this one, so AssertTMCursor.create starts
			// the new thread from this state's next state.
			cursor.xThread.getGuardian().startConcurrentAssertionCursor(
					name,
					tm.getStatement(),
					tm.getStatementEvaluator(),
					parserPath,
					cursor.runtimeInfo.copy(false));

			// Only an enclosed success disables the runtime info after spawning; a not-enclosed
			// one leaves it active.
			if (!notEnclosed) {
				cursor.runtimeInfo.setDisable();
			}
			return null;
		}

		public boolean isNotEnclosed() {
			return notEnclosed;
		}

	}

	public static class AssertTMLHImplicationStateFail extends AssertTMStateExecute {

		private final boolean notEnclosed;

		public AssertTMLHImplicationStateFail(IHidEvaluator evaluator, boolean notEnclosed, AssertTM assertTM) {
			super(AssertStateKind.FAIL, null, assertTM);
			this.notEnclosed = notEnclosed;
		}

		@Override
		public IHidObject execute(AssertTMCursor cursor) {
			// Only a not-enclosed fail reports TRUE and finishes its thread; an enclosed fail only
			// removes the cursor.
			if (notEnclosed) {
				cursor.runtimeInfo.notify(
						cursor.xThread.getThreadNumber(),
						AbstractSVAEvaluationContext.ContextResult.TRUE);
				cursor.xThread.finish(true);
			}

			// remove this execution branch
			tm.removeCursor(cursor);
			return null;
		}
	}

}
