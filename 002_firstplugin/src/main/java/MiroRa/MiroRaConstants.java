/*
 * Declares one shared constant that implementing classes inherit by name.
 */
package MiroRa;

public interface MiroRaConstants {

	public static final String SOS_CHECKED_OUT = "";
}
