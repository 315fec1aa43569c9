/*
 * Lists where test or debug output can be sent.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public enum DebugDestinations {
	LOG, CONSOLE, NOTHING;
}
