/*
 * Incremental elaboration modes, parsed by from with case ignored.
 */
package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum IncrementalElaborationKind implements IBuildConfigEnum {
	NONE, ADAPTIVE, FULL;
	
	public static IncrementalElaborationKind from(String value)
	{
		try	{
			// A null or unknown value is logged and yields null.
			return IncrementalElaborationKind.valueOf(value.toUpperCase());
		}
		catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
}
