/*
 * Abstract cancellation check that a split run polls; subclasses decide where the flag lives.
 */
package ro.evvono.vlogdt.buildconfig.splitinvocation;

public abstract class SplitInvocationMonitorCommon {

	public abstract boolean isCancelled();
	
}
