/*
 * Declares one shared constant, a prefix string for file names.
 */
package ro.evvono.vhdldt.model;

public interface IVhdlConstants {

	public static final String fileNamePrefix = ".vhdl_";

}
