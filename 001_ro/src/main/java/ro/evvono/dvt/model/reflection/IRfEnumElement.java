/*
 * Extends the type contract with enum lookups by ordinal, by name and for the base type. Every
 * default returns null, so an implementation must override these to support them.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;

public interface IRfEnumElement extends IRfTypeElement
{

	public default Collection<? extends IRfNamedElement> getEnumValues(boolean lastOnes)
	{
		return null;
	}
	
	public default IRfNamedElement getEnumValueForOrdinal(int ordinal)
	{
		return null;
	}
	
	public default IRfNamedElement getEnumBaseType()
	{
		return null;
	}
	
	/**
	 * @param name
	 * @return The enum element having the given name
	 */
    public default IRfNamedElement getEnumItem(String name)
	{
		return null;
	}
}
