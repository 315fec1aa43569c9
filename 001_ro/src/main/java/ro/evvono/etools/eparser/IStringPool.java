package ro.evvono.etools.eparser;

/**
 * Pool that shares equal strings between parsed nodes.
 */
public interface IStringPool
{
	/**
	 * Returns the pooled string equal to s, so equal texts share one instance.
	 */
	String intern(String s);
}
