/*
 * Forwards interpreter callbacks to the debug thread of the simulation's current thread, so the
 * debug target follows statements, variable initialisation, hot swaps, yields and value accesses.
 * When there is no debug thread, each callback falls back to the superclass or does nothing.
 * Statement callbacks also stop the thread once its scheduler has stopped. isRunMode returns
 * false, so the simulation starts its sampling timer when this guardian is in use.
 */
package ro.evvono.vlogdt.interpreter;

import java.math.BigDecimal;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.XStopThreadException;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class XSimVlogDebuggerGuardian extends XSimVlogGuardian {

	public XSimVlogDebuggerGuardian(XSimVlog vlog) {
		super(vlog);
	}

	@Override
	public boolean enableStepIntoInitVars(boolean enable) {
		// The cast assumes the current implementation is an IntrpDebugThread and throws
		// ClassCastException otherwise; only callbackValueAccessed checks with instanceof instead.
		IntrpDebugThread th = (IntrpDebugThread) this.vlog.getCurrentThreadImpl();
		if (th == null) {
			return super.enableStepIntoInitVars(enable);
		}

		return th.enableStepIntoInitVars(enable);
	}

	@Override
	public void callbackStartInitVars(boolean enable) {
		IntrpDebugThread th = (IntrpDebugThread) this.vlog.getCurrentThreadImpl();
		if (th == null) {
			return;
		}

		th.startInitVars(enable);
	}

	@Override
	public void callbackEndInitVars(boolean enable) {
		IntrpDebugThread th = (IntrpDebugThread) this.vlog.getCurrentThreadImpl();
		if (th == null) {
			return;
		}

		th.endInitVars(enable);
	}

	@Override
	public void callbackStartHotSwap() {
		IntrpDebugThread th = (IntrpDebugThread) this.vlog.getCurrentThreadImpl();
		if (th == null) {
			return;
		}

		th.startHotSwap();
	}

	@Override
	public IHidObject getLastExecuteStatement() {
		IntrpDebugThread th = (IntrpDebugThread) this.vlog.getCurrentThreadImpl();
		if (th == null) {
			return null;
		}

		return th.getLastExecutedStatement();
	}

	/**
	 * The superclass runs first. Plain block statements and every assertion are not reported, but
	 * foreach and forever loops are, because && binds tighter than ||. A stopped scheduler throws
	 * XStopThreadException before the debug thread sees the statement.
	 */
	@Override
	public void callbackStartStatement(XThread currThread, IHidObject stmt) {
		super.callbackStartStatement(currThread, stmt);
		if (currThread == null) {
			return;
		}

		if (stmt instanceof HidEvalCenter.BlockStatement
				&& !(stmt instanceof HidEvalCenter.ForeachLoopStatement)
				&& !(stmt instanceof HidEvalCenter.ForeverLoopStatement)

				|| stmt instanceof HidEvalCenter.AssertStatement) {
			return;
		}

		if (currThread.isSchedulerStopped()) {
			throw new XStopThreadException();
		}

		IXThreadImpl th = currThread.getImpl();
		if (th == null) {
			return;
		}

		IntrpDebugThread dbgTh = (IntrpDebugThread) th;
		dbgTh.startStatement(stmt, null);
	}

	@Override
	public void callbackYieldWaitThread() {
		// The debug thread is told about the yield before the superclass handles it.
		IntrpDebugThread dbgTh = (IntrpDebugThread) this.vlog.getCurrentThreadImpl();
		if (dbgTh != null) {
			dbgTh.yieldThread();
		}

		super.callbackYieldWaitThread();
	}

	@Override
	public void callbackYieldThread(boolean terminated) {
		IntrpDebugThread dbgTh = (IntrpDebugThread) this.vlog.getCurrentThreadImpl();
		if (dbgTh != null) {
			dbgTh.yieldThread();
		}

		super.callbackYieldThread(terminated);
	}

	@Override
	public void callbackYieldThread(BigDecimal time) {
		IntrpDebugThread dbgTh = (IntrpDebugThread) this.vlog.getCurrentThreadImpl();
		if (dbgTh != null) {
			dbgTh.yieldThread();
		}

		super.callbackYieldThread(time);
	}

	/**
	 * Mirrors callbackStartStatement, with the same skipped statement kinds and the same stop
	 * check, so each start reported to the debug thread gets a matching end.
	 */
	@Override
	public void callbackEndStatement(XThread currThread, IHidObject stmt) {
		super.callbackEndStatement(currThread, stmt);
		if (currThread == null) {
			return;
		}

		if (stmt instanceof HidEvalCenter.BlockStatement
				&& !(stmt instanceof HidEvalCenter.ForeachLoopStatement)
				&& !(stmt instanceof HidEvalCenter.ForeverLoopStatement)
				|| stmt instanceof HidEvalCenter.AssertStatement) {
			return;
		}

		if (currThread.isSchedulerStopped()) {
			throw new XStopThreadException();
		}

		IXThreadImpl th = currThread.getImpl();
		if (th == null) {
			return;
		}

		IntrpDebugThread dbgTh = (IntrpDebugThread) th;
		dbgTh.endStatement(stmt);
	}

	@Override
	public void callbackValueChanged(IELParamValue value) {
		// Passes the value to the simulation's evaluator, which ignores it once the debugger is
		// detached.
		this.vlog.applyParamValue(value);
	}

	@Override
	public void callbackValueAccessed(IRfNamedElement entity, boolean inNewThread, IHidEvaluator sem) {
		IXThreadImpl th = this.vlog.getCurrentThreadImpl();
		if (!(th instanceof IntrpDebugThread)) {
			return;
		}

		IntrpDebugThread dth = (IntrpDebugThread) th;
		dth.valueAccessed(entity, inNewThread, sem);
	}

	@Override
	public boolean isHotSwapPending() {
		IntrpDebugThread th = (IntrpDebugThread) this.vlog.getCurrentThreadImpl();
		if (th == null) {
			return false;
		}

		return th.isHotSwapPending();
	}

	/**
	 * Always false, so the simulation always creates its sampling timer when this guardian is in
	 * use.
	 */
	@Override
	public boolean isRunMode() {
		return false;
	}
}
