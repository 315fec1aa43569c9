/*
 * Operations as bit flags, where value() is 1 shifted left by the ordinal: DRIVE=1, LOAD=2,
 * DRIVE_AND_LOAD=4.
 */
package ro.evvono.dvt.ui.trace.connections.utils;

public enum TCOperation
{
	DRIVE,
	LOAD,
	DRIVE_AND_LOAD;

	
	public static final long DRIVE_VALUE = TCOperation.DRIVE.value();
	public static final long LOAD_VALUE = TCOperation.LOAD.value();
	
	public long value()
	{
		return 1L << ordinal();
	}
}
