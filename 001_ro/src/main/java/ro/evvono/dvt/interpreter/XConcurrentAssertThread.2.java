package ro.evvono.dvt.interpreter;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Thread that drives one concurrent assertion through its block scope.
 */
public class XConcurrentAssertThread extends XThread {

	private XConcurrentAssertBlockEvalScope blockScope;

	public XConcurrentAssertThread(XConcurrentAssertBlockEvalScope bodyScope, XThreadDefinition xThreadDefinition,
			int hierarchyDepth, int threadId, Set<String> labels, IXThreadScheduler scheduler,
			XInstValueHolder lastInstanceLevelValueHolder) {
		super(xThreadDefinition, hierarchyDepth, threadId, labels, scheduler, lastInstanceLevelValueHolder);
		this.blockScope = bodyScope;
	}

	/**
	 * Reports an internal error for the assertion and marks its result ERROR; nothing happens
	 * outside the interpreter or without a value-holder factory.
	 */
	@Override
	protected void runAssertion() {
		try {
		IHidEvaluationGuardian guardian = getGuardian();

		if (!guardian.isInterpreter())
			return;

		XValueHolderFactory factory = guardian.getFactory();
		if (factory == null)
			return;

			IRfAssertExpectElement assertExpect = (IRfAssertExpectElement) blockScope.getNamedElement();
			XInstValueHolder parentHolder = getInstValueHolder();
			guardian.logError(DVTStringUtil.concat("Internal exception encountered when evaluating '",
					assertExpect.getName(), "' in scope '", parentHolder, "'"));
			factory.setAssertResult(parentHolder.getInstance(), assertExpect,
							AssertTM.AssertResult.ERROR);
		} catch (Exception e) {
			// Any exception while reporting is only logged, so it never leaves this method.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public String toString() {
		return "xConcurrentThread@" + getThreadId();
	}

	public AssertTM getAssertTM() {
		return blockScope.getAssertTM();
	}
}
