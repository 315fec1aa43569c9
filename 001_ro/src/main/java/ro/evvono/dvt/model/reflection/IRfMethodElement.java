package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.core.ELManager;

public interface IRfMethodElement extends IRfArgumentsHolder,IRfAssociatedTypeElement,IRfNamedElement
{
    public boolean isTask();

    default String getImportDPIKind()
    {
        return null;
    }
    default String getExportDPIKind()
    {
        return null;
    }

    public default String getCMethodName()
    {
        return null;
    }
    
	/**
	 * @return true if this element is implementing a method that was defined in a parent design
	 */
	public default boolean isVirtual()
	{
		// Defaults to true, so a method is treated as virtual unless an implementation says
		// otherwise.
		return true;
	}
	
	/**
	 * @return true in case this element belongs to a predefined package for SystemVerilog -
	 * actually it is a method declaration present in a RF resource
	 */
	public default boolean isUserDefinedSystemFunction()
	{
		return false;
	}
	
	public default boolean isGeneric()
	{
		return false;
	}
	
	public default boolean isDPI()
	{
		return false;
	}
	
	public default boolean isImportDPI()
	{
		return false;
	}
	
	public default boolean isExportDPI()
	{
		return false;
	}
	
    public default void resolveHidsForElaboration(ELManager manager,byte checkLevel)
	{
		// used to resolve HIDs in bodies
	}
	
	public default String getFullName(boolean useDots)
	{
		// The default ignores useDots and returns only the short name, with no qualification.
		return getName();
	}
	
    public default boolean hasImplementation()
	{
		return false;
	}
	
	public default boolean isConstructor()
	{
		return false;
	}
	
	public default boolean xMissingConstructorImpl()
	{
		// By default no constructor implementation is reported as missing.
		return false;
	}
	
	public default boolean isVPICallbackEvent()
	{
		return false;
	}
}
