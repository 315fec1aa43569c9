package ro.evvono.dvt.draw.debug;

/**
 * The debug receiver used when no debug view is attached: it drops every value.
 */
public class DNullDebug implements DDebug
{
	/**
	 * Empty, so callers can report values without checking whether a debug view exists.
	 */
	@Override
	public void setValue(String path, Object value)
	{
	}
}
