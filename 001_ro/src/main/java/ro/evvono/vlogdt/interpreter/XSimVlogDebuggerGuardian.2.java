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

/**
 * Guardian used by the debugger.
 */
public class XSimVlogDebuggerGuardian extends XSimVlogGuardian {

	/**
	 * Debugger variant: each callback forwards to the current thread's debug implementation, so
	 * thread implementations are expected to be IntrpDebugThread.
	 */
	public XSimVlogDebuggerGuardian(XSimVlog n) {
		super(n);
	}

	@Override
	public boolean enableStepIntoInitVars(boolean enable) {
		// Falls back to the base behaviour when no thread is current, such as during elaboration
		// outside any thread.
		IntrpDebugThread cur = (IntrpDebugThread) vlog.getCurrentThreadImpl();
		if (cur == null) {
			return super.enableStepIntoInitVars(enable);
		}
		return cur.enableStepIntoInitVars(enable);
	}

	@Override
	public void callbackStartInitVars(boolean forClasses) {
		// With no current thread the init-vars phase is not tracked and nothing happens.
		IntrpDebugThread cur = (IntrpDebugThread) vlog.getCurrentThreadImpl();
		if (cur == null) {
			return;
		}
		cur.startInitVars(forClasses);
	}

	@Override
	public void callbackEndInitVars(boolean forClasses) {
		IntrpDebugThread cur = (IntrpDebugThread) vlog.getCurrentThreadImpl();
		if (cur == null) {
			return;
		}
		cur.endInitVars(forClasses);
	}

	@Override
	public void callbackStartHotSwap() {
		IntrpDebugThread cur = (IntrpDebugThread) vlog.getCurrentThreadImpl();
		if (cur == null) {
			return;
		}
		cur.startHotSwap();
	}

	@Override
	public IHidObject getLastExecuteStatement() {
		// Returns null when no thread is current, so callers must handle a missing statement.
		IntrpDebugThread cur = (IntrpDebugThread) vlog.getCurrentThreadImpl();
		if (cur == null) {
			return null;
		}
		return cur.getLastExecuteStatement();
	}

	@Override
	public void callbackStartStatement(XThread thread, IHidObject statement) {
		// The line number is updated before any early return, so block and assert statements still
		// move the reported line.
		super.callbackStartStatement(thread, statement);

		if (thread == null) {
			return;
		}
		
		// don't stop on block statements other than foreach/forever loops
		if (statement instanceof HidEvalCenter.BlockStatement
				&& !(statement instanceof HidEvalCenter.ForeachLoopStatement)
				&& !(statement instanceof HidEvalCenter.ForeverLoopStatement)) {
			return;
		}

		// Assert statements are never reported to the debug thread as stepping points.
		if (statement instanceof HidEvalCenter.AssertStatement) {
			return;
		}

		// we need to raise stop exception
		if (thread.isStopRequested()) {
			// The stop check runs only for statements that pass the filters above, so a requested
			// stop takes effect at the next steppable statement.
			throw new XStopThreadException();
		}

		IXThreadImpl impl = thread.getThreadImpl();
		if (impl == null) {
			return;
		}

		// Cast assumes every thread implementation here is a debug thread; another implementation
		// type would raise ClassCastException.
		IntrpDebugThread dt = (IntrpDebugThread) impl;
		dt.startStatement(statement, null);
	}

	@Override
	public void callbackYieldWaitThread() {
		// The debug thread is told about the yield before the scheduler switches threads, while it
		// is still the current one.
		IntrpDebugThread dt = (IntrpDebugThread) vlog.getCurrentThreadImpl();
		if (dt != null) {
			dt.onYield();
		}
		super.callbackYieldWaitThread();
	}

	@Override
	public void callbackYieldThread(boolean forwardOnly) {
		IntrpDebugThread dt = (IntrpDebugThread) vlog.getCurrentThreadImpl();
		if (dt != null) {
			dt.onYield();
		}
		super.callbackYieldThread(forwardOnly);
	}

	@Override
	public void callbackYieldThread(BigDecimal delay) {
		IntrpDebugThread dt = (IntrpDebugThread) vlog.getCurrentThreadImpl();
		if (dt != null) {
			dt.onYield();
		}
		super.callbackYieldThread(delay);
	}

	@Override
	public void callbackEndStatement(XThread thread, IHidObject statement) {
		// Mirrors the start callback's filters so that start and end notifications stay paired for
		// the same statements.
		super.callbackEndStatement(thread, statement);

		if (thread == null) {
			return;
		}
		
		// don't stop on block statements other than foreach/forever loops
		if (statement instanceof HidEvalCenter.BlockStatement
				&& !(statement instanceof HidEvalCenter.ForeachLoopStatement)
				&& !(statement instanceof HidEvalCenter.ForeverLoopStatement)) {
			return;
		}

		if (statement instanceof HidEvalCenter.AssertStatement) {
			return;
		}

		// we need to raise stop exception
		if (thread.isStopRequested()) {
			throw new XStopThreadException();
		}

		IXThreadImpl impl = thread.getThreadImpl();
		if (impl == null) {
			return;
		}

		IntrpDebugThread dt = (IntrpDebugThread) impl;
		dt.endStatement(statement);
	}

	@Override
	public void callbackValueChanged(final IELParamValue value) {
		vlog.notifyValueChanged(value);
	}

	@Override
	public void callbackValueAccessed(IRfNamedElement element, boolean isNullChecked,
			IHidEvaluator accessEvaluator) {
		IXThreadImpl impl = vlog.getCurrentThreadImpl();
		// Unlike the other callbacks this checks the type instead of casting, so non-debug thread
		// implementations are skipped silently.
		if (!(impl instanceof IntrpDebugThread)) {
			return;
		}
		((IntrpDebugThread) impl).valueAccessed(element, isNullChecked, accessEvaluator);
	}

	@Override
	public boolean isHotSwapPending() {
		// No current thread means no hot swap can be pending.
		IntrpDebugThread th = (IntrpDebugThread) vlog.getCurrentThreadImpl();
		if (th == null) {
			return false;
		}
		return th.isHotSwapPending();
	}

	@Override
	public boolean isRunMode() {
		// Always false, marking this guardian as a debug session rather than a plain run.
		return false;
	}

}
