/*
 * Callback and policy contract consulted while hids are evaluated, either statically or by the
 * interpreter during simulation. Evaluation code reports errors through the report overloads,
 * advances and checks a step counter, and asks shouldSkip and checkBuildCanceled. It also fires
 * thread, statement, value-change and logging callbacks, almost all of which are no-op defaults,
 * so a static evaluator needs to implement only the abstract members. The paired flag setters
 * (setLHS, setAssignment, setEvalAssert and others) return a boolean, which the defaults fix at
 * false while ignoring the argument.
 */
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

public interface IHidEvaluationGuardian
{
	/**
	 * Shared no-op guardian built on HidEvaluationGuardianCacheImpl. Reports are dropped, the step
	 * limit never trips, nothing is skipped and cancellation is never signalled. Because it is not
	 * an interpreter and its simulator mode is null, isRunMode() is false.
	 * IHidAccessArgs.getMethodCall() passes this instance when no guardian is given.
	 */
	public static final IHidEvaluationGuardian DUMMY_EVAL_GUARDIAN =
			new HidEvaluationGuardianCacheImpl()
		{
			@Override
			public void report( ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException e )
			{
			}

			@Override
			public void report(
					ro.evvono.dvt.model.reflection.semantic.extension.IllegalRangeException e )
			{
			}

			@Override
			public void checkEvaluationStepLimit( IHidObject notFalseObject )
			{
			}

			@Override
			public void incrementStepCount( int size )
			{
			}

			@Override
			public void resetStepCount()
			{
			}

			@Override
			public boolean isInterpreter()
			{
				return false;
			}

			// Lacks @Override but still overrides the interface default, forcing false whatever
			// the mode.
			public boolean isConcurrentAssertionEnabled()
			{
				return false;
			}

			@Override
			public XValueHolderFactory getFactory()
			{
				return null;
			}

			@Override
			public ElementPath getHierarchyPath()
			{
				return null;
			}

			@Override
			public boolean shouldSkip( IHidObject o )
			{
				return false;
			}

			@Override
			public void checkBuildCanceled()
			{
			}

			// A null mode never equals SIMULATOR, so every mode comparison in the defaults below
			// fails for this guardian.
			public IXSim.XSimMode simulatorMode()
			{
				return null;
			}
		};

	/**
	 * May return null, as the dummy guardian does; the defaults only compare the result against
	 * SIMULATOR.
	 */
	public abstract IXSim.XSimMode simulatorMode();

	/**
	 * guardian used by linters to prevent value computation when the linter needs only static
	 * analysis.
	 */
	public default boolean isLinterStaticAnalysisMode()
	{
		// While this stays false, isRunMode() depends on the simulator mode alone.
		return false;
	};

	/**
	 * Reports an exception received while evaluating an object. An implementation may save the
	 * exception to be thrown later on, for instance once the evaluation of the full hid structure
	 * is finished.
	 */
	public abstract void report( UnknownEvaluationException e );

	/**
	 * Implementors must handle range errors, whereas bitstream cast errors below are dropped
	 * unless overridden.
	 */
	public abstract void report( IllegalRangeException e );

	public default void report( IllegalBitstreamCastException e )
	{
	}

	/**
	 * Counts a single step through the abstract sized overload.
	 */
	public default void incrementStepCount()
	{
		incrementStepCount( 1 );
	};

	public abstract void incrementStepCount( int size );

	public abstract void checkEvaluationStepLimit( IHidObject notFalseObject );

	public abstract void resetStepCount();

	public abstract void checkBuildCanceled();

	public abstract boolean shouldSkip( IHidObject o );

	public default void markEvaluated( IHidOperator evaluated )
	{
	}

	public default void markEvaluated( Hid evaluated )
	{
	}

	public default void updateElement( IRfNamedElement element )
	{
	}

	public default IRfNamedElement getElement()
	{
		return null;
	}

	public default ELManager getManager()
	{
		return null;
	}

	/**
	 * Records the element through updateElement and returns this same instance. With the defaults,
	 * a "copy" therefore shares all state with the original guardian.
	 */
	public default IHidEvaluationGuardian copy( IRfNamedElement element )
	{
		updateElement( element );
		return this;
	}

	/**
	 * Also returns this rather than a new object unless overridden.
	 */
	public default IHidEvaluationGuardian copy()
	{
		return this;
	}

	public default boolean enableStepIntoInitVars( boolean enable )
	{
		return false;
	}

	public default void callbackStartInitVars( boolean overrideDefaultValue )
	{
	}

	public default void callbackEndInitVars( boolean overrideDefaultValue )
	{
	}

	public default void callbackStartHotSwap()
	{
	}

	public default void callbackStartStatement( XThread thread, IHidObject statement )
	{
	}

	public default void callbackEndStatement( XThread thread, IHidObject statement )
	{
	}

	public default void callbackValueChanged( IELParamValue vh )
	{
	}

	public default void callbackValueAccessed( IRfNamedElement element, boolean forced,
			IHidEvaluator evaluator )
	{
	}

	public default void callbackValueChanged( int kind, IHidOperator cause, IHidEvaluator fromEval,
			IELParamValue assignAuxHolder, IELParamValue vh )
	{

	}

	public default void callbackStartAssignmentRhSide( IHidOperator operator )
	{
	}

	public default void setLineNumber( int lineNumber )
	{
	}

	public default void setParserPath( ParserPath path )
	{
	}

	/**
	 * Reports -1 when no line number is tracked.
	 */
	public default int getLineNumber()
	{
		return -1;
	}

	public default String getStackTraceString()
	{
		return null;
	}

	public default XThread callbackStartThread( IHidOperator cause, String threadName,
			IHidObject hidObj, IHidEvaluator evaluator, ParserPath definingPath, String name,
			XThreadDefinition.ThreadKind threadKind )
	{
		return null;
	}

	public default XThread startConcurrentAssertionCursor( String instanceHierPath,
			IHidObject hidObj, IHidEvaluator evaluator, ParserPath definingPath, SVAInfo svaInfo )
	{
		return null;
	}

	public default void callbackDefferedAssert( boolean deffered, IXSimEvent event )
	{
	}

	public default XThread callbackNewThread( IHidObject forkOrInitialStm, IHidEvaluator evaluator,
			ParserPath pp )
	{
		return null;
	}

	public default XThread getActiveThread()
	{
		return null;
	}

	public default XThread getThread( int id )
	{
		return null;
	}

	public default void callbackResumeThread( XThread thread )
	{
	}

	public default void callbackYieldWaitThread()
	{
	}

	public default void callbackYieldThread( boolean killed )
	{
	}

	public default void callbackYieldThread( BigDecimal simTime )
	{
	}

	public default void callbackDisableFork()
	{
	}

	public default void callbackDisable( IHid irfNamedElement, IHidEvaluator eval )
	{
	}

	public default void callbackKill( int threadId )
	{
	}

	public default void callbackWaitFork()
	{
	}

	public default void callbackWaitJoin( Set<XThread> threads, boolean forkJoin )
	{
	}

	public default void startEvalScope( XEvalScope evalScope )
	{
	}

	public default void endEvalScope( XEvalScope evalScope )
	{
	}

	/**
	 * Delegates with doInterrupt set to true, which the default two-argument form then ignores.
	 */
	public default void logError( String message )
	{
		logError( message, true );
	}

	public default void logError( String message, boolean doInterrupt )
	{
	}

	public default void logError( String message, IRfDefElement element )
	{
	}

	public default void logWarning( String message )
	{
		logWarning( message, true );
	}

	/**
	 * Drops the element and delegates to logWarning(message, true), unlike logError(String,
	 * IRfDefElement), which has its own empty body.
	 */
	public default void logWarning( String message, IRfDefElement element )
	{
		logWarning( message, true );
	}

	public default void logWarning( String message, boolean doInterrupt )
	{
	}

	/**
	 * This LazyString overload does not delegate to the String overloads, so it stays silent even
	 * when those are overridden.
	 */
	public default void logError( LazyString message )
	{
	}

	public default void logMessage( String string )
	{
	}

	public default void logStatement( String msg )
	{
	}

	/**
	 * Implements the $display like system calls.
	 * 
	 * @param string
	 * @param doLineFinish
	 *            true if the string should end over a line ($displayn) or false if multiple
	 *            $display should end on the same line
	 */
	public default void dollar_display( String string, boolean doLineFinish )
	{
	}

	public default void dollar_finish( boolean succeded )
	{
	}

	public default void dollar_stop()
	{
	}

	public default boolean isVlogSystemCallExecuted( String systemTask )
	{
		return false;
	}

	/**
	 * The default performs no call and returns null, leaving pendingArgsToRecompute untouched.
	 */
	public default IELParamValue executeMethodCall( IHidObject callSite,
			IRfMethodElement irfMethodElement, IHidEvaluator fromEval, IHidEvaluator targetEval,
			IHidEvaluator actualEval,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> pendingArgsToRecompute )
	{
		return null;
	}

	public default ElementPath getHierarchyPath()
	{
		return null;
	}

	public abstract XValueHolderFactory getFactory();

	public abstract boolean isInterpreter();

	public default boolean isConcurrentAssertionEnabled()
	{
		// True only for an interpreter in SIMULATOR mode, and then only when the AssertTM debug
		// switch is on or the factory is non-null and reports isOpt1Enabled(). For example, an
		// interpreter in simulator mode with a null factory and the switch off gives false.
		if( isInterpreter() && simulatorMode() == IXSim.XSimMode.SIMULATOR )
		{
			if( AssertTM.DVT_ENABLE_SV_INTERP_ASSERTIONS_DEBUG )
			{
				return true;
			}

			XValueHolderFactory factory = getFactory();
			if( factory != null && factory.isOpt1Enabled() )
			{
				return true;
			}
		}
		return false;
	}

	public abstract boolean isEvaluateForSize();

	public abstract boolean setEvaluateForSize( boolean evaluate );

	/**
	 * Default cache hooks store nothing, so getMethodCallFromCache returns null even right after
	 * cacheMethodCall.
	 */
	public default void resetCache()
	{
	}

	public default void cacheMethodCall( IHidObject from, ELParamValueScope methodCall )
	{
	}

	public default ELParamValueScope getMethodCallFromCache( IHidObject from )
	{
		return null;
	}

	public default String getProjectLocation()
	{
		return null;
	}

	public default IHidObject getLastExecuteStatement()
	{
		return null;
	}

	public default boolean xvhIsMethodCallTrackingEnabled()
	{
		return false;
	}

	public default void xvhStartMethodCall( IHidEvaluator fromEval, IRfMethodElement mori,
			MethodCall mc, boolean pop )
	{
	}

	public default void xvhEndMethodCall()
	{
	}

	/**
	 * Invoked to delay the execution of the given event. It is supposed that the integrator will
	 * take into consideration the provided XRegionKind to determine the position on the timeline
	 * (region calculation).
	 * 
	 * @param timeStep
	 *            - the step time.
	 * @param event
	 *            - the event to be delayed; the event will be scheduled by the event-driven kernel,
	 *            according to the given time and region kind.
	 * @param regionKind
	 *            - the region type.
	 */
	public default void callbackDelayedAssign( BigDecimal timeStep, XSimRegion.XRegionKind regionKind,
			IXSimEvent event )
	{
		// Without a scheduler, the default ignores timeStep and regionKind and runs the event at
		// once; a null event is skipped.
		if( event != null )
		{
			event.execute();
		}
	}

	public default IXThreadImpl getXThreadImpl()
	{
		// Follows the active thread to its definition and then to its implementation, returning
		// null as soon as any link is missing.
		XThread activeThread = getActiveThread();
		if( activeThread == null )
		{
			return null;
		}
		XThreadDefinition definition = activeThread.getDefinition();
		if( definition == null )
		{
			return null;
		}
		return definition.getThreadImpl();
	}

	public default boolean isOnlyIfArrayItemExists()
	{
		return false;
	}

	public default void setOnlyIfArrayItemExists( boolean onlyIfExists )
	{

	}

	public default boolean isHotSwapPending()
	{
		return false;
	}

	public default void xInternalProcessXVMConfigDBSet(
			ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement mcs )
	{
	}

	public default void xInternalProcessXVMConfigDBGet(
			ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement mcs,
			boolean isTryGet )
	{
	}

	public default void guardValueAccess( IRfNamedElement e, IHidObject value,
			IELParamValue valueHolder )
	{

	}

	public default void guardValueUpdate( IRfNamedElement e, IHidOperator cause,
			IELParamValue assignAuxHolder, IELParamValue vh )
	{
	}

	public default boolean guardControlFlowConditionTested( IRfNamedElement irfNamedElement,
			IHidObject cond, IHidEvaluator eval, DVTNumber undefinedCount, int mingateId )
	{
		return false;
	}

	public default boolean isRunMode()
	{
		// Requires simulator mode and the absence of linter static-analysis mode. With the default
		// linter flag this reduces to simulatorMode() == SIMULATOR.
		if( !isLinterStaticAnalysisMode() && simulatorMode() == IXSim.XSimMode.SIMULATOR )
		{
			return true;
		}
		return false;
	}

	public default boolean isDisableNullChecks()
	{
		return false;
	}

	public default void setDisableNullChecks( boolean disableNullCheck )
	{
	}

	public default void scheduleWaitingThreads( int region, XSimRegion.XRegionKind regionKind )
	{
	}

	public default boolean isSystfUserDefined( String sSystfName )
	{
		return false;
	}

	public default boolean isLHS()
	{
		return false;
	}

	/**
	 * Like the other setters in this group, the default ignores the argument and returns false, so
	 * the matching getter stays false unless both are overridden.
	 */
	public default boolean setLHS( boolean isLeftHandSide )
	{
		return false;
	}

	public default boolean isAssignment()
	{
		return false;
	}

	public default boolean setAssignment( boolean isAssignment )
	{
		return false;
	}

	public default boolean isAddExtraDebugInfo()
	{
		return false;
	}

	public default boolean isInElaborationZone()
	{
		return false;
	}

	public default boolean isInPortConnectionZone()
	{
		return false;
	}

	public default boolean useHidAccessResolved()
	{
		return false;
	}

	public default boolean isInRangeEvalZone()
	{
		return false;
	}

	public default boolean isDisableChangeUpdates()
	{
		return false;
	}

	public default boolean setDisableChangeUpdates( boolean disableChangeUpdates )
	{
		return false;
	}

	public default boolean isEvalAssert()
	{
		return false;
	}

	public default boolean setEvalAssert( boolean evalAssert )
	{
		return false;
	}

	public default boolean isDefaultValueSampling()
	{
		return false;
	}

	public default boolean setDefaultValueSampling( boolean defaultValueSampling )
	{
		return false;
	}

	public default void setForce( boolean force )
	{

	}

	public default boolean isForce()
	{
		return false;
	}
}
