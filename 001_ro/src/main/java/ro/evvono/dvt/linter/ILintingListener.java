package ro.evvono.dvt.linter;

/**
 * Listener of the events of the linting flow; each language's linter extends it with the events
 * it generates.
 */
public interface ILintingListener {
}
