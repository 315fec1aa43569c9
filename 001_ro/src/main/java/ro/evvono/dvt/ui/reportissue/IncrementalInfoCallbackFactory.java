/*
 * Public singleton that exposes the package-private interface's default callback builders to
 * outside callers.
 */
package ro.evvono.dvt.ui.reportissue;

public enum IncrementalInfoCallbackFactory implements IIncrementalInfoCallbackFactoryCommon {
	INSTANCE
}
