/*
 * Routes the hooks that the expression evaluator calls while interpreting onto one XSimVlog
 * simulator and its scheduler. Statement starts and path or line setters update the simulator's
 * current position. Thread, assertion and delayed-assignment requests become scheduler threads and
 * events. Value changes become scheduled operators unless change updates are disabled. Range and
 * cast errors become formatted log messages, and method-call and config-database hooks go to the
 * simulator's value-holder factory. Apart from one array-item flag, this class keeps no simulation
 * state and reads everything through the vlog field.
 */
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
 * Guardian used for Vlog interpreter XSim.
 * It keeps an instance of the XSimVlog to implement all the callbacks needed for proper interpreting. 
 *
 */
public class XSimVlogGuardian extends HidEvaluationGuardianCacheImpl {

	/**
	 * The simulator that every callback delegates to, either directly or through its scheduler and
	 * value-holder factory; the constructor sets it.
	 */
	protected XSimVlog vlog;
	
	/**
	 * The constructor is protected, so instances come from subclasses or from code in the same
	 * package.
	 */
	protected XSimVlogGuardian(XSimVlog vlog) {
		this.vlog = vlog;
	}

	@Override
	public XValueHolderFactory getFactory() {
		return vlog.getValueHolderFactory();
	}

	@Override
	public ELManager getManager() {
		return vlog.getValueHolderFactory().getElManager();
	}

	@Override
	public boolean isInterpreter() {
		return true;
	}
	
	@Override
	public IXSim.XSimMode simulatorMode() {
		return vlog.getSimMode();
	}

	
	@Override
	public void callbackStartStatement(XThread parent, IHidObject executable) {
		setLineOfObject(executable);
	}
	
	
	/**
	 * Block statements are skipped, so the simulator's current line stays on the last non-block
	 * statement that started rather than jumping to the enclosing block's line.
	 */
	public void setLineOfObject(IHidObject object){
		if(object instanceof HidEvalCenter.BlockStatement){
			return;
		}
		int progressLine = XUtils.getObjectLine(object);
		vlog.setCurrentLine(progressLine);
	}

	@Override
	public void setParserPath(ParserPath path) {
		vlog.setCurrentPath(path);
	}
	
	@Override
	public void setLineNumber(int line){
		vlog.setCurrentLine(line);
	}
	
	@Override
	public int getLineNumber() {
		return vlog.getCurrentLine();
	}
	
	@Override
	public void callbackDelayedAssign(BigDecimal time, XSimRegion.XRegionKind region, IXSimEvent ev) {
		vlog.scheduler.scheduleEvent(time, region, ev);
	}

	/**
	 * For ASSERTION threads the evaluator is cast to XValueHolder and a definition thread is
	 * built, so an evaluator of any other type fails with ClassCastException; every other kind
	 * becomes an operator thread started at startPoint.
	 */
	@Override
	public XThread callbackStartThread(IHidOperator startPoint, String name, IHidObject startPointWrapper, IHidEvaluator inst, ParserPath path, String threadName, XThreadDefinition.ThreadKind kind) {
		XThreadDefinition definition = vlog.createThread(startPointWrapper, inst, path, threadName, kind);
		if(kind==XThreadDefinition.ThreadKind.ASSERTION) {
			return vlog.scheduler.createDefinitionThread(name, definition, (XValueHolder)inst);
		}
		return vlog.scheduler.createOperatorThread(startPoint, name, definition, false, false, null);
	}
	
	@Override
	public XThread startConcurrentAssertionCursor(String threadName, IHidObject startPointWrapper, IHidEvaluator inst, ParserPath path, SVAInfo sviInfo) {
		// The definition always uses the thread name "assertion" and the ASSERTION kind, while the
		// caller's threadName names the SVA thread itself; inst must be an XValueHolder.
		XThreadDefinition definition = vlog.createThread(startPointWrapper, inst, path, "assertion", XThreadDefinition.ThreadKind.ASSERTION);
		return vlog.scheduler.createSvaThread(threadName, definition, (XValueHolder)inst, sviInfo);
	}
	
	@Override
	public void callbackDefferedAssert(boolean detectedByHardware, IXSimEvent ev) {
		// The event is queued at time XUtils.minusOne; hardware-detected deferred asserts go to
		// the Postponed region and all others go to the Inactive region.
		vlog.scheduler.scheduleEvent(XUtils.minusOne, detectedByHardware ? XSimRegion.XRegionKind.Postponed : XSimRegion.XRegionKind.Inactive, ev);
	}
	
	@Override
	public XThread callbackNewThread(IHidObject startPointWrapper, IHidEvaluator inst, ParserPath path) {
		// The instance values for the new NBA thread are picked in order: inst itself if it is an
		// XInstValueHolder, otherwise the current thread's instance values, otherwise the instance
		// holder of inst cast to XValueHolder. For example, a plain XValueHolder evaluated with no
		// current thread takes the third path.
		XThreadDefinition definition = vlog.createThread(startPointWrapper, inst, path, null, XThreadDefinition.ThreadKind.NBA);
		if(inst instanceof XInstValueHolder) {
			XInstValueHolder holder = (XInstValueHolder)inst;
			return vlog.scheduler.createInstanceThread(definition, holder);
		}
		XThread activeThread = getActiveThread();
		return activeThread!=null ?
			   vlog.scheduler.createInstanceThread(definition, activeThread.getInstValues()) :
			   vlog.scheduler.createInstanceThread(definition, ((XValueHolder)inst).getInstanceHolder());
	}
	

	@Override
	public XThread getActiveThread() {
		return vlog.scheduler.getCurrentThread();
	}
	
	@Override
	public XThread getThread(int id) {
		return vlog.scheduler.getThreadById(id);
	}

	
	@Override
	public void callbackResumeThread(XThread thread) {
		vlog.scheduler.addThread(thread);
	}
	
	@Override
	public void callbackYieldWaitThread() {
		vlog.scheduler.processEvents();	
	}
	
	@Override
	public void callbackYieldThread(boolean wait) {
		vlog.scheduler.setStopped(wait);	
	}
	
	@Override
	public void callbackYieldThread(BigDecimal time) {
		vlog.scheduler.advanceTime(time);
	}
	
	@Override
	public void callbackValueChanged(int changeCount, IHidOperator operator, IHidEvaluator info, IELParamValue value, IELParamValue newValue) {
		// While change updates are disabled the change is dropped entirely, so nothing wakes on it
		// later.
		if(isDisableChangeUpdates()) {
			return;
		}
		vlog.scheduler.scheduleOperator(changeCount, operator, info, newValue);
	}
	
	@Override
	public void scheduleWaitingThreads(int changeCount, XSimRegion.XRegionKind kind) {
		// This uses the same disable check as callbackValueChanged, so waiting threads are not
		// resumed while change updates are off.
		if(isDisableChangeUpdates()) {
			return;
		}
		vlog.getValueHolderFactory().scheduleResume(changeCount, kind);
	}
	
	@Override
	public void callbackDisableFork() {
		vlog.scheduler.resumeScheduler();
	}
	
	@Override
	public void callbackDisable(IHid hid, IHidEvaluator rightInst) {
		vlog.scheduler.scheduleHid(hid, rightInst);
	}

	@Override
	public void callbackKill(int id) {
		vlog.scheduler.setTimeUnit(id);
	}

	@Override
	public void callbackWaitFork() {
		vlog.scheduler.flushQueue();
	}

	@Override
	public void callbackWaitJoin(Set<XThread> threads, boolean any) {
		vlog.scheduler.killThreads(threads, any);
	}

	@Override
	public void callbackValueChanged(IELParamValue param) {
		vlog.applyParamValue(param);
	}
	
	@Override
	public void startEvalScope(XEvalScope scope) {
		vlog.scheduler.pushEvalScope(scope);
	}

	@Override
	public void endEvalScope(XEvalScope scope) {
		vlog.scheduler.popEvalScope(scope);
	}
	
	@Override
	public void logMessage(String message) {
		vlog.logMessage(message);
	}
	
	@Override
	public void logWarning(String message, boolean throwException) {
		vlog.setBooleanOption(message, throwException);
	}

	@Override
	public void logWarning(String message, IRfDefElement rel) {
		vlog.registerDefinition(message, rel);
	}

	@Override
	public void logError(String message, boolean throwException) {
		vlog.setBooleanOverride(message, throwException);
	}
	
	@Override
	public void logError(String message, IRfDefElement rel) {
		vlog.unregisterDefinition(message, rel);
	}
	
	@Override
	public void logError(LazyString message) {
		vlog.setBooleanOverride(message.toString(), true);
	}
	
	@Override
	public void dollar_display(String messageToPrint, boolean addNewLine) {
		vlog.printMessage(messageToPrint, addNewLine);
	}
	
	@Override
	public void dollar_finish(boolean exitCode) {
		vlog.releaseThreads(exitCode);	
	}
	
	@Override
	public void dollar_stop() {
		vlog.stop();
	}
	
	@Override
	public boolean isVlogSystemCallExecuted(String calledMethodNameASTString) {
		return vlog.getValueHolderFactory().isContributedMethod(calledMethodNameASTString);
	}
	
	@Override
	public IELParamValue executeMethodCall(IHidObject objectType, IRfMethodElement methodHid, IHidEvaluator contextObjHolder, IHidEvaluator forkJoinObjHolder, IHidEvaluator extCallHolder, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> preEvaluatedParams) {
		return vlog.getValueHolderFactory().evaluateMethodCall(objectType, methodHid, contextObjHolder, forkJoinObjHolder, extCallHolder, preEvaluatedParams, this);
	}

	
	/**
	 * Returning false means every statement is executed and none is filtered out.
	 */
	@Override
	public boolean shouldSkip(IHidObject statement) {
		return false;
	}

	/**
	 * This empty override and the two below it mean that this guardian counts no evaluation steps
	 * and enforces no step limit.
	 */
	@Override
	public void resetStepCount() {
	}
	
	
	@Override
	public void incrementStepCount(int count) {
	}
	
	@Override
	public void checkEvaluationStepLimit(IHidObject requestingInst) {
	}

	/**
	 * No hierarchy path is supplied, so callers receive null.
	 */
	@Override
	public ElementPath getHierarchyPath() {
		return null;
	}

	@Override
	public void checkBuildCanceled() {
		if (vlog.isReady()) {
			throw new BuildCancelException();
		}
	}

	@Override
	public void report(final UnknownEvaluationException ex) {
	}
	
	/**
	 * For a hierarchical access, the parent HID is used as the cause, so messages print the
	 * enclosing expression. The subclass checks run in order, and an exception matching none of
	 * them logs nothing.
	 */
	@Override
	public void report(IllegalRangeException ex) {
		IHidObject causeObject = ex.getCauseObject();
		if(HidUtils.isHidAccess(causeObject)) {
			causeObject = ((HidAccess)causeObject).getParentHid();
		}
		if(ex instanceof OutOfBoundsAggregateException) {
			OutOfBoundsAggregateException e = (OutOfBoundsAggregateException)ex;
	        logError(MessageFormat.format("OUT_OF_BOUNDS_VALUE_IN_AGGREGATE: ''{0}'' is not in the range ''{1}''", e.getOutsideValue(), e.getCauseMessage()), true);
		} else if(ex instanceof ReversedPartSelectException) {
	        logError(MessageFormat.format("REVERSED_PART_SELECT: Part-select ''{0}'' indices must be reversed", HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false)), true);
		} else if(ex instanceof IllegalPartSelectIndexException) {
			// A part-select counts as indexed only when the cause is a HidOperator flagged as a
			// plus- or minus-indexed part-select; any other cause takes the plain
			// ILLEGAL_PART_SELECT message.
			boolean isIndexedPartSelect = causeObject instanceof HidOperator && (((IHidOperator)causeObject).isPlusIndexPartSelect() || ((IHidOperator)causeObject).isMinusIndexPartSelect());
			if(isIndexedPartSelect) {
		        logError(MessageFormat.format("ILLEGAL_INDEXED_PART_SELECT: Indexed part-select ''{0}'' width cannot evaluate to ''x' or ''z'", HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false)), true);
			} else {
		        logError(MessageFormat.format("ILLEGAL_PART_SELECT: Part-select ''{0}'' indices cannot evaluate to ''x' or ''z'", HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false)), true);
			}
		} else if(ex instanceof OutOfBoundsSelectException) {
			OutOfBoundsSelectException e = (OutOfBoundsSelectException)ex;
			String packedDimension = e.getPackedDimension(); 
			// One error is logged per outside value, all sharing the same packed dimension text;
			// for example, two bad indices produce two OUT_OF_BOUNDS_SELECT messages.
			for(String outsideValue : e.getOutsideValues()) {
	            logError(MessageFormat.format("OUT_OF_BOUNDS_SELECT: Index ''{0}'' of part-select is out of ''{1}'' bounds", outsideValue, packedDimension), true);
			}
		}
	}

	@Override
	public void report(IllegalBitstreamCastException ex) {
		IHidObject causeObject = ex.getCauseObject();
		if(HidUtils.isHidAccess(causeObject)) {
			causeObject = ((HidAccess)causeObject).getParentHid();
		}
		logError(ex.getErrorMessage());
	}
	
	@Override
	public boolean xvhIsMethodCallTrackingEnabled() {
		return vlog.getValueHolderFactory().isContributorEnabled();
	}
	
	@Override
	public void xvhStartMethodCall(IHidEvaluator context, IRfMethodElement methodElement, MethodCall methodCallResult, boolean instStaticMethod) {
		vlog.getValueHolderFactory().callMethod(context, methodElement, methodCallResult, instStaticMethod);
	}

	@Override
	public void xInternalProcessXVMConfigDBSet(HidEvalCenter.MethodCallStatement methodStatement) {
		// config_db set needs a running thread for context, so calling this with no current thread
		// throws IllegalStateException instead of proceeding.
		XThread activeThread = getActiveThread();
		if(activeThread==null) {
			throw new IllegalStateException("Unknown to compute uvm_config_db::set");
		}
		vlog.getValueHolderFactory().onMethodCall(methodStatement, activeThread);
	}

	
	@Override
	public void xInternalProcessXVMConfigDBGet(HidEvalCenter.MethodCallStatement methodStatement, boolean xconfigDbMode) {
		// Like set, config_db get requires a current thread, but it goes through the factory's
		// asynchronous path and passes the config-db mode flag along.
		XThread activeThread = getActiveThread();
		if(activeThread==null) {
			throw new IllegalStateException("Unknown to compute uvm_config_db::get");
		}
		vlog.getValueHolderFactory().onMethodCallAsync(methodStatement, activeThread, xconfigDbMode);
	}

	@Override
	public String getStackTraceString() {
		// With no current thread there is no stack to print, and null is returned.
		XThread activeThread = getActiveThread();
		if(activeThread==null) {
			return null;
		}
		return activeThread.getStackTraceText();
	}
	
	@Override
	public void xvhEndMethodCall() {
		vlog.getValueHolderFactory().completeContributor();
	}
	
	/**
	 * A flag read and written only through the two accessors below; it starts false and nothing
	 * else in this class consults it.
	 */
	private boolean onlyIfArrayItemExists = false;
	
	@Override
    public boolean isOnlyIfArrayItemExists() {
        return this.onlyIfArrayItemExists;
    }

    @Override
    public void setOnlyIfArrayItemExists(boolean onlyIfArrayItemExists) {
        this.onlyIfArrayItemExists = onlyIfArrayItemExists;
    }

	@Override
	public boolean isDisableNullChecks() {
		// Null checks count as disabled when either the simulator or the inherited guardian
		// setting disables them.
		return (vlog.isNullChecksDisabled() || super.isDisableNullChecks());
	}
	
	@Override
	public boolean isSystfUserDefined(String name) {
		return vlog.getValueHolderFactory().isContributedMethod(name);
	}

	@Override
	public boolean isAddExtraDebugInfo() {
		return vlog.getValueHolderFactory().isExtraOptionEnabled();
	}
	
}
