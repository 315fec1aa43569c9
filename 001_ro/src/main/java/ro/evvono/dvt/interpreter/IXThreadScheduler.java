/*
 * Defines the scheduler that owns interpreter threads and simulation time. It creates threads for
 * definitions, assertions, operators and instances, keeps them by id, queues events into
 * simulation regions with or without a delay, and advances the current time. suspendAll is the
 * only default method and is built on getThreads.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.sim.IXSimEvent;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.assertion.SVAInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public interface IXThreadScheduler {
	
	public IXThreadImpl getThreadImpl();
	
	public XThread getCurrentThread();
	public void setCurrentThread(XThread thread);
	
	/**
	 * The create methods differ in what they tie the thread to: a named scope, SVA info, an
	 * operator with its owner instance, an instance, or an assertion kind.
	 */
	public XThread createDefinitionThread(String threadName, XThreadDefinition initialCode, XValueHolder scope);
	public XThread createSvaThread(String threadName, XThreadDefinition code, XValueHolder scope, SVAInfo svaInfo);
	public XThread createOperatorThread(IHidOperator operator, String kind, XThreadDefinition initialCode, boolean useEvaluationCounter, boolean clearOperator, XInstValueHolder owner);
	public XThread createInstanceThread(XThreadDefinition initialCode, XInstValueHolder xInstValueHolder);
	public XThread createAssertThread(String threadName, XThreadDefinition tdf , XInstValueHolder scope, IRfAssertExpectElement.AssertKind assertKind);
	
	public Collection<XThread> getThreads();
	public XThread getThreadById(int threadId);
	public void removeThread(XThread xThread);
	public void clearThreads();

	public boolean hasPendingThreads();
	
	public void runScheduler(boolean time_increased, boolean force);
	public void startScheduler();
	public void setStopped(boolean stopped);
	public void addThread(XThread kernelThread);
	/**
	 * The delay is a BigDecimal, the same type as getCurrentTime, so fractional time steps are
	 * kept exactly.
	 */
	public void advanceTime(BigDecimal delay);
	public void resumeScheduler();
	public void scheduleHid(IHid traversalPtr, IHidEvaluator operand);
	public void setThreadLimit(int nr_threads_limit);
	public void reset();
	public void killThreads(Set<XThread> specifiedThreads, boolean force);
	public String getStateName();
	public String getSummary();
	public String getDebugInfo();
	/**
	 * Unlike enqueueEvent, scheduleEvent also takes a delay along with the region kind.
	 */
	public void scheduleEvent(BigDecimal delay, XSimRegion.XRegionKind kind, IXSimEvent event);
	public void scheduleOperator(int operatorId, IHidOperator operator, IHidEvaluator evaluator, IELParamValue arg);
	public void wakeThread(XThread threadInst);
	public void pushEvalScope(XEvalScope evalScope);
	public void popEvalScope(XEvalScope evalScope);
	public void processEvents();
	public void flushQueue();
	public void dispatchNext();
	/**
	 * Marks every thread that has not ended as suspended: the debugger stopped the whole target.
	 */
	public default void suspendAll() {
		// Terminated threads keep their state; every other thread is set to SUSPENDED, with no
		// other action on it here.
		for (XThread thread : getThreads()) {
			if (!thread.isTerminated()) {
				thread.setState(XThread.XThreadState.SUSPENDED);
			}
		}
	}
	public ParserPath getCurrentPath();
	public int getQueueSize();
	public void setCurrentPath(ParserPath path);
	public void enqueueEvent(XSimRegion.XRegionKind kind, IXSimEvent event);
	public void cancelEvent(IXSimEvent event);
	public BigDecimal getCurrentTime();
	public boolean isFinished();
	public void setTimeUnit(int timeUnitExp);
	
}
