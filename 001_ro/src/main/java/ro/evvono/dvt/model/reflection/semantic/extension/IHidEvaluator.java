/*
 * Evaluation context that supplies values for hids and exposes variables to a debugger. Only
 * getManager() is abstract, so NullHidEvaluator gets every other behavior from the defaults: empty
 * value scopes, EMPTY holders, null debugger maps and no-op scope pushes. Value lookups funnel
 * into getValue(IHid, BitVectorContext, guardian); the five-argument overload drops fromEval and
 * enforceContextUpdateBV before delegating to it.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Evaluation context supplying values for hids; defaults return empty scopes or EMPTY rather
 * than null where a value is expected.
 */
public interface IHidEvaluator
{
	/**
	 * Minimal evaluator built from the defaults. Its null manager makes prepareHotSwap do nothing.
	 */
	public class NullHidEvaluator implements IHidEvaluator
	{
		@Override
		public ELManager getManager()
		{
			return null;
		}
	}

	public abstract ELManager getManager();

	public default ElementPath getHierarchyPath()
	{
		return null;
	}

	public default boolean isInterpreter()
	{
		return false;
	}

	public default AtomicBoolean hasParamReferences()
	{
		// A fresh AtomicBoolean is created on each call, so setting the returned flag has no
		// effect on later calls.
		return new AtomicBoolean( false );
	}

	public default boolean noDataTypeCache()
	{
		return false;
	}

	public default IELParamValue getValueDirectly( String name )
	{
		return IELParamValue.EMPTY;
	}

	public default void putValueDirectly( String name, IELParamValue value )
	{

	}

	public default ELParamValueScope getValue( IHid obj, BitVectorContext updateBvCyclicContext,
			IHidEvaluationGuardian evalGuardian )
	{
		return ELParamValueScope.EMPTY;
	}

	public default ELParamValueScope getValue( IHid obj, IHidEvaluator fromEval,
			BitVectorContext updateBvCyclicContext, boolean enforceContextUpdateBV,
			IHidEvaluationGuardian evalGuardian )
	{
		return getValue( obj, updateBvCyclicContext, evalGuardian );
	}

	public default void updateValue( String name, IRfNamedElement cause, IELParamValue value,
			boolean nonBlocking )
	{

	}

	public default void pushScope( IRfNamedElement cause )
	{
	}

	public default void popScope()
	{
	}

	public default IELParamValue getResultValue()
	{
		return IELParamValue.EMPTY;
	}

	public default IELParamValue createEnclosedValueHolder( IRfNamedElement element )
	{
		return IELParamValue.EMPTY;
	}

	public default ELEnumTypeWrapper createEnumTypeWrapper( IRfNamedElement element )
	{
		return null;
	}

	public default Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables( boolean includeInherited,
			boolean excludeEmptyArrays )
	{
		return null;
	}

	public default Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables( boolean includeInherited )
	{
		return debuggerGetVariables( includeInherited, false );
	}

	public default boolean debuggerHasVariables( boolean includeInherited )
	{
		// Ignores includeInherited and always queries with includeInherited false and
		// excludeEmptyArrays true. Because the default debuggerGetVariables returns null, the
		// default answer is false.
		Map<DVTXVariableInfo, IELParamValue> res = debuggerGetVariables( false, true );
		if( res == null || res.isEmpty() )
		{
			return false;
		}
		return true;
	}

	public default IELParamValue debuggerGetVariable( String name, IRfNamedElement declaration )
	{
		return null;
	}

	public default String debuggerGetValueString( String element, IELParamValue vh )
	{
		// Picks a display form by holder type, tested in this order. Array slices and real arrays
		// print empty; interpreter value holders print in decimal when certain and as a
		// description otherwise; flagged number structs print their struct form; repeat-index
		// entries print the raw big value; everything else prints in base 16.
		if( vh == null )
		{
			return "[null]";
		}
		if( vh instanceof ELParamValues.ParamValueNumber.ArraySliceHolder )
		{
			return "";
		}
		else if( vh instanceof XArrayValueHolder && ((XArrayValueHolder) vh).isReal() )
		{
			return "";
		}
		else if( vh instanceof XValueHolder )
		{
			XValueHolder vhsv = (XValueHolder) vh;
			if( vhsv.isCertain( false ) )
			{
				return vhsv.toDisplayString( null, 10, false, false );
			}
			else
			{
				return vhsv.describe( false );
			}
		}
		else if( vh instanceof ELParamValues.ParamValueNumber && vh.getNumber().hasFlag( false ) )
		{
			return (( (ELParamValues.ParamValueNumber) vh )).structToString();
		}
		else if( element.startsWith( "[repeat index @" ) )
		{
			return vh.getBigValue().toString();
		}
		else
		{
			String tmp = vh.toDisplayString( null, 16, false, false );
			// Base-16 text longer than 10000 characters is cut to its first 7500 plus " ...". For
			// example, a 12000-character string becomes 7504 characters.
			if( tmp.length() > 10000 )
			{
				return tmp.substring( 0, 7500 ) + " ...";
			}
			else
			{
				return tmp;
			}
		}
	}

	public default int debuggerCollectionSize()
	{
		return -1;
	}

	public default IRfNamedElement getNamedElement()
	{
		return null;
	}

	public default IRfNamedElement getElement()
	{
		return null;
	}

	public default IRfNamedElement setElement( IRfNamedElement element )
	{
		return null;
	}

	public default ELEnumTypeWrapper getEnumTypeWrapper()
	{
		return null;
	}

	public default void prepareHotSwap()
	{
		// clear cached operators
		ELManager manager = getManager();
		// Does nothing when getManager() returns null, as in NullHidEvaluator.
		if( manager != null )
		{
			manager.clearMethodOperators();
		}
	}

	/**
	 *
	 * Used to retrieve the container associated with the element of this evaluator in order to see
	 * the last value which was assigned.
	 */
	public default ELParamValues getLastValueContainer()
	{
		return null;
	}

	public default ELParamValues getFirstValueContainer()
	{
		return null;
	}

	/**
	 * Locates a hid related to expression, and resolve in the context provided by this evaluator.
	 *
	 * @param expression
	 * @param evalGuardian
	 * @param definingPath
	 * @param forceRetrieveHid
	 */
	public default void resolveHidInContext( IHidObject expression, IHidEvaluationGuardian evalGuardian,
			ParserPath definingPath, boolean forceRetrieveHid )
	{
		// Returns without resolving when either the expression or the guardian is null. Otherwise
		// HidUtils chooses the hid to resolve, and a found hid is resolved against this evaluator
		// with a null fourth argument.
		if( expression == null || evalGuardian == null )
		{
			/* nothing to do */
			return;
		}

		Hid h = HidUtils.getHidToResolveInContext( expression, evalGuardian );
		if( h != null )
		{
			h.resolveInContext( this, evalGuardian, definingPath, null, forceRetrieveHid );
		}
	}

	public default IHidEvaluationGuardian getCachedSimGuardian( boolean create )
	{
		return null;
	}

	/**
	 * Return true if the evaluator is a {@code BBoxHidEvaluator}
	 */
	public default boolean isBBox()
	{
		return false;
	}

	public default boolean isTypeResolver()
	{
		return false;
	}
}
