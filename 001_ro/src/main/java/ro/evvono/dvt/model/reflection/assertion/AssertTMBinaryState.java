/*
 * Runs a binary operator state. On its first run it creates a shared binary evaluation context and
 * stores it in the cursor's runtime info. It then starts two concurrent assertion threads, whose
 * copied runtime info is tagged LEFT or RIGHT, so AssertTMCursor.create can start each one on its
 * branch of the binary transition. The parent cursor stays on this state and yields on each later
 * run until the context is done. It then kills its children and returns an implicit one on
 * success, or runs the fail state. The nested report state ends a branch thread by notifying the
 * shared context.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class AssertTMBinaryState extends AssertTMStateExecute {
	/**
	 * End state of a branch thread: it reports the branch verdict into the shared context, with
	 * SUCCESS giving TRUE and any other kind giving FALSE.
	 */
	private static class AssertTMBinaryReportState extends AssertTMStateExecute {

		/**
		 * The binary state this report belongs to; its AssertTM is reused as this state's machine.
		 */
		private final AssertTMBinaryState binaryState;

		private AssertTMBinaryReportState(AssertStateKind kind, AssertTMBinaryState binaryState) {
			super(kind, null, binaryState.getAssertTM());
			this.binaryState = binaryState;
		}

		@Override
		public IHidObject execute(AssertTMCursor cursor) {
			// Passes this thread's number. For a branch thread, this is the id the parent
			// registered with addWaitingId.
			cursor.runtimeInfo.notify(
					cursor.xThread.getThreadNumber(),
					kind == AssertStateKind.SUCCESS ? AbstractSVAEvaluationContext.ContextResult.TRUE
							: AbstractSVAEvaluationContext.ContextResult.FALSE);
			cursor.xThread.finish(true);
			// Only this cursor is removed from the machine here; it has no children of its own to
			// kill.
			tm.removeCursorNoChildren(cursor);
			return null;
		}
	}

	public AssertTMBinaryState(AssertStateKind kind, IHidObject abstractSyntaxElement,
			AssertTM assertTM) {
		super(kind, null, assertTM);
	}

	@Override
	public IHidObject execute(AssertTMCursor cursor) {
		IHidEvaluationGuardian guardian = cursor.xThread.getGuardian();
		// The context is stored by the first run of this state, so null means the branches have
		// not been started yet.
		AbstractSVAEvaluationContext chain = (AbstractSVAEvaluationContext) cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.CONTEXT);

		if (chain == null) {
			IRfAssertExpectElement assertElement = tm.getAssertElement();
			AbstractSVAEvaluationContext.BinarySVAEvaluationContext binaryChain = AbstractSVAEvaluationContext.createBinaryEvaluationContext(cursor.xThread, kind);
			ParserPath parserPath = assertElement.getDeclaration().getParserPath();
			String name = assertElement.getName();

			// Stored on the parent before the copies are made, so later runs of this state on the
			// parent find a non-null context and wait instead of spawning again.
			cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.CONTEXT, binaryChain);

			// start children threads
			SVAInfo left = cursor.runtimeInfo.copy();
			// Pushing this state makes it the copy's last state, which AssertTMCursor.create reads
			// together with the BINARY tag to choose the branch start.
			left.pushState(this);
			left.addInfo(SVAInfo.SVAInfoKind.BINARY, SVAInfo.SVABinaryInfo.LEFT);
			left.addInfo(SVAInfo.SVAInfoKind.CONTEXT, binaryChain);
			HidEvalCenter.ConcurrentAssertStatement abstractSyntaxElement2 = tm.getStatement();
			XThread leftThread = guardian.startConcurrentAssertionCursor(name,
					abstractSyntaxElement2,
					tm.getStatementEvaluator(),
					parserPath,
					left);
			// A null thread stops setup here: the right branch is never started, but the context
			// stays stored on the cursor.
			if (leftThread == null) {
				return null;
			}
			// Each started branch is registered as a waiting id, so the context can account for
			// both threads.
			binaryChain.addWaitingId(leftThread.getThreadNumber());

			SVAInfo right = cursor.runtimeInfo.copy();
			right.pushState(this);
			right.addInfo(SVAInfo.SVAInfoKind.BINARY, SVAInfo.SVABinaryInfo.RIGHT);
			right.addInfo(SVAInfo.SVAInfoKind.CONTEXT, binaryChain);
			XThread rightThread = guardian.startConcurrentAssertionCursor(name,
					abstractSyntaxElement2,
					tm.getStatementEvaluator(),
					parserPath,
					right);
			if (rightThread == null) {
				return null;
			}
			binaryChain.addWaitingId(rightThread.getThreadNumber());

			// stay on this state at the next forward
			cursor.setFlag(2);
			guardian.callbackYieldThread(false);
			return null;
		}
		// Later runs land here: while any branch is outstanding, the cursor is kept on this state
		// and the thread yields again.
		if (!chain.isDone()) {
			cursor.setFlag(2);
			guardian.callbackYieldThread(false);
			return null;
		}

		// cursor has finished
		cursor.removeChildren();
		if (chain.isSuccess()) {
			return IXSampledValueFactory.ONE_IMPLICIT;
		}

		// On failure the transition's fail state runs at once on the same cursor, and its result
		// becomes this state's result.
		AssertTMStateExecute state = (AssertTMStateExecute) tm.transitionTable.get(this).getFailState();
		return state.execute(cursor);

	}

	/**
	 * Builds the report state for a branch; kind alone decides whether it reports TRUE or FALSE.
	 */
	public static AssertTMStateExecute createBinaryReportState(AssertStateKind kind, IHidEvaluator statementEvaluator, AssertTMBinaryState successState) {
		return new AssertTMBinaryReportState(kind, successState);
	}

}
