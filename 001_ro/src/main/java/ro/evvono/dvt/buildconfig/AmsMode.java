package ro.evvono.dvt.buildconfig;

/**
 * Analog/mixed-signal support of an invocation.
 */
public enum AmsMode {
	/**
	 * Plain constants with no attached values, so their only text form is the constant name.
	 */
	WREAL, SV_AMS, FULL_AMS;
}
