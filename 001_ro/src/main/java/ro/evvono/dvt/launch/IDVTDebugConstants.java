/*
 * Defines the string keys under which debug launch settings are stored, plus the integer constants
 * 0, 1 and 2; every member is implicitly public, static and final.
 */
package ro.evvono.dvt.launch;

/**
 * Keys and values for the debug launch settings.
 */
public interface IDVTDebugConstants {

	public final static String debugTargetKey = "debug target use";
	public final static String breakpointKey = "breakpoint use";
	public final static String debugPortKey = "debug port";
	public final static String debugHostKey = "debug host";
	public final static String debugTimeoutKey = "debug timeout";
	public final static String debugTimeoutDeltaKey = "debug timeout delta";

	public static final int valueZero = 0;
	public static final int valueOne = 1;
	public static final int valueTwo = 2;
}
