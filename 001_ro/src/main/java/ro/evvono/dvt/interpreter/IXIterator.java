package ro.evvono.dvt.interpreter;

/**
 * Iterator over array values: each advance binds the next element and returns true, or returns
 * false when none is left.
 */
public interface IXIterator {
	boolean advance();
}
