package ro.evvono.vlogdt.interpreter;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.IXSimEvent;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.assertion.SVAInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvaluationGuardianCacheImpl;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalBitstreamCastException;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalPartSelectIndexException;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalRangeException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsAggregateException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.ReversedPartSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.utils.LazyString;

/**
 * Evaluation guardian backed by the Verilog simulator.
 */
public class XSimVlogGuardian extends HidEvaluationGuardianCacheImpl {

	/**
	 * Simulator that receives every delegated call; shared with subclasses.
	 */
	protected XSimVlog vlog;

	protected XSimVlogGuardian(XSimVlog n) {
		this.vlog = n;
	}

	@Override
	public XValueHolderFactory getFactory() {
		return this.vlog.valueHolderFactory;
	}

	@Override
	public ELManager getManager() {
		return this.vlog.valueHolderFactory.getManager();
	}

	@Override
	public boolean isInterpreter() {
		return true;
	}

	@Override
	public IXSim.XSimMode simulatorMode() {
		return this.vlog.getSimulatorMode();
	}

	@Override
	public void callbackStartStatement(XThread thread, IHidObject statement) {
		// Only the line number is tracked here; subclasses add stepping behaviour on top.
		updateLineNumber(statement);
	}

	public void updateLineNumber(IHidObject statement) {
		// Block statements keep the previous line so the position stays on the enclosing code.
		if (statement instanceof HidEvalCenter.BlockStatement) {
			return;
		}
		int line = XUtils.getLineNumber(statement);
		vlog.setLineNumber(line);
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		vlog.setParserPath(parserPath);
	}

	@Override
	public void setLineNumber(int lineNb) {
		vlog.setLineNumber(lineNb);
	}

	@Override
	public int getLineNumber() {
		return vlog.getLineNumber();
	}

	@Override
	public void callbackDelayedAssign(BigDecimal delay, XSimRegion.XRegionKind kind,
			IXSimEvent event) {
		vlog.scheduler.scheduleEvent(delay, kind, event);
	}

	@Override
	public XThread callbackStartThread(final IHidOperator hashThread,
			final String hashKey, final IHidObject statement,
			final IHidEvaluator accessEvaluator, ParserPath parserPath,
			String callStack, XThreadDefinition.ThreadKind threadKind) {

		XThreadDefinition threadDefinition = vlog.createThreadDefinition(statement,
				accessEvaluator, parserPath, callStack, threadKind);
		// Assertion threads go through a separate scheduler path that needs the evaluator as an
		// XValueHolder; a different evaluator type raises ClassCastException.
		if (threadKind == XThreadDefinition.ThreadKind.ASSERTION) {
			return vlog.scheduler.startAssertionThread(hashKey, threadDefinition, (XValueHolder) accessEvaluator);
		}
		return vlog.scheduler.startThread(hashThread, hashKey, threadDefinition, false, false, null);
	}

	@Override
	public XThread startConcurrentAssertionCursor(String cursorName,
			IHidObject statement, IHidEvaluator accessEvaluator,
			ParserPath parserPath, SVAInfo aInfo) {
		XThreadDefinition threadDefinition = vlog.createThreadDefinition(statement,
				accessEvaluator, parserPath, "assertion", XThreadDefinition.ThreadKind.ASSERTION);
		return vlog.scheduler.startAssertionCursor(cursorName, threadDefinition, (XValueHolder) accessEvaluator, aInfo);
	}

	@Override
	public void callbackDefferedAssert(boolean successed, IXSimEvent event) {
		// A passing deferred assert reports in the Postponed region, a failing one in Inactive,
		// both after XUtils.DEFERRED_ASSERT_DELAY.
		vlog.scheduler.scheduleEvent(XUtils.DEFERRED_ASSERT_DELAY,
				successed ? XSimRegion.XRegionKind.Postponed : XSimRegion.XRegionKind.Inactive,
				event);
	}

	@Override
	public XThread callbackNewThread(IHidObject statement,
			IHidEvaluator accessEvaluator, ParserPath parserPath) {
		XThreadDefinition threadDef = vlog.createThreadDefinition(statement,
				accessEvaluator, parserPath, null, XThreadDefinition.ThreadKind.NBA);

		// Instance-holder evaluators own the new thread directly.
		if (accessEvaluator instanceof XInstValueHolder) {
			XInstValueHolder cl = (XInstValueHolder) accessEvaluator;

			if (cl == ((XInstValueHolder) accessEvaluator)) {
				return vlog.scheduler
						.createThread(threadDef,
								(XInstValueHolder) accessEvaluator);
			}
		}

		// Otherwise the thread inherits the instance of the active thread, and only with no active
		// thread is the evaluator's owner instance used; that last path requires an XValueHolder
		// evaluator.
		XThread thread = getActiveThread();
		if (thread != null) {
			return vlog.scheduler.createThread(threadDef, thread.getInstHolder());
		}
		XValueHolder th = (XValueHolder) accessEvaluator;
		return vlog.scheduler.createThread(threadDef, th.getOwnerInstHolder()); 
	}

	@Override
	public XThread getActiveThread() {
		return vlog.scheduler.getActiveThread();
	}

	@Override
	public XThread getThread(int index) {
		return vlog.scheduler.getThread(index);
	}

	@Override
	public void callbackResumeThread(XThread cYCursorThread) {
		vlog.scheduler.resumeThread(cYCursorThread);
	}

	@Override
	public void callbackYieldWaitThread() {
		vlog.scheduler.yieldWaitThread();
	}

	@Override
	public void callbackYieldThread(boolean forwardOnly) {
		vlog.scheduler.yieldThread(forwardOnly);
	}

	@Override
	public void callbackYieldThread(BigDecimal delay) {
		vlog.scheduler.delayThread(delay);
	}

	@Override
	public void callbackValueChanged(int indexToUpdate, IHidOperator hid,
			IHidEvaluator ctxtEval, IELParamValue paramValue,
			IELParamValue newValue) {
		// Change notifications are suppressed while change updates are disabled, so waiting
		// threads are not woken.
		if (!isDisableChangeUpdates())
			vlog.scheduler.valueChanged(indexToUpdate, hid, ctxtEval, newValue);
	}

	@Override
	public void scheduleWaitingThreads(int index, XSimRegion.XRegionKind kind) {
		if (!isDisableChangeUpdates())
			vlog.valueHolderFactory.scheduleWaitingThreads(index, kind);
	}

	@Override
	public void callbackDisableFork() {
		vlog.scheduler.disableFork();
	}

	@Override
	public void callbackDisable(IHid statement, IHidEvaluator accessEvaluator) {
		vlog.scheduler.disable(statement, accessEvaluator);
	}

	@Override
	public void callbackKill(int threadIndex) {
		vlog.scheduler.kill(threadIndex);

	}

	@Override
	public void callbackWaitFork() {
		vlog.scheduler.waitFork();
	}

	@Override
	public void callbackWaitJoin(Set<XThread> threads, boolean isJoinAny) {
		vlog.scheduler.waitJoin(threads, isJoinAny);
	}

	@Override
	public void callbackValueChanged(final IELParamValue value) {
		vlog.notifyValueChanged(value);
	}

	@Override
	public void startEvalScope(XEvalScope scope) {
		vlog.scheduler.startEvalScope(scope);
	}

	@Override
	public void endEvalScope(XEvalScope scope) {
		vlog.scheduler.endEvalScope(scope);
	}

	@Override
	public void logMessage(String message) {
		vlog.logMessage(message);
	}

	@Override
	public void logWarning(String message, boolean addEndLine) {
		vlog.logWarning(message, addEndLine);
	}

	@Override
	public void logWarning(String message, IRfDefElement rfElement) {
		vlog.logWarning(message, rfElement);
	}

	@Override
	public void logError(String message, boolean addEndLine) {
		vlog.logError(message, addEndLine);
	}

	@Override
	public void logError(String message, IRfDefElement rfElement) {
		vlog.logError(message, rfElement);
	}

	@Override
	public void logError(LazyString message) {
		// Lazy messages are rendered only here, and always end with a line break.
		vlog.logError(message.toString(), true);
	}

	@Override
	public void dollar_display(String message, boolean addEndLine) {
		vlog.display(message, addEndLine);
	}

	@Override
	public void dollar_finish(boolean b) {
		vlog.finish(b);
	}

	@Override
	public void dollar_stop() {
		vlog.stop();
	}

	@Override
	public boolean isVlogSystemCallExecuted(String name) {
		return vlog.isSystemCallExecuted(name);
	}

	@Override
	public IELParamValue executeMethodCall(IHidObject statement,
			IRfMethodElement method, IHidEvaluator accessEvaluator,
			IHidEvaluator rootEvaluator, IHidEvaluator ownerEvaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentsCache) {
		return vlog.valueHolderFactory.executeMethodCall(statement, method,
				accessEvaluator, rootEvaluator, ownerEvaluator,
				argumentsCache, this);
	}

	/**
	 * Base guardian never skips statements and keeps no step limit; the step methods below are
	 * no-ops.
	 */
	@Override
	public boolean shouldSkip(IHidObject statement) {
		return false;
	}

	@Override
	public void resetStepCount() {
		// nothing to do
	}

	@Override
	public void incrementStepCount(int count) {
		// nothing to do
	}

	@Override
	public void checkEvaluationStepLimit(IHidObject statement) {
		// nothing to do
	}

	@Override
	public ElementPath getHierarchyPath() {
		return null;
	}

	@Override
	public void checkBuildCanceled() {
		// Turns a cancelled build into BuildCancelException to unwind the evaluation.
		if (vlog.isBuildCanceled()) {
			throw new BuildCancelException();
		}
	}

	@Override
	public void report(UnknownEvaluationException exc) {
		// ignored
	}

	@Override
	public void report(IllegalRangeException exc) {
		// For access nodes the parent expression is reported, so the message shows the whole
		// select.
		IHidObject hid = exc.getCauseObject();
		if (HidUtils.isHidAccess(hid)) {
			hid = ((HidAccess) hid).getParentHid();
		}
		if (exc instanceof OutOfBoundsAggregateException) {
			OutOfBoundsAggregateException rangeException = (OutOfBoundsAggregateException) exc;
			logError(MessageFormat.format(
					"OUT_OF_BOUNDS_VALUE_IN_AGGREGATE: ''{0}'' is not in the range ''{1}''",
					rangeException.getOutsideValue(),
					rangeException.getCauseMessage()), true);
		} else if (exc instanceof ReversedPartSelectException) {
			logError(MessageFormat
					.format("REVERSED_PART_SELECT: Part-select ''{0}'' indices must be reversed",
							HidUtils.toStringBuilder(hid, true, true, false,
									true, true, false)), true);
		} else if (exc instanceof IllegalPartSelectIndexException) {
			// Indexed part-selects (+: and -:) get their own message about the width instead of
			// the indices.
			boolean isIndexed = hid instanceof HidOperator
					&& (((IHidOperator) hid).isPlusIndexPartSelect() || ((IHidOperator) hid)
							.isMinusIndexPartSelect());
			if (isIndexed) {
				logError(MessageFormat
						.format("ILLEGAL_INDEXED_PART_SELECT: Indexed part-select ''{0}'' width cannot evaluate to ''x' or ''z'",
								HidUtils.toStringBuilder(hid, true, true, false,true,true, false)), true);

			} else {
				logError(MessageFormat
						.format("ILLEGAL_PART_SELECT: Part-select ''{0}'' indices cannot evaluate to ''x' or ''z'",
								HidUtils.toStringBuilder(hid, true, true, false,
										true, true, false)), true);
			}
		} else if (exc instanceof OutOfBoundsSelectException) {
			OutOfBoundsSelectException selectException = (OutOfBoundsSelectException) exc;
			String packedDim = selectException.getPackedDimension();
			// One error is logged per out-of-range index, so a select with two bad indices
			// produces two messages.
			for (String outsideValue : selectException.getOutsideValues()) {
				logError(MessageFormat
						.format("OUT_OF_BOUNDS_SELECT: Index ''{0}'' of part-select is out of ''{1}'' bounds",
								outsideValue, packedDim), true);
			}
		}
	}

	@Override
	public void report(IllegalBitstreamCastException exc) {
		IHidObject hid = exc.getCauseObject();
		if (HidUtils.isHidAccess(hid)) {
			((HidAccess) hid).getParentHid();
		}
		logError(exc.getErrorMessage());
	}
	@Override
	public boolean xvhIsMethodCallTrackingEnabled() {
		return this.vlog.valueHolderFactory.isMethodCallTrackingEnabled();
	}

	@Override
	public void xvhStartMethodCall(IHidEvaluator mEvaluator,
			IRfMethodElement method, MethodCall methodCall, boolean isBuiltIn) {
		this.vlog.valueHolderFactory.startMethodCall(mEvaluator, method,
				methodCall, isBuiltIn);
	}

	@Override
	public void xInternalProcessXVMConfigDBSet(
			HidEvalCenter.MethodCallStatement methodCallStatement) {
		// uvm_config_db set and get need an active thread; calling them without one raises
		// IllegalStateException.
		XThread th = getActiveThread();
		if (th == null) {
			throw new IllegalStateException("Unknown to compute uvm_config_db::set");
		}
		this.vlog.valueHolderFactory.processConfigDBSet(methodCallStatement, th);
	}

	@Override
	public void xInternalProcessXVMConfigDBGet(
			HidEvalCenter.MethodCallStatement methodCallStatement, boolean exists) {
		XThread th = getActiveThread();
		if (th == null) {
			throw new IllegalStateException("Unknown to compute uvm_config_db::get");
		}
		this.vlog.valueHolderFactory.processConfigDBGet(methodCallStatement, th, exists);
	}

	@Override
	public String getStackTraceString() {
		// Returns null when no thread is active.
		XThread th = getActiveThread();
		if (th == null) {
			return null;
		}
		return th.getStackTraceString();
	}

	@Override
	public void xvhEndMethodCall() {

		this.vlog.valueHolderFactory.endMethodCall();

	}

	/**
	 * Plain flag with no synchronization, set by callers around evaluations that should only touch
	 * existing array items.
	 */
	private boolean onlyIfArrayItemExists;

	@Override
	public boolean isOnlyIfArrayItemExists() {
		return onlyIfArrayItemExists;
	}

	@Override
	public void setOnlyIfArrayItemExists(boolean onlyIfArrayItemExists) {
		this.onlyIfArrayItemExists = onlyIfArrayItemExists;
	}

	@Override
	public boolean isDisableNullChecks() {
		// A simulator-wide disable overrides the inherited setting.
		if (vlog.isNullChecksDisabled()) {
			return true;
		}
		return super.isDisableNullChecks();
	}

	@Override
	public boolean isSystfUserDefined(String name) {
		return vlog.valueHolderFactory.getContext().getSystfRegistry().isUserDefined(name);
	}

	@Override
	public boolean isAddExtraDebugInfo() {
		return this.vlog.valueHolderFactory.isAddExtraDebugInfo();
	}

}
