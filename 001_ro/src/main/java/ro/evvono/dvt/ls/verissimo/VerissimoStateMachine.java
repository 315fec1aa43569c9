package ro.evvono.dvt.ls.verissimo;

import java.util.concurrent.atomic.AtomicReference;

import ro.evvono.dvt.ls.extendedDataTypes.VerissimoStateInfo;

/**
 * Holds the state of the lint session and mirrors every change to the client.
 */
public enum VerissimoStateMachine {
	INSTANCE;

	/**
	 * Starts at NO_SESSION; AtomicReference makes each read and write visible across threads
	 * without a lock.
	 */
	private final AtomicReference<VerissimoState> state = new AtomicReference<>(VerissimoState.NO_SESSION);

	public VerissimoState get() {
		return state.get();
	}

	/**
	 * Stores the new state and reports it to the client; showNotification asks the client to tell
	 * the user about the change.
	 */
	public void setAndSyncClient(VerissimoState newState, boolean showNotification) {
		state.set(newState);
		// The client is told on every call, even when the state does not change.
		VerissimoLSUtils.INSTANCE.notifyClient(new VerissimoStateInfo(newState, showNotification));
	}

	public boolean isLintInProgress() {
		// Read once into a local so both comparisons see the same state.
		VerissimoState current = state.get();
		return current == VerissimoState.LINT_IN_PROGRESS || current == VerissimoState.LINT_FILE_IN_PROGRESS;
	}

	/**
	 * A check can be re-run only on a session that has results and is not busy.
	 */
	public boolean isStateValidForRerunQuickFix() {
		// Read once into a local so all three comparisons see the same state.
		VerissimoState current = state.get();
		return current == VerissimoState.LINT_DONE || current == VerissimoState.LINT_STOPPED
				|| current == VerissimoState.IMPORT_DONE;
	}
}
