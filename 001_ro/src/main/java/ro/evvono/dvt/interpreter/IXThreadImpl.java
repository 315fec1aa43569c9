package ro.evvono.dvt.interpreter;

/**
 * Hooks for following a thread's state and its scopes; every hook does nothing by default.
 */
public interface IXThreadImpl {

	default void onThreadStateChanged(XThread thread, boolean selected) {
	}

	default public XThread getThread() {
		return null;
	};

	default public void onStart() {
	};

	default public void onStop() {
	};

	public default String getLabel() {
		return null;
	};

	default public void onScopeEnter(XEvalScope xEvalScope) {
	};

	default public void onScopeExit(XEvalScope xEvalScope) {
	};
	
	default public void onScopeError(XEvalScope xEvalScope) {
	};

	/**
	 * Forces the Statement UI be refreshed on an {@link XEvalScope} variable update.
	 */
	default public void onScopeSuspend(XEvalScope eval) {
	};

	/**
	 * Updates the Statement UI on a new evaluation scope.
	 */
	default void onScopeBegin(XEvalScope eval) {

	}

	default void onScopeFinish(XEvalScope eval) {
	}
	
	/**
	 * Returns false by default.
	 */
	default boolean isTerminated() { return false; }

	default void onScopeResume(XEvalScope eval) {
	}

	default void onScopeUpdate(XEvalScope scopeToEvaluate) {
	}

	/**
	 * Scope stack hooks called by {@link XThread#pushScope} and {@link XThread#popScope}, per kind
	 * of scope: method, frame and sequential blocks.
	 */
	default void onMethodPushed(XEvalScope scope) {
	}

	default void onFramePushed(XEvalScope scope) {
	}

	default void onSeqBlockPushed(XEvalScope scope) {
	}

	default void beforeMethodPop(XEvalScope scope) {
	}

	default void beforeFramePop(XEvalScope scope) {
	}

	default void afterMethodPop(XEvalScope scope) {
	}

	default void afterFramePop(XEvalScope scope) {
	}

	default void onSeqBlockPopped(XEvalScope scope) {
	}

}
