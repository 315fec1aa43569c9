/*
 * String constants for diagram file naming and a timestamp format pattern.
 */
package ro.evvono.vlogdt.interpreter.factory.chs;

public interface XVlogCHSValueHolderFactoryConstants {

	public static final String DIAGRAM_PREFIX = "uvm_diagram_";
	public static final String DIAGRAM_EXTENSION = ".chd";
	public static final String TIMESTAMP_PATTERN = "u-MM-dd HH:mm:ss";

}
