package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.IXSimEvent;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.assertion.SVAInfo;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.LazyString;

public interface IHidEvaluationGuardian {
    /**
     * No-op guardian used when no evaluation context exists: reports are dropped, step limits and
     * cancellation are ignored, and nothing is skipped.
     */
    public static final IHidEvaluationGuardian DUMMY_EVAL_GUARDIAN = new HidEvaluationGuardianCacheImpl() {
        @Override
        public boolean isConcurrentAssertionEnabled() {
            return false;
        }

        @Override
        public void report(UnknownEvaluationException ex) {
        }
        
        @Override
        public void report(IllegalRangeException ex) {
        }
        
        @Override
        public void incrementStepCount(int increment) {
        }

        @Override
        public void checkEvaluationStepLimit(IHidObject hidObject) {
        }

        @Override
        public void resetStepCount() {
        }

        @Override
        public void checkBuildCanceled() {
        }

        @Override
        public boolean shouldSkip(IHidObject hidObject) {
            return false;
        }

        @Override
        public ElementPath getHierarchyPath() {
            return null;
        }
        
        @Override
        public boolean isInterpreter() {
            return false;
        }

        @Override
        public XValueHolderFactory getFactory() {
            // Null factory and null simulator mode, so the default concurrent-assertion and
            // run-mode checks are false for this guardian.
            return null;
        }

        @Override
        public IXSim.XSimMode simulatorMode() {
            return null;
        }
    };
    
    XValueHolderFactory getFactory();
    
    boolean isInterpreter();
    
    /**
     * True only when interpreting in SIMULATOR mode and assertion debugging is on, either through
     * the global AssertTM flag or through the factory; the factory is null-checked first.
     */
    default boolean isConcurrentAssertionEnabled() {
        if(isInterpreter() && simulatorMode() == IXSim.XSimMode.SIMULATOR
                && (AssertTM.DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG || (getFactory() != null && getFactory().isAssertionsDebugEnabled()))) {
            return true;
        }
        
        return false;
    }
    
    IXSim.XSimMode simulatorMode();
    
    /**
     * Linter static analysis always excludes run mode, even when the simulator mode is SIMULATOR.
     */
    default boolean isRunMode() {
        return (!isLinterStaticAnalysisMode() && simulatorMode() == IXSim.XSimMode.SIMULATOR);
    }
    
    default boolean isLinterStaticAnalysisMode() {
        return false;
    }

    /**
     * Interpreter Errors
     */
    void report(UnknownEvaluationException ex);
    void report(IllegalRangeException ex);
    /**
     * Bitstream cast errors are ignored unless an implementation overrides this.
     */
    default void report(IllegalBitstreamCastException ex) { }
    
    /**
     * Single-step shorthand; implementations only need the int variant.
     */
    default void incrementStepCount() {
        incrementStepCount(1);
    }
    void incrementStepCount(int increment);
    void checkEvaluationStepLimit(IHidObject hidObject);
    void resetStepCount();
    
    /**
     * Skip Model
     */
    void checkBuildCanceled();
    boolean shouldSkip(IHidObject hidObject);
    
    /**
     * Hierarchy Path Reservoir
     */
    default ElementPath getHierarchyPath() {
        return null;
    }
    
    /**
     * FastEval Callback
     */
    default void markEvaluated(IHidOperator hidOperator) { }
    default void markEvaluated(Hid hidElement) { }
    
    /*
     * Controller Integration
     */
    default void updateElement(IRfNamedElement element) { }
    default IRfNamedElement getElement() { return null; }
    default ELManager getManager() { return null; }
    /**
     * Default updates this guardian in place and returns the same instance, so the "copy" shares
     * all state with the caller.
     */
    default IHidEvaluationGuardian copy(IRfNamedElement element) {
        updateElement(element);
        
        return this;
    }
    /**
     * Returns this, not a new guardian; callers must not assume independent state.
     */
    default IHidEvaluationGuardian copy() {
        return this;
    }
    
    /**
     * Callback Model
     */
    default boolean enableStepIntoInitVars(boolean nextBegin) { return false; }
    default void callbackStartInitVars(boolean doReset) { }
    default void callbackEndInitVars(boolean doReset) { }
    default void callbackStartHotSwap() { }
    default void callbackStartStatement(XThread xThread, IHidObject hidSrc) { }
    default void callbackEndStatement(XThread xThread, IHidObject hidSrc) { }
    default void callbackValueChanged(IELParamValue paramVal) { }
    default void callbackValueAccessed(IRfNamedElement element, boolean isReflected, IHidEvaluator evaluator) { }
    default void callbackValueChanged(int hashCode, IHidOperator hidSrc, IHidEvaluator ev, IELParamValue inLeftValue, IELParamValue holder) { }
    default void callbackStartAssignmentRhSide(IHidOperator hidSrc) {
    }
    default void setLineNumber(int lineNumber) { }
    default void setParserPath(ParserPath parserPath) { }
    default int getLineNumber() {
        return -1;
    }
    default String getStackTraceString() {
        return null;
    }
    
    /**
     * Thread Callbacks
     */
    default XThread callbackStartThread(IHidOperator hidOperator, String dotAddress, IHidObject hidSrc, IHidEvaluator evaluator,
            ParserPath parserPath, String vlogTaskName, XThreadDefinition.ThreadKind kind) {
        return null;
    }
    default XThread startConcurrentAssertionCursor(String dotAddress, IHidObject hidSrc, IHidEvaluator evaluator, ParserPath parserPath,
            SVAInfo svaInfo) {
        return null;
    }
    default void callbackDefferedAssert(boolean isNegative, IXSimEvent event) { }
    default XThread callbackNewThread(IHidObject hidSrc, IHidEvaluator evaluator, ParserPath parserPathSrc) {
        return null;
    }
    default XThread getActiveThread() {
        return null;
    }
    default XThread getThread(int threadId) {
        return null;
    }
    default void callbackResumeThread(XThread thread) { }
    default void callbackYieldWaitThread() { }
    default void callbackYieldThread(boolean ignoreSecond) { }
    default void callbackYieldThread(BigDecimal delayTime) { }
    default void callbackDisableFork() { }
    default void callbackDisable(IHid hidSrc, IHidEvaluator evaluator) { }
    default void callbackKill(int llThreadId) { }
    default void callbackWaitFork() { }
    default void callbackWaitJoin(Set<XThread> allChilds, boolean isJoinAny) { }
    
    /*
     * X-Sim Callbacks
     */
    default void startEvalScope(XEvalScope llEvalScope) { }
    default void endEvalScope(XEvalScope llEvalScope) { }
    default void xInternalProcessXVMConfigDBSet(final HidEvalCenter.MethodCallStatement mCallStmt) { }
    default void xInternalProcessXVMConfigDBGet(final HidEvalCenter.MethodCallStatement mCallStmt, final boolean getArray) { }
    
    /*
     * X-ELManager Callbacks
     */
    default void logError(String errMessage) { 
        // The one-argument form forwards with intMCT set to true.
        logError(errMessage, true);
    }
    default void logError(String errMessage, boolean intMCT) { 
    }
    
    /**
     * Simulation Guardian - Validations        
     */
    default boolean isAddExtraDebugInfo() { return false; }
    default boolean isDisableChangeUpdates() { return false; }
    default boolean setDisableChangeUpdates(boolean newValue) { return false; }
    boolean isEvaluateForSize();
    boolean setEvaluateForSize(boolean newState);
    default boolean isEvalAssert() { return false; }
    default boolean setEvalAssert(boolean newState) { return false; }
    
    /**
     * Simulation Guardian - Informational   
     */    
    default void logError(String msg, IRfDefElement anchor) { 
    }
    
    default void logWarning(String msg) {
        logWarning(msg, true);
    }
    
    /**
     * The anchor is dropped; the warning is forwarded with intMCT set to true.
     */
    default void logWarning(String msg, IRfDefElement anchor) { 
        logWarning(msg, true);
    }
    
    default void logWarning(String msg, boolean intMCT) { 
    }
    
    default void logError(LazyString lazyMessage) { 
    }
    
    default void logMessage(String msg) { 
    }
    
    default void logStatement(String msg) { 
    }
        
    default void dollar_display(String msg, boolean noLinebreak) {
    }
    
    default void dollar_finish(boolean ignoreDollarFinsic) {
    }
    
    default void dollar_stop() {
    }
    
    default boolean isVlogSystemCallExecuted(String declaringMethodClassName) {
        return false;
    }

    /** 
     * ELEValueGetter
     */
    default ELParamValueScope getMethodCallFromCache(IHidObject ePathSrc) { return null; }
    default void resetCache() { }
    default void cacheMethodCall(IHidObject ePathSrc, ELParamValueScope valueScope) { }
    default String getProjectLocation() { return null; }
    default IHidObject getLastExecuteStatement() { return null; }
    
    /**
     * XValueHolder
     */
    default boolean xvhIsMethodCallTrackingEnabled() {
        return false;
    }
    default void xvhEndMethodCall() {
    }
    default void xvhStartMethodCall(IHidEvaluator hidEvaluator, IRfMethodElement methodDecl, MethodCall methodCall, boolean isSizeCall) {
    }
    
    /*
     * XSimEventScheduler - thread pre-init
     */
    default IELParamValue executeMethodCall(
            IHidObject ePathSrc,
            IRfMethodElement methodDecl, 
            IHidEvaluator evaluator, 
            IHidEvaluator ev2,
            IHidEvaluator ev3,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argInfoCache) {
        return null;
    }
    /**
     * With no scheduler, the event runs at once and the time and region are ignored; a null event
     * does nothing.
     */
    default void callbackDelayedAssign(BigDecimal time, XSimRegion.XRegionKind currentRegion, final IXSimEvent event) {
        if(event != null) { event.execute(); }
    }
    
    /*
     * Non-public ThreadInfo
     */
    default IXThreadImpl getXThreadImpl() {
        XThread xThread = getActiveThread();
        if(xThread == null) { return null; }
        
        XThreadDefinition xThreadDef = xThread.getDefinition();
        if(xThreadDef == null) { return null; }
        
        return xThreadDef.getImpl();
    }
    
    /*
     * Public ThreadInfo
     */ 
    default boolean isOnlyIfArrayItemExists() {
        return false;
    }
    
    default void setOnlyIfArrayItemExists(boolean onlyIfArrayItemExists) {
    }
    
    default boolean isHotSwapPending() {
        return false;
    }
    
    default boolean guardControlFlowConditionTested(IRfNamedElement element, IHidObject hidConstraint, IHidEvaluator ev, DVTNumber result, int hint) {
        return false;
    }
    
    default void guardValueAccess(IRfNamedElement element, IHidObject hidConstraint, IELParamValue result) {
    }
    
    default void guardValueUpdate(IRfNamedElement ctor, IHidOperator hidConstraint, IELParamValue hidResult1, IELParamValue hidResult2) {
    }
    
    /*
     * XSimContextGuardian
     */
    default void scheduleWaitingThreads(int lineNumber, XSimRegion.XRegionKind currentRegion) { }

    default boolean isDisableNullChecks() {
        return false;
    }
    
    default void setDisableNullChecks(boolean newState) {
    }

    default boolean isSystfUserDefined(String vlogSystemTask) {
        return false;
    }
    
    default boolean isLHS() {
        return false;
    }
    
    /**
     * Setters return a boolean; these defaults return false and keep no state, so the matching
     * getters stay false.
     */
    default boolean setLHS(boolean newState) {
        return false;
    }
    
    default boolean isAssignment() {
        return false;
    }
    
    default boolean setAssignment(boolean newState) {
        return false;
    }

    default boolean isInElaborationZone() {
        return false;
    }

    default boolean isInPortConnectionZone() {
        return false;
    }

    default boolean useHidAccessResolved() {
        return false;
    }

    default boolean isInRangeEvalZone() {
        return false;
    }

    default boolean isDefaultValueSampling() {
        return false;
    }
    
    default boolean setDefaultValueSampling(boolean newState) {
        return false;
    }

    default void setForce(boolean newState) {
    }
    
    default boolean isForce() {
        return false;
    }
}
