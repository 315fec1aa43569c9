package ro.evvono.dvt.model.reflection;

@SuppressWarnings("javadoc")
public interface IRfInterface extends IRfNamedElement
{
	/**
	 * Every implementation must provide this, because there is no default.
	 */
	public void xComputeCoerceInout();
    /**
     * If true indicates that this interface exists only to group modports
     */
	public default boolean xIsVirtual()
	{
		return false;
	}
}
