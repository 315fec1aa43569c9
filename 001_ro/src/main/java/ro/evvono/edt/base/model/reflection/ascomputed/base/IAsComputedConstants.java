/*
 * Holds one constant, a Java package name as a dotted string.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

public interface IAsComputedConstants {

	public static final String DVT_AS_COMPUTED_PACKAGE = "ro.evvono.edt.base.debug.ascomputed";

}
