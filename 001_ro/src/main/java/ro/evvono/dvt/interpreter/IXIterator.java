package ro.evvono.dvt.interpreter;

/**
 * Iterator over array values, queried through hasNext2.
 */
public interface IXIterator {
	boolean hasNext2();
}
