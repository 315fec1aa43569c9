/*
 * Defines the launch configuration type ID and attribute keys for Specman launches, each formed by
 * appending a suffix to ID, alongside default values for several attributes.
 */
package ro.evvono.edt.base.launch;

import ro.evvono.dvt.launch.IDVTLaunchConfigurationConstants;

public interface IEDTLaunchConfigurationConstants extends
		IDVTLaunchConfigurationConstants {
	
	public final static String ID = "ro.evvono.edt.base.launch";

	public final static String LAUNCH_SPECMAN = ID + ".SpecmanConfigurationType";
	

	public final static String ATTR_TEST_NAME = ID + ".TEST_ATTR";
	
	public final static String ATTR_TEST_COMMAND = ID + ".COMMAND_ATTR";
	
	/**
	 * An empty string, so the default test command is blank.
	 */
	public final static String ATTR_DEFAULT_TEST_COMMAND = "";
	
	public final static String ATTR_SPECMAN_EXECUTABLE = ID + ".SPECMAN_EXECUTABLE_ATTR";
	
	/**
	 * The default executable is a bare name, not a path.
	 */
	public final static String ATTR_DEFAULT_SPECMAN_EXECUTABLE = "specman";
	
	public final static String ATTR_GENERIC_COMMAND = ID + ".GENERIC_COMMAND_ATTR";
	
	public final static String ATTR_DEFAULT_GENERIC_COMMAND = "echo Hello $USER!";
	
}
