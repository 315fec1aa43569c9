/*
 * Describes an identifier node in the hid graph that names a reflected element, links to a parent
 * identifier and answers qualifier queries through its occurrences. The default methods either
 * return null or false, or derive their answer from getElement(), getParentHid() and
 * hasOccurrence(). An implementation that supplies only the abstract members gets a language kind,
 * a potential-call check and a parent-chain search for free.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;

public interface IHid extends IHidObject, IHidOccurrenceHolder
{
	public abstract String getName();

	public abstract boolean isEscaped();

	public abstract IRfNamedElement getElement();

	public abstract IRfNamedElement xGetElement( IHidEvaluator eval, IHidEvaluationGuardian evalGuardian );

	public abstract IHid getParentHid();

	public default ElementPath getHierarchicalName()
	{
		return null;
	}

	public abstract boolean hasOccurrence( HidQualifier qualifier );

	public default IReparseInfo getReparseInfo()
	{
		return null;
	}

	public default boolean isMethodCall( boolean withPotentialMethodCall )
	{
		return false;
	}

	/**
	 * Checks only the potential-method-call qualifier held in HidQualifierCache. The default
	 * isMethodCall(boolean) does not consult it and returns false unless overridden.
	 */
	public default boolean isPotentialMethodCall()
	{
		return hasOccurrence( HidQualifierCache.POTENTIAL_METHOD_CALL_QUALIFIER );
	}

	/**
	 * A missing element yields UNKNOWN rather than null, so callers can compare the result without
	 * a null check.
	 */
	public default LanguageKind getLanguageKind()
	{
		IRfNamedElement element = getElement();
		if( element == null )
		{
			return LanguageKind.UNKNOWN;
		}
		return element.getLanguageKind();
	}

	public default boolean hasInterfacePortOrTypeParameterReference()
	{
		IHid current = this;
		// Climbs through getParentHid() until it reaches null and returns true at the first level
		// whose element is an interface port or a type-parameter field. For example, in a chain of
		// three hids where only the topmost parent is an interface port, the loop returns true on
		// its third pass.
		while( current != null )
		{
			IRfNamedElement element = current.getElement();
			if( element instanceof IRfPortElement && (( (IRfPortElement) element ).isInterfacePort()) )
			{
				return true;
			}

			element = current.getElement();
			if( element instanceof IRfFieldElement && (( (IRfFieldElement) element ).isTypeParameter()) )
			{
				return true;
			}

			current = current.getParentHid();
		}

		return false;
	}

}
