/*
 * Unchecked exceptions that carry break, continue, return, exit, next, disable and hot-swap rerun
 * jumps out of nested statement evaluation. The four jumps that carry no data each have one shared
 * INSTANCE. The return-result, disable, exit and next forms are built for each throw and carry the
 * returned value or the element the jump targets. Because fillInStackTrace returns null, throwing
 * any of them skips stack capture.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

// Exception-based jumps from nested statements back to the calling context
public abstract class HidEvalJumpStatementException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	// no stack trace is filled in, these exceptions only carry control flow
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}

	public static class HidEvalBreakException extends HidEvalJumpStatementException {

		private static final long serialVersionUID = 1L;

		/**
		 * One instance is reused for every break; it holds no state and no stack trace, so nothing
		 * ties it to a particular throw site.
		 */
		public static final HidEvalBreakException INSTANCE = new HidEvalBreakException();

		private HidEvalBreakException() {
			super();
		}
	}

	public static class HidEvalContinueException extends HidEvalJumpStatementException {

		private static final long serialVersionUID = 1L;

		public static final HidEvalContinueException INSTANCE = new HidEvalContinueException();

		private HidEvalContinueException() {
			super();
		}
	}

	public static class HidEvalReturnException extends HidEvalJumpStatementException {

		private static final long serialVersionUID = 1L;

		public static final HidEvalReturnException INSTANCE = new HidEvalReturnException();

		private HidEvalReturnException() {
			super();
		}
	}

	public static class HidEvalHotSwapRerunException extends HidEvalJumpStatementException {

		private static final long serialVersionUID = 1L;

		public static final HidEvalHotSwapRerunException INSTANCE = new HidEvalHotSwapRerunException();

		private HidEvalHotSwapRerunException() {
			super();
		}
	}

	/**
	 * Unlike the plain return jump, this one is created per throw so the catcher can read both the
	 * evaluated result object and the value scope being returned.
	 */
	public static class HidEvalReturnResultException extends HidEvalJumpStatementException {

		private static final long serialVersionUID = 1L;

		private IHidObject resultHidObject;
		private ELParamValueScope returnValue;

		public HidEvalReturnResultException(IHidObject resultHidObject, ELParamValueScope returnValue) {
			super();
			this.resultHidObject = resultHidObject;
			this.returnValue = returnValue;
		}

		public IHidObject getResultHidObject() {
			return resultHidObject;
		}

		public ELParamValueScope getReturnValue() {
			return returnValue;
		}
	}

	public static class HidEvalDisableException extends HidEvalJumpStatementException {

		private static final long serialVersionUID = 1L;

		private static final byte STATE_UNKNOWN = -1;
		private static final byte STATE_FALSE = 0;
		private static final byte STATE_TRUE = 1;

		private final IRfNamedElement disabledElement;

		/**
		 * Caches the answer of isActionBlockDisabled: STATE_UNKNOWN until the first call, then
		 * STATE_FALSE or STATE_TRUE for good.
		 */
		private byte isValid = STATE_UNKNOWN;

		public HidEvalDisableException(IHidObject hidObject) {
			super();
			// The target element is resolved once here; getDisableLabel reads its name on every
			// call.
			this.disabledElement = HidUtils.getResolvedElement(hidObject);
		}

		/**
		 * The answer is computed from the statement passed on the first call and returned
		 * unchanged for every later call, whatever statement is given then. It is true only when
		 * that statement is a BlockStatement whose named element is an action block with an
		 * ancestor label equal to the disabled element's name.
		 */
		public boolean isActionBlockDisabled(IHidObject fromStatementHid) {
			if (isValid == STATE_UNKNOWN) {
				IHidObject lastHid = fromStatementHid;
				byte state = STATE_FALSE;
				if (lastHid instanceof HidEvalCenter.BlockStatement) {
					HidEvalCenter.BlockStatement bStat = (HidEvalCenter.BlockStatement) lastHid;
					if (bStat == lastHid) {
						IRfNamedElement namedElement = bStat.getNamedElement();
						if (namedElement instanceof IRfActionBlockElement) {
							IRfActionBlockElement block = (IRfActionBlockElement) namedElement;
							if (block == namedElement) {
								if (block.hasAncestorLabel(getDisableLabel())) {
									state = STATE_TRUE;
								}
							}
						}
					}
				}
				isValid = state;
			}
			if (isValid == STATE_TRUE) {
				return true;
			}
			return false;
		}

		public String getDisableLabel() {
			return disabledElement.getName();
		}
	}

	public static class HidEvalExitException extends HidEvalJumpStatementException {

		private static final long serialVersionUID = 1L;

		/**
		 * Element resolved from the exiting statement; the catcher compares it to find the loop
		 * the jump leaves.
		 */
		private final IRfNamedElement loopLabelJump;

		public HidEvalExitException(IHidObject fromStatementHid) {
			super();
			this.loopLabelJump = HidUtils.getResolvedElement(fromStatementHid);
		}

		public IRfNamedElement getLoopLabelJump() {
			return loopLabelJump;
		}
	}

	public static class HidEvalNextException extends HidEvalJumpStatementException {

		private static final long serialVersionUID = 1L;

		/**
		 * Element resolved from the statement issuing the jump, identifying which loop should
		 * start its next iteration.
		 */
		private final IRfNamedElement loopLabelJump;

		public HidEvalNextException(IHidObject fromStatementHid) {
			super();
			this.loopLabelJump = HidUtils.getResolvedElement(fromStatementHid);
		}

		public IRfNamedElement getLoopLabelJump() {
			return loopLabelJump;
		}
	}
}
